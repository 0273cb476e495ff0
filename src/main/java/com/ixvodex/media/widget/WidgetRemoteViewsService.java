/*
 * Gives the widget's list view a new WidgetListFactory on the application context for each
 * request.
 */
package com.ixvodex.media.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import adapter.WidgetListFactory;

public class WidgetRemoteViewsService extends RemoteViewsService {
    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetListFactory(getApplicationContext());
    }
}
