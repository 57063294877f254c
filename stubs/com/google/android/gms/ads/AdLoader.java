// Stand-in for AdMob's AdLoader (no ad network here): loadAds delivers the asked number of native
// ads when the device reports a connected network, and onAdFailedToLoad when it does not, posted on
// the main looper; isLoading() turns false before the last ad of a batch is handed on.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class AdLoader {

    private final Builder builder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loading;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAds(AdRequest request, int numberOfAds) {
        loading = true;
        mainHandler.post(() -> {
            if (!AdRequest.canBeFilled(builder.context)) {
                loading = false;
                builder.adListener.onAdFailedToLoad(new LoadAdError());
                return;
            }
            for (int i = 1; i <= numberOfAds; i++) {
                if (i == numberOfAds) loading = false;
                builder.nativeAdListener.onUnifiedNativeAdLoaded(new UnifiedNativeAd("Ad " + i));
            }
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private final Context context;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener nativeAdListener;
        private AdListener adListener = new AdListener() {
        };

        /**
         * adUnitId is ignored here; the real builder uses it to choose the ad unit.
         */
        public Builder(Context context, String adUnitId) {
            this.context = context;
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
