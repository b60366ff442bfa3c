/*
 * Stand-in for the Google Mobile Ads SDK (no such class there): what the stand-in's interstitial
 * and app-open ads share. Loading reports success on the main thread; showing displays nothing and
 * reports that the ad was dismissed.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class FullScreenAd {

    private FullScreenContentCallback callback;

    protected static <AdT> void deliver(AdLoadCallback<AdT> loadCallback, AdT ad) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(ad));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null)
                callback.onAdDismissedFullScreenContent();
        });
    }
}
