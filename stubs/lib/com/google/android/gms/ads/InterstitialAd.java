// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it never fills, so
// an interstitial never loads and show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Always no fill; the SDK requests an interstitial over the network.
     */
    public void loadAd(AdRequest request) {
        AdListener.noFill(adListener);
    }

    public void show() {
    }
}
