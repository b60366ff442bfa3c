/*
 * Stand-in for the Google Mobile Ads SDK: a banner that shows a blank view and reports, on the main
 * thread, that it loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        post(() -> {
            if (listener != null)
                listener.onAdLoaded();
        });
    }
}
