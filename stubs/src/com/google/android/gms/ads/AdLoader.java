// Stand-in for com.google.android.gms.ads.AdLoader (Google Mobile Ads SDK): loads a native ad served by app.stub.ads.AdStandIn.
package com.google.android.gms.ads;

import android.content.Context;

import app.stub.ads.AdStandIn;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {

    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeAdListener = builder.nativeAdListener;
    }

    /** Hands a native ad to the listener on fill; no fill reports nothing. */
    public void loadAd(AdRequest request) {
        AdStandIn.request(adUnitId, () -> {
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(
                    new NativeAd("Test ad", "Served by the ad stand-in", "Open"));
        }, () -> { });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeAdListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
