// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it never fills, so
// its options change nothing.
package com.google.android.gms.ads.formats;

public class NativeAdOptions {
    public static class Builder {
        /**
         * Carries no settings, unlike the SDK's builder.
         */
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
