// Stand-in for AdMob's InterstitialAd (no ad network here): a request fills when the device
// reports a connected network and fails when it does not, with the callbacks posted on the main
// looper; show() logs under the tag "Ads" and is followed by onAdClosed, as when the user closes it.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private boolean loading, loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Nothing here checks that setAdUnitId came first; the real loadAd throws when the ad unit id
     * is not set.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            if (AdRequest.canBeFilled(context)) {
                loaded = true;
                adListener.onAdLoaded();
            } else {
                adListener.onAdFailedToLoad(new LoadAdError());
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isLoading() {
        return loading;
    }

    public void show() {
        if (!loaded) return;
        loaded = false;
        Log.i("Ads", "interstitial shown: " + adUnitId);
        mainHandler.post(adListener::onAdClosed);
    }
}
