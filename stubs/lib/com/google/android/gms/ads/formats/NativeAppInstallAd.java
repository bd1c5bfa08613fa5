// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it never fills, so
// no such ad is ever made by the stand-in; the type is what the app's binding code reads.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * Lacks some SDK getters, such as getPrice and getStore.
 */
public abstract class NativeAppInstallAd {
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract Image getIcon();

    public abstract List<Image> getImages();

    public abstract Double getStarRating();
}
