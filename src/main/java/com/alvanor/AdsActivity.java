package com.alvanor;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import com.alvanor.helpers.AdsHelper;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.HashMap;

/**
 * Base of the screens that show ads: a banner, interstitials kept per placement name, and the
 * app-open ad. Subclasses place the banner and react to the app-open ad through the hooks.
 */
public class AdsActivity extends AppCompatActivity {

    private final HashMap<String, InterstitialAd> interstitials = new HashMap<>();

    public void initBanner() {
        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.bannerAd));
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                onBannerLoaded(adView);
            }
        });
        adView.loadAd(AdsHelper.adRequest);
    }

    /**
     * Loads the interstitial of a placement; the name is also its ad unit id.
     */
    public void loadInterstitial(Activity activity, String name) {
        InterstitialAd.load(activity, name, AdsHelper.adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitials.put(name, ad);
            }
        });
    }

    /**
     * Shows the placement's interstitial if one is loaded and the loader is not on screen, then
     * loads the next one.
     */
    public void showInterstitialForAction(Activity activity, String name) {
        InterstitialAd ad = interstitials.get(name);
        if (ad == null || AdsHelper.isLoaderLoading)
            return;

        interstitials.remove(name);
        ad.show(activity);
        loadInterstitial(activity, name);
    }

    /**
     * Loads and shows the app-open ad, taking the loader down once the ad is there or has failed.
     */
    public void initAppOpen(Activity activity) {
        AppOpenAd.load(activity, getString(R.string.appOpenAd), AdsHelper.adRequest, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd ad) {
                stopLoader();
                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        onAppOpenClosed();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError error) {
                        onAppOpenFailed();
                    }
                });
                ad.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                stopLoader();
                onAppOpenFailed();
            }
        });
    }

    private void stopLoader() {
        if (AdsHelper.getInstance() != null)
            AdsHelper.getInstance().stopLoader();
    }

    public void onBannerLoaded(AdView adView) {
    }

    public void onAppOpenClosed() {
    }

    public void onAppOpenFailed() {
    }
}
