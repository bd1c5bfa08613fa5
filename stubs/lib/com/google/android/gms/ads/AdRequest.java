// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it never fills, so
// every load ends in onAdFailedToLoad and nothing is shown.
package com.google.android.gms.ads;

public class AdRequest {
    static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Ignores the ID, which the SDK keeps for test ads.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
