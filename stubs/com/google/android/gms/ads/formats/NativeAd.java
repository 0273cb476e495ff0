// Stand-in for Google Mobile Ads (AdMob, play-services-ads 19.x), which no registry serves here:
// the image asset of a native ad.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
