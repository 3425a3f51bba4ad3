package app.java.admob;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.java.Application;
import app.java.vpn.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Holds the connect interstitial and fills native ad frames. initialize preloads an interstitial;
 * showInterstitial shows the preloaded one or loads one and shows it.
 */
public class AdsManager {

    private static AdsManager manager;
    private InterstitialAd interstitialAd;

    public static AdsManager getInstance() {
        if (manager == null) manager = new AdsManager();
        return manager;
    }

    /** Preloads the connect interstitial unless one is already held. */
    public void initialize(Activity activity) {
        if (interstitialAd != null) return;
        loadInterstitial(activity, null);
    }

    /**
     * A held ad is shown at once. Otherwise one is loaded and shown; no fill reports onFailed.
     */
    public void showInterstitial(Activity activity, OpenAdCallback callback) {
        if (interstitialAd != null) {
            InterstitialAd ad = interstitialAd;
            interstitialAd = null;
            show(activity, ad, callback);
        } else {
            loadInterstitial(activity, callback);
        }
    }

    /** With a callback the loaded ad is shown; without one it is kept for later. */
    private void loadInterstitial(Activity activity, OpenAdCallback callback) {
        InterstitialAd.load(activity, Application.getInstance().onConnectAndroidInterstitialAdID,
                Application.getInstance().adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd ad) {
                        if (callback != null) show(activity, ad, callback);
                        else interstitialAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        if (callback != null) callback.onFailed();
                    }
                });
    }

    private void show(Activity activity, InterstitialAd ad, OpenAdCallback callback) {
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                callback.onShow();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                callback.onDismiss();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                callback.onFailed();
            }
        });
        ad.show(activity);
    }

    /** The main screen's native ad. */
    public void showNativeAd(FrameLayout adFrame, FrameLayout holder, LayoutInflater inflater, int layoutRes) {
        loadNativeAd(adFrame, holder, inflater, layoutRes);
    }

    /** The connected screen's native ad. */
    public void showConnectNativeAd(FrameLayout adFrame, FrameLayout holder, LayoutInflater inflater, int layoutRes) {
        loadNativeAd(adFrame, holder, inflater, layoutRes);
    }

    /** The disconnect screen's native ad. */
    public void showDisConnectNativeAd(FrameLayout adFrame, FrameLayout holder, LayoutInflater inflater, int layoutRes) {
        loadNativeAd(adFrame, holder, inflater, layoutRes);
    }

    /**
     * On fill the layout is inflated with the ad's texts into adFrame, replacing what it held, and
     * holder is made visible. On no fill both frames are left as they are.
     */
    private void loadNativeAd(FrameLayout adFrame, FrameLayout holder, LayoutInflater inflater, int layoutRes) {
        Context context = inflater.getContext();
        new AdLoader.Builder(context, context.getString(R.string.nativeAdUnitId))
                .forNativeAd(nativeAd -> {
                    View adView = inflater.inflate(layoutRes, adFrame, false);
                    ((TextView) adView.findViewById(R.id.ad_headline)).setText(nativeAd.getHeadline());
                    ((TextView) adView.findViewById(R.id.ad_body)).setText(nativeAd.getBody());
                    ((TextView) adView.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());
                    adFrame.removeAllViews();
                    adFrame.addView(adView);
                    holder.setVisibility(View.VISIBLE);
                })
                .build()
                .loadAd(Application.getInstance().adRequest);
    }
}
