// Stand-in for AppLovin MAX (applovin-sdk), which no registry serves here: a loaded ad; the
// stand-in never fills a request, so none is ever made.
package com.applovin.mediation;

public interface MaxAd {
}
