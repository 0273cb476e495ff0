// Stand-in for Facebook Audience Network (audience-network-sdk 5.x), which no registry serves here:
// an ad that can be loaded.
package com.facebook.ads;

public interface Ad {
    void loadAd();
}
