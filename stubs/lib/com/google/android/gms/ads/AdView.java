// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): it never fills, so
// a banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty here; the SDK's loadAd requests and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
