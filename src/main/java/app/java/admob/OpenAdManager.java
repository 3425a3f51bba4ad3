package app.java.admob;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import app.java.vpn.R;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Date;

import org.jetbrains.annotations.Nullable;

/**
 * Holds at most one app open ad, shows it on request and loads a new one after it is dismissed.
 */
public class OpenAdManager {

    private static final String LOG_TAG = "AppOpenManager";
    public boolean isOpenAdDisplayed = false;
    private static OpenAdManager manager;
    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private Application myApplication;
    private long loadTime = 0;
    public static boolean isShowingAd = false;
    private Activity currentActivity;

    public OpenAdManager() {}

    public OpenAdManager(Application myApplication) {
        this.myApplication = myApplication;
    }

    @Nullable
    public static OpenAdManager getInstance(Application myApplication) {
        if (manager == null) manager = new OpenAdManager(myApplication);
        return manager;
    }

    // region public methods
    public void initialize(Application application) {
        myApplication = application;
    }

    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            /** Called when an app open ad has loaded. */
            @Override
            public void onAdLoaded(@NonNull AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
                loadTime = (new Date()).getTime();
            }
        };
        AdRequest request = getAdRequest();
        // Loads a portrait ad for the unit id in the onOpenInterstitialAd string resource.
        AppOpenAd.load(
                myApplication, myApplication.getString(R.string.onOpenInterstitialAd), request,
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    public boolean isAdAvailable() {
        // An ad counts as usable only within 4 hours of loading; one loaded 3.5 hours ago
        // qualifies, one loaded 4 hours ago does not.
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }
    // endregion

    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        long dateDifference = (new Date()).getTime() - loadTime;
        // Milliseconds per hour, so 4 hours is 14,400,000 ms.
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /** Shows the ad if one isn't already showing. */
    public void showAdIfAvailable(Activity activity, OpenAdCallback callback) {
        // If the app open ad is already showing, do not show the ad again.
        if (isShowingAd || !isAdAvailable()) {
            fetchAd();
            callback.onFailed();
            return;
        }

        FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
            /** Called when full screen content is dismissed. */
            @Override
            public void onAdDismissedFullScreenContent() {
                // Set the reference to null so isAdAvailable() returns false.
                appOpenAd = null;
                // isShowingAd is static, so it is shared by all instances.
                isShowingAd = false;
                fetchAd();
                callback.onDismiss();
            }

            /** Called when fullscreen content failed to show. */
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // The ad that failed is dropped and a new one is fetched, as after a dismissal.
                appOpenAd = null;
                fetchAd();
                callback.onFailed();
            }

            /** Called when fullscreen content is shown. */
            @Override
            public void onAdShowedFullScreenContent() {
                isShowingAd = true;
                callback.onShow();
            }
        };
        // The callback is set before show so every show event reaches it.
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        appOpenAd.show(activity);
    }

}
