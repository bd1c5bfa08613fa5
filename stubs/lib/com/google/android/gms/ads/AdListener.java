// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it never fills, so
// this listener only ever hears onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    /** Delivers the no-fill answer on the main thread, as the SDK answers later. */
    static void noFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always no fill; the real SDK calls onAdLoaded when an ad loads.
                listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            }
        });
    }
}
