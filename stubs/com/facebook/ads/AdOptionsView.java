// Stand-in for Facebook Audience Network (audience-network-sdk 5.x), which no registry serves here:
// the AdChoices icon of an ad; it shows nothing, and keeps the icon size it is given as its
// minimum size.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout adLayout) {
        super(context);
    }

    public void setIconSizeDp(int sizeDp) {
        int size = Math.round(sizeDp * getResources().getDisplayMetrics().density);
        setMinimumWidth(size);
        setMinimumHeight(size);
    }

    // One icon or two: the stand-in shows none.
    public void setSingleIcon(boolean singleIcon) {
    }
}
