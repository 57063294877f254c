// Stand-in for AdMob's UnifiedNativeAd: a native ad with a headline, made by the AdLoader stand-in.
package com.google.android.gms.ads.formats;

public class UnifiedNativeAd {

    private final String headline;

    public UnifiedNativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    /**
     * Frees nothing here; the real destroy releases the ad.
     */
    public void destroy() {
    }

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd ad);
    }
}
