package app.java;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

import app.java.vpn.R;
import app.utils.UserDefaults;

/**
 * The app's Application: holds the settings, the shared ad request and ad unit ids, and the
 * connection flags the screens share.
 */
public class Application extends android.app.Application {

    private static final String TAG = "Application";

    private static Application instance;

    public UserDefaults defaults;
    public AdRequest adRequest;
    public String onConnectAndroidInterstitialAdID;
    public String onDisconnectAndroidInterstitialAdID;
    /** Identifies this run of the app in analytics events. */
    public String sessionId;
    /** Identifies the current VPN session in analytics events; null while none is known. */
    public String vpnSessionId;
    public boolean isConnected;
    public boolean isConnecting;
    /** True when the last VPN path used was OpenConnect, false for V2Ray. */
    public static boolean isOpenConnect;

    /** The application-wide "disconnected" dialog while one is shown, else null. */
    private Dialog disconnectedDialog;

    public static Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Firebase is initialised here, from res/values/firebase.xml; the instances are static and outlive a test's Application.
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(this);
        defaults = new UserDefaults(this);
        adRequest = new AdRequest.Builder().build();
        onConnectAndroidInterstitialAdID = getString(R.string.on_connect_interstitial_ad_id);
        onDisconnectAndroidInterstitialAdID = getString(R.string.on_disconnect_interstitial_ad_id);
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Before Lollipop the system's TLS provider may lack current protocols, and Google Play
     * services' ProviderInstaller would patch it. That library is not part of this build, so this
     * only logs; from Lollipop on nothing is needed (the splash calls it only below Lollipop).
     */
    public void updateAndroidSecurityProvider(Activity callingActivity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Log.w(TAG, "Security provider not updated (no provider installer): " + callingActivity.getLocalClassName());
        }
    }

    /**
     * Hides the application-wide disconnected dialog if one is showing (called when the connect
     * screen goes away, so the dialog does not outlive it).
     */
    public void hideDisconnectedDialog() {
        if (disconnectedDialog != null) {
            if (disconnectedDialog.isShowing()) {
                disconnectedDialog.dismiss();
            }
            disconnectedDialog = null;
        }
    }
}
