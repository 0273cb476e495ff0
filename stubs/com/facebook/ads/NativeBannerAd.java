// Stand-in for Facebook Audience Network (audience-network-sdk 5.x), which no registry serves here:
// a native banner ad that never fills (see NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
    }

    // The SDK would track clicks on these views; the stand-in never fills an ad to show in them.
    public void registerViewForInteraction(View view, AdIconView iconView, List<View> clickableViews) {
    }
}
