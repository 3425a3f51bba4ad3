/*
 * Runs the free users' connect screen, driving one of two VPN transports. A tap either fetches a
 * shadowsocks node, stores it as a V2Ray config in MMKV and starts V2Ray after VPN consent, or
 * requests OpenConnect credentials through the standard or rewarded view model and launches
 * GrantPermissionsActivity with a profile. isConnected and isConnecting hold the state setupView
 * draws; taps, the V2Ray isRunning observers and the OpenConnect state callback write them. The
 * static Application.isOpenConnect picks which transport onResume follows and which one a
 * disconnect stops. Interstitials are preloaded and shown around both transitions. setupViewModels
 * must run in onCreate before any connect or resume.
 */
package app.java.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.java.Application;
import app.java.admob.AdsManager;
import app.java.admob.OpenAdCallback;
import app.java.ang.api.repository.AppRepository;
import app.java.ang.dto.EConfigType;
import app.java.ang.dto.ServerConfig;
import app.java.ang.dto.V2rayConfig;
import app.java.ang.service.V2RayServiceManager;
import app.java.ang.util.AngConfigManager;
import app.java.ang.util.MmkvManager;
import app.java.ang.util.Utils;
import app.java.ang.viewmodel.ConnectViewModel;
import app.java.ang.viewmodel.ViewModelProviderFactory;
import app.java.fragment.DrawerFragment;
import app.java.model.CommonRequestModel;
import app.java.model.Server;
import app.java.requestHandler.ApiUtils;
import app.java.service.OpenVpnService;
import app.java.viewModels.GetGSSNodeViewModel;
import app.java.viewModels.RewardedVpnUserPassViewModel;
import app.java.viewModels.StandardVpnUserPassViewModel;
import app.java.vpn.R;
import app.java.vpn.databinding.ActivityFreeConnectBinding;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.androidadvance.topsnackbar.TSnackbar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

public class FreeConnectActivity extends BaseActivity implements DrawerFragment.DrawerListener {
    /**
     * Created in onCreate; every analytics call below reads it, so none of them can run before
     * onCreate.
     */
    private FirebaseAnalytics mFirebaseAnalytics;
    public static final String TAG = "-this";
    /**
     * Set by getServerInfo to the credential type last requested; the rewarded-response observer
     * passes it on to connectWithVPNServer.
     */
    private boolean Standard = false;
    StandardVpnUserPassViewModel standardVpnViewModel;
    RewardedVpnUserPassViewModel rewardedVpnViewModel;

    GetGSSNodeViewModel ssNodeViewModel;
    UserDefaults userDefaults;
    /**
     * Screen state rendered by setupView. Connect taps and the start methods set isConnecting; the
     * V2Ray isRunning observers, the OpenConnect state callback and the failure paths of the
     * shadowsocks and standard observers move both flags on.
     */
    private boolean isConnected = false, isConnecting = false;
    boolean defaultEnabled = true;
    /**
     * Millisecond timestamps around a credentials request: the request sets the first and clears
     * the second, and a reply carrying credentials sets the second. A request at 1000 answered at
     * 1750 stores and logs a delay of 750.
     */
    private long initResponseDelay = 0, finResponseDelay = 0;
    private boolean onResumed = false;
    /**
     * Cycles through the calls of showFullscreenAdsOnConnectVPN; the interstitial is attempted
     * only when it is 0 or above 3, as traced in that method.
     */
    private int onConnectTapCount = 0;
    /**
     * Set when a disconnect after a session of at least 150 s schedules the disconnect
     * interstitial, cleared once that ad shows; the OpenConnect disconnected state reads it to
     * hold the redraw for 3000 ms.
     */
    private boolean showDisConnectAd = false;
    /**
     * Server of the last getServerInfo request, read by the analytics bundles and by
     * startOpenConnectVPN. startShadowSocks picks its server into a local of the same name, so the
     * shadowsocks path leaves this field as it was; before any request it is a fresh Server.
     */
    Server selectedServer = new Server();
    long lastAdEventTime = 0;
    /**
     * Start times of the interstitial loads; each load callback subtracts them from the current
     * time to log how long the load took.
     */
    long disconnectAdLoadTime = 0, connectAdLoadTime = 0;
    /**
     * Keep loadFullScreenAdsForDisconnect to one load at a time and stop it while a loaded ad is
     * held; the load and show callbacks clear them when the ad fails, shows or is dismissed.
     */
    boolean disconnectAdLoading = false, disconnectAdLoaded = false;

    private ActivityFreeConnectBinding binding;
    private View view;

    /**
     * Created in each onResume on the OpenConnect path and unbound in onPause; on the V2Ray path
     * it can be null, so every use checks both it and its service for null first.
     */
    private VPNConnector mConn;
    /** The isRunning observer of the latest resume; the next resume replaces it. */
    private Observer<Boolean> resumeRunningObserver;

    /**
     * connectAd is filled by loadFullScreenAdsForConnect and, while non-null, stops further
     * connect loads; disconnectAd is filled by either disconnect loader and set back to null once
     * it is shown, dismissed or fails.
     */
    InterstitialAd connectAd, disconnectAd;

    /**
     * The key under which saveServer stores the shadowsocks config through MmkvManager.
     */
    public final String editGuid ="SHADOWSOCKS";

    /**
     * Multi-process MMKV store named SETTING. initV2Ray writes pref_speed_enabled to it and
     * startV2RayVPN reads pref_mode to decide whether to ask for VPN consent; multi-process mode
     * lets other processes of the app open the same store.
     */
    private MMKV settingsStorage = MMKV.mmkvWithID(
            "SETTING",
            MMKV.MULTI_PROCESS_MODE
    );
    /**
     * Multi-process MMKV store named MAIN; startv2Ray starts the service only when the
     * selected-server key in it is non-empty.
     */
    private MMKV mainStorage = MMKV.mmkvWithID(
            "MAIN", MMKV.MULTI_PROCESS_MODE
    );

    /**
     * Registered as a field initializer because the Activity Result API rejects registration once
     * the activity has started. It receives the system VPN consent screen launched by
     * startV2RayVPN: RESULT_OK continues to startv2Ray, and any other result takes no step beyond
     * the log.
     */
    private ActivityResultLauncher<Intent> requestPermission = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                Log.wtf(TAG, "Permission Result : " + result);
                if (result.getResultCode() == RESULT_OK) {
                    Log.wtf(TAG, "Permission Granted");
                    startv2Ray();
                }
            });

    boolean saved = false;

    ConnectViewModel connectViewModel;

    /**
     * Called once from onCreate. Each view model is scoped to this activity, and its observer is
     * attached here before any request is sent, so no reply arrives without a listener.
     */
    public void setupViewModels() {
        standardVpnViewModel = new ViewModelProvider(this).get(StandardVpnUserPassViewModel.class);
        getStandardVPNObserveViewModel(standardVpnViewModel);

        rewardedVpnViewModel = new ViewModelProvider(this).get(RewardedVpnUserPassViewModel.class);
        getRewardedVPNObserveViewModel(rewardedVpnViewModel);

        ssNodeViewModel = new ViewModelProvider(this).get(GetGSSNodeViewModel.class);
        getSSNodeObserveViewModel(ssNodeViewModel);

        // ConnectViewModel needs the application and a repository, so it is built through the
        // factory rather than the default provider.
        AppRepository appRepository = new AppRepository();
        ViewModelProviderFactory viewModelProviderFactory = new ViewModelProviderFactory(getApplication(), appRepository);

        connectViewModel = new ViewModelProvider(this, viewModelProviderFactory).get(ConnectViewModel.class);
        setupViewModelObserver(connectViewModel);
        // setupViewModelObserver already ended with startListenBroadcast, so this is the second
        // call in each setup.
        connectViewModel.startListenBroadcast();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root view is kept in the view field because showSnackbar anchors every snackbar to
        // it.
        binding = ActivityFreeConnectBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);

        // This field instance serves startOpenConnectVPN, startv2Ray, the update popup, the ad
        // loaders and the analytics bundles; several methods create their own UserDefaults
        // instead.
        userDefaults = new UserDefaults(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Rotating the base URL before any request makes the first connect attempt use the proxy
        // for the current hour. The update check answers asynchronously and may show the update
        // layout later.
        rotateBaseUrl();
        checkUpdate();

        setupViewModels();

        // The review flow is requested on every creation and launched only when the request
        // succeeds; completion of the launched flow is only logged, and its outcome changes
        // nothing on this screen.
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(FreeConnectActivity.this, reviewInfo);
                flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        Log.wtf("-thiss", " Review API completion");
                    }
                });
            }
        });

        // The toggle syncs the drawer state; the menu icon opens the drawer from the start edge,
        // and item taps come back through onDrawerListener.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.open, R.string.close);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        binding.ivMenu.setOnClickListener(v -> binding.drawerLayout.openDrawer(Gravity.START));

        // The security provider is updated only on API levels below 21; any failure is printed and
        // startup continues.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Application.getInstance().updateAndroidSecurityProvider(FreeConnectActivity.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // initV2Ray only writes a preference and starts the legacy migration on a background
        // thread, so onCreate does not wait for it.
        setupAdView();
        initV2Ray();

    }

    /**
     * Binds the V2Ray service state to the screen. On the V2Ray path onResume attaches a second
     * isRunning observer, so one emission reaches both.
     */
    private void setupViewModelObserver(ConnectViewModel connectViewModel){

        connectViewModel.isRunning().observe(FreeConnectActivity.this, isRunning -> {
            Log.wtf(TAG, "2393 Connected : " + isRunning);
            if (isRunning) {
                isConnected = true;
            } else {
                isConnected = false;
            }
            // Clearing isConnecting on every emission ends the connecting animation whether the
            // service start succeeded or not.
            isConnecting = false;

            setupView();
        });

        // The connected time is only logged; this screen shows no timer.
        connectViewModel.getConnectedTimeInSec().observe(FreeConnectActivity.this, callConnectDuration -> {

            Log.wtf(TAG, "callstatsSpeed :" + callConnectDuration);

        });

        connectViewModel.getConnectedStatsData().observe(FreeConnectActivity.this, callstatsSpeed -> {
            Log.wtf(TAG, "callstatsSpeed :" + callstatsSpeed);
            // The stats string is expected as two parts joined by " - ": "1.2 KB/s - 3.4 KB/s"
            // shows 1.2 KB/s as upload and 3.4 KB/s as download, and a string without the
            // separator throws at data[1].
            String[] data = callstatsSpeed.split(" - ");

            binding.tvUpVol.setText(data[0]);
            binding.tvDownVol.setText(data[1]);
        });

        connectViewModel.startListenBroadcast();
    }

    // Picks the proxy base URL for the current hour of the day.
    void rotateBaseUrl() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // The hour of day, 0 to 23, indexes the proxy list. At 14:00 with 24 entries, entry 14 is
        // saved as the base URL; with 10 entries nothing changes and the previous base URL stays.
        // An empty list also leaves it unchanged.
        int index = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (Application.getInstance().defaults.getProxyArrayList().size() > 0) {
            if (Application.getInstance().defaults.getProxyArrayList().size() > index) {
                userDefaults.setBase_url(Application.getInstance().defaults.getProxyArrayList().get(index));
                userDefaults.save();
            }
        }
    }

    /**
     * Asks Google Play for update info asynchronously. The popup appears only when an update is
     * available and the immediate type is allowed; no update flow is started here, the layout only
     * links to the store.
     */
    public void checkUpdate() {
        Log.wtf("-thisUpdate", "checkUpdate called");
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(FreeConnectActivity.this);
        appUpdateManager.getAppUpdateInfo().addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
            @Override
            public void onComplete(@NonNull Task<AppUpdateInfo> task) {
                if (task.isSuccessful()) {
                    AppUpdateInfo appUpdateInfo = task.getResult();
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        Log.wtf("-thisUpdate", "Update Available");
                        showUpdatePopup();
                    } else Log.wtf("-thisUpdate", "Update Not Available");
                } else Log.wtf("-thisUpdate", "task failed");
            }
        });
    }

    /**
     * Both flags come from UserDefaults. With enforcement on, the no-thanks button is hidden, so
     * closeUpdatePopup cannot be reached through it.
     */
    public void showUpdatePopup() {
        if (userDefaults.getShowUpdatePopupIfNewBuildAvailableAtPlayStore()) {
            binding.layoutUpdate.setVisibility(View.VISIBLE);

            if (userDefaults.getEnforceUserToUpdateLatestBuild()) binding.buttonNoThanks.setVisibility(View.GONE);
            else binding.buttonNoThanks.setVisibility(View.VISIBLE);
        }
    }

    public void DummyClick(View view) {

    }

    /**
     * Opens the store URL from resources; if no app handles the view intent, the exception is
     * printed and nothing else happens.
     */
    public void UpdateClicked(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.playstore_url))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void NoThanskClicked(View view) {
        closeUpdatePopup();
    }

    public void MainSplitClicked(View view) {
        goToSplitTunneling();
    }

    public void closeUpdatePopup() {
        binding.layoutUpdate.setVisibility(View.GONE);
    }

    /**
     * Chooses the server whose flag is shown: first the entry at the selected position, then,
     * overriding it, the last entry whose list place number equals the stored list position. With
     * position 2 and stored list position 7, an entry at index 5 with place number 7 wins. An
     * empty display string or AUTO shows the world icon; other servers load their flag image
     * cropped to a circle. An exception such as an empty list or a position past its end also
     * shows the world icon.
     */
    private void setLocation() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Server selectedServer;
        try {
            ArrayList<Server> servers = userDefaults.getServerList();
            selectedServer = servers.get(userDefaults.getSelectedServerPosition());
            for (int i = 0; i < servers.size(); i++) {
                // The loop keeps scanning after a match, so with duplicate place numbers the last
                // match is shown.
                if (servers.get(i).getListPlaceNumber() == userDefaults.getServerListPosition()) {
                    selectedServer = servers.get(i);
                }
            }
            if (StringChecker.isEmpty(selectedServer.getDisplayString())) {
                binding.ivLocation.setImageResource(R.drawable.world);
            } else {
                if (!selectedServer.getDisplayString().equalsIgnoreCase("AUTO")) {
                    Glide.with(this)
                            .load(selectedServer.getFlagImageUrl())
                            .apply(RequestOptions.circleCropTransform())
                            .into(binding.ivLocation);
                } else {
                    binding.ivLocation.setImageResource(R.drawable.world);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            binding.ivLocation.setImageResource(R.drawable.world);
        }
    }

    /**
     * Passes this screen's name as the RootPage extra and finishes, so going back does not return
     * to this instance.
     */
    public void goToPremiumPage(View view) {
        Intent intent = new Intent(FreeConnectActivity.this, PremiumActivity.class);
        intent.putExtra("RootPage", "FreeConnectActivity");
        startActivity(intent);
        finish();
    }

    /**
     * The location row is made unclickable before navigating, so a second tap cannot start another
     * LocationActivity while this one finishes.
     */
    public void selectLocation(View view) {
        binding.llLocation.setClickable(false);
        goToLocationPage();
    }

    private void goToLocationPage() {
        Intent intent = new Intent(FreeConnectActivity.this, LocationActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Logs the tap, then opens split tunneling only when checkConnectionState reports no
     * OpenConnect connection; otherwise a dialog asks the user to disconnect. That check reads
     * only the OpenConnect connector, so without a bound service it returns false and the screen
     * opens.
     */
    private void goToSplitTunneling() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("split_tunneling_clicked", bundle);

        if (!checkConnectionState()) {
            Intent intent = new Intent(FreeConnectActivity.this, SplitTunnelingActivity.class);
            startActivity(intent);
            finish();
        } else {
            showSplitConnectDialog();
        }
    }

    /**
     * Each drawer target below logs its own analytics event with this screen's name, then starts
     * its activity and finishes this one, so coming back goes through onCreate again; the like and
     * share targets do not finish.
     */
    private void goToMyAccount() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("my_account_clicked", bundle);
        Intent intent = new Intent(FreeConnectActivity.this, AccountActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the store URL; a failure to start the activity is printed and the screen stays.
     */
    private void goToLikePage() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("like_us_clicked", bundle);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(getString(R.string.playstore_url))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers a plain-text share through the system chooser; any exception is swallowed without
     * logging.
     */
    private void shareApp() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("share_us_clicked", bundle);
        try {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Java VPN");
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    "\nLet me recommend you this application\n\n"
                            + "https://play.google.com/store/apps/details?id=app.java.vpn"
            );
            startActivity(Intent.createChooser(sharingIntent, "Share via"));

        } catch (Exception e) {
        }
    }

    private void goToTicTacToe() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("tic_tac_toe_clicked", bundle);
        Intent intent = new Intent(FreeConnectActivity.this, TicTacToeActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToFAQ() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("faq_clicked", bundle);
        Intent intent = new Intent(FreeConnectActivity.this, FAQActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToPrivacyPolicy() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("privacy_policy_clicked", bundle);
        Intent intent = new Intent(FreeConnectActivity.this, PrivacyPolicyActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToAboutPage() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("about_us_clicked", bundle);
        Intent intent = new Intent(FreeConnectActivity.this, AboutActivity.class);
        startActivity(intent);
        finish();
    }

    private void goToReportIssue() {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        mFirebaseAnalytics.logEvent("report_issue_clicked", bundle);
        Intent intent = new Intent(FreeConnectActivity.this, ReportIssueActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Sends the connection request; once its credentials arrive, the observer starts the
     * connect-ad flow, which opens ConnectedActivity.
     */
    public void connectVPNStandard(View view) {
        connectVPN();
    }

    /**
     * The stored ss-only flag picks the transport; both paths request the standard credentials.
     */
    public void connectVPN(){
        if(new UserDefaults(this).isUseSsOnly())
            shadowShocksVPN(true);
        else OpenConnectVPN(true);
    }

    /**
     * Clears Application.isOpenConnect before the request, so onResume and the disconnect tap
     * treat the session as V2Ray.
     */
    public void shadowShocksVPN(boolean isStandard) {
        isConnecting = true;
        setupView();
        Application.isOpenConnect = false;

        startShadowSocks(isStandard);
    }

    /**
     * Requests a shadowsocks node from the backend; getSSNodeObserveViewModel handles the reply.
     * If the stored selected position is past the end of the server list, the first server is made
     * the default and used, and an empty list throws. The chosen server's list place number is
     * stored so setLocation shows it.
     */
    public void startShadowSocks(boolean isStandard) {
        Application.isOpenConnect = false;
        isConnected = false;
        isConnecting = true;
        setupView();

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ApiUtils utils = new ApiUtils();

        Server selectedServer;
        ArrayList<Server> servers = userDefaults.getServerList();
        if (userDefaults.getSelectedServerPosition() < servers.size()) {
            selectedServer = servers.get(userDefaults.getSelectedServerPosition());
        } else {
            selectDefaultServer();
            selectedServer = servers.get(0);
        }
        userDefaults.setServerListPosition(selectedServer.getListPlaceNumber());

        CommonRequestModel requstedObject = new CommonRequestModel();

        requstedObject.setAction("getSSNode");
        requstedObject.setRequestKey(userDefaults.getRequestKey());
        requstedObject.setDeviceID(utils.getDeviceID(getApplicationContext()));
        requstedObject.setBrandName(getString(R.string.brandName).toLowerCase());
        requstedObject.setDeviceType(utils.getDeviceType());
        requstedObject.setDevicePlatform(utils.getDevicePlatform());
        requstedObject.setDeviceVersion(utils.getDeviceVersion());
        requstedObject.setAppVersion(utils.getAppVersion(getApplicationContext()));
        requstedObject.setIntPkBrandsStatusID(userDefaults.getIntPkBrandsStatusID());
        requstedObject.setVersionCode(utils.getAppVersion(getApplicationContext()));
        requstedObject.setBrandCode(utils.getBrandCode());
        requstedObject.setUserSelectedPoolObj(selectedServer);

        // A standard request sends false for the reward flag and a rewarded one sends true.
        if(isStandard)
            requstedObject.setRewardButtonClicked(false);
        else requstedObject.setRewardButtonClicked(true);

        // Only the start time is recorded here; the shadowsocks observer never sets
        // finResponseDelay, so no delay is stored on this path.
        initResponseDelay = System.currentTimeMillis();
        Log.wtf("-time", "2304 initResponseDelay : " + initResponseDelay);
        finResponseDelay = 0;

        // The previous node, port, password and session time are cleared before the request, so an
        // earlier node cannot be reused if this one fails; the observer writes the same username
        // and session ID on success.
        userDefaults.setNodeIP("");
        userDefaults.setNodePort(0);
        userDefaults.setPassword("");
        userDefaults.setMaxSessionTime("");
        userDefaults.setUserName("v2Ray");
        userDefaults.setIntPkAppLegSessionID(1000);
        userDefaults.save();

        // The request goes out only when the base URL is non-empty and valid. Its first 20
        // characters are stored as a user property: a 35-character URL keeps 20, a 15-character
        // one is kept whole.
        if (!StringChecker.isEmpty(userDefaults.getBase_url()) && URLUtil.isValidUrl(userDefaults.getBase_url())) {
            if (userDefaults.getBase_url().length() > 20)
                mFirebaseAnalytics.setUserProperty("OnConnect_URL", userDefaults.getBase_url().substring(0, 20));
            else mFirebaseAnalytics.setUserProperty("OnConnect_URL", userDefaults.getBase_url());

            ssNodeViewModel.getSSNode(requstedObject);
        } else {
            // Without a usable base URL the attempt ends at once and the base URL is rotated again
            // for the next tap.
            showSnackbar(true, "(SS URL is empty) Restart App or contact support.");
            isConnecting = false;
            isConnected = false;
            setupView();
            mFirebaseAnalytics.setUserProperty("OnConnect_URL", "empty");
            rotateBaseUrl();
        }
    }


    void startOpenConnectWithNode(String nodeIP, String nodePort) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        userDefaults.setAnyConnectServer(nodeIP + ":" + nodePort);
        userDefaults.save();
        // The first stored profile is reused; a profile is created only when none exists.
        VpnProfile profile = ProfileManager.getProfiles().size() > 0 ? ProfileManager.getProfiles().iterator().next() : ProfileManager.create("1.1.1.1");

        startOpenConnectVPN(profile);
    }

    /**
     * Sets Application.isOpenConnect before the request, so onResume and the disconnect tap treat
     * the session as OpenConnect.
     */
    public void OpenConnectVPN(boolean isStandard) {
        isConnecting = true;
        setupView();
        Application.isOpenConnect = true;

        connectVPNServer(isStandard);
    }

    /**
     * Does nothing when no connector is bound to the OpenConnect service.
     */
    void stopOpenConnectVPN() {
        if (mConn != null && mConn.service != null){
            mConn.service.stopVPN();
        }
    }

    /**
     * Handles the main button. When connected it starts a disconnect: the disconnect interstitial
     * is scheduled when the session has lasted long enough, and 1000 ms later the active transport
     * is stopped and DisconnectActivity opens.
     */
    public void connectVPN(View view) {
        if (isConnected) {
            binding.animationViewConnect.setVisibility(View.VISIBLE);
            binding.ImageViewConnect.setVisibility(View.INVISIBLE);
            // Session length is measured from the connection time held by the Application
            // defaults. A 200 s session gives 200000 ms, at least 150000, so the ad is scheduled;
            // a 100 s session skips it. The ad fires 2000 ms after the tap, after
            // DisconnectActivity has been started at 1000 ms.
            long connectedMillis = System.currentTimeMillis() - Application.getInstance().defaults.getConnectionUnixTime();
            Log.wtf("-this onDisconnect", "FreeConnectActivity : " + connectedMillis);
            binding.textViewVPNStatus.setText("Disconnecting");
            if (connectedMillis >= 150000) {
                showDisConnectAd = true;
                showAdPopup(2);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The OpenConnect branch leaves the flags to updateOpenConnectUI, which clears
                    // them when the service reports disconnected; the V2Ray branch clears them
                    // itself and the isRunning observer redraws.
                    if (Application.isOpenConnect) stopOpenConnectVPN();
                    else{
                        stopV2RayVPN();
                        isConnected = false;
                        isConnecting = false;
                    }
                    Intent intent = new Intent(FreeConnectActivity.this, DisconnectActivity.class);
                    startActivity(intent);
                }
            }, 1000);
        } else {
            // The disconnected tap connects directly with the standard credentials, as
            // connectVPNStandard does.
            isConnecting = true;
            setupView();
            connectVPN();
        }
    }

    /**
     * Hides the disconnected dialog held by the Application so it does not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Application.getInstance().hideDisconnectedDialog();
    }

    /**
     * Releases the connector's dialog and binding before the activity pauses; onResume creates a
     * fresh connector on the OpenConnect path.
     */
    @Override
    protected void onPause() {
        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Application.isOpenConnect, set by the last connect start, decides which transport this
        // screen follows; connectViewModel must already exist from onCreate.
        if(!Application.isOpenConnect){
            // When V2Ray is already running, the screen shows "Checking VPN status..." and redraws
            // after 3000 ms. When it is not running, the connect interstitial is preloaded. A
            // connect_screen event with the current status is logged on every emission. The
            // previous resume's observer is removed, so each emission reaches one of them.
            if (resumeRunningObserver != null) connectViewModel.isRunning().removeObserver(resumeRunningObserver);
            connectViewModel.isRunning().observe(FreeConnectActivity.this, resumeRunningObserver = isRunning -> {
                isConnected = isRunning;
                binding.ImageViewConnect.setVisibility(View.GONE);
                binding.animationViewConnect.setVisibility(View.GONE);
                binding.animationViewWait.setVisibility(View.VISIBLE);
                if (isConnected) {
                    binding.textViewVPNStatus.setText("Checking VPN status...");
                    // The 3000 ms pause keeps the wait animation and status text on screen before
                    // the connected view is drawn.
                    new Handler().postDelayed(this::setupView, 3000);
                } else {
                    loadFullScreenAdsForConnect();
                    setupView();
                }
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "FreeConnectActivity");
                bundle.putBoolean("connected_status", isConnected);
                mFirebaseAnalytics.logEvent("connect_screen", bundle);
            });
        }else{
            // updateOpenConnectUI changes views, so each onUpdate is posted to the UI thread.
            mConn = new VPNConnector(this, true) {
                @Override
                public void onUpdate(final OpenVpnService service) {
                    FreeConnectActivity.this.runOnUiThread(() -> updateOpenConnectUI());
                }
            };
        }

        // The location icon is refreshed on every resume, which picks up a server chosen on
        // another screen.
        setLocation();

    }

    /**
     * Closes the drawer first, then dispatches on the tapped item's ID; an unknown ID only closes
     * it.
     */
    @Override
    public void onDrawerListener(int menuID) {
        binding.drawerLayout.closeDrawers();
        switch (menuID) {
            case R.id.rl_my_account:
                goToMyAccount();
                break;
            case R.id.rl_like_us:
                goToLikePage();
                break;
            case R.id.rl_share:
                shareApp();
                break;
            case R.id.rl_tic_tac_toe:
                goToTicTacToe();
                break;
            case R.id.rl_faq:
                goToFAQ();
                break;
            case R.id.rl_privacy_policy:
                goToPrivacyPolicy();
                break;
            case R.id.rl_about:
                goToAboutPage();
                break;
            case R.id.rl_report:
                goToReportIssue();
                break;
            case R.id.rl_split_tunneling:
                goToSplitTunneling();
                break;
        }
    }

    /**
     * Hides any loader left by the ad flow when the screen leaves the foreground, such as the
     * Please Wait shown before ConnectedActivity opens.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideLoading();
    }

    /**
     * Handles the shadowsocks node reply. Each field is optional, with an empty string or 0 when
     * missing; the node is stored in UserDefaults, written as the V2Ray config by saveServer, and
     * the service is started. Success returns before the shared reset at the end, and so does a
     * null body; a parse error, an ERROR status or a null response falls through to clear
     * isConnecting and redraw, while any other status returns unchanged.
     */
    private void getSSNodeObserveViewModel(GetGSSNodeViewModel getGSSNodeViewModel) {
        getGSSNodeViewModel.getResponse().observe(this, response -> {
            if (response != null) {
                switch (response.status) {

                    case SUCCESS:
                        Response<ResponseBody> resource = (Response<ResponseBody>) response.data;

                        try {
                            if (resource.body() != null) {
                                String body = resource.body().string();
                                Log.wtf(TAG, "Get StandardVPNPas SSNode response body received");

                                JSONObject jsonRootObject = new JSONObject(body);

                                String node = "";
                                int port = 0;
                                String password = "";
                                String security = "";
                                Long maxSession = 0L;

                                if (jsonRootObject.has("nodeIP")) {
                                    node = jsonRootObject.getString("nodeIP");
                                }

                                if (jsonRootObject.has("nodePort")) {
                                    port = jsonRootObject.getInt("nodePort");
                                }

                                if (jsonRootObject.has("password")) {
                                    password = jsonRootObject.getString("password");
                                }

                                if (jsonRootObject.has("security")) {
                                    security = jsonRootObject.getString("security");
                                }

                                if (jsonRootObject.has("maxSessionTimeMilliSeconds")) {
                                    maxSession = jsonRootObject.getLong("maxSessionTimeMilliSeconds");
                                }

                                UserDefaults userDefaults = new UserDefaults(this);
                                userDefaults.setNodeIP(node);
                                userDefaults.setNodePort(port);
                                userDefaults.setPassword(password);
                                userDefaults.setMaxSessionTime("" + maxSession);
                                userDefaults.setUserName("v2Ray");
                                userDefaults.setIntPkAppLegSessionID(1000);
                                userDefaults.save();

                                // saveServer returns true whenever it completes, so startV2RayVPN
                                // follows every save that does not throw.
                                boolean saved = saveServer("shadow_socks", node, port, password, security);

                                if (saved) startV2RayVPN();
                            }
                            // the connecting state is left to the VPN service on success
                            return;
                        } catch (Exception e) {
                            // Any JSON or config error lands here and is reported, then the break
                            // leads to the shared reset.
                            e.printStackTrace();
                            showSnackbar(true, "(SS TC) Server Error, Please Choose other server and try again!");
                        }
                        break;

                    case ERROR:
                        showSnackbar(true, "(SS BE) Server Error, Please Choose other server and try again!");
                        break;
                    // Statuses other than SUCCESS and ERROR leave the connecting state untouched.
                    default:
                        return;
                }
            }

            isConnecting = false;
            setupView();
        });
    }

    /**
     * Requests OpenConnect credentials for the selected server. It stores the chosen server in the
     * selectedServer field and the request type in Standard, then sends the standard or premium
     * action through the matching view model. An out-of-range position falls back to the first
     * server, and an empty list throws. Without a valid base URL it resets the state, marks the
     * user property empty and rotates the URL.
     */
    private void getServerInfo(String searched, String routePrefix, Boolean isStandard) {

        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        ApiUtils utils = new ApiUtils();

        ArrayList<Server> servers = userDefaults.getServerList();
        if (userDefaults.getSelectedServerPosition() < servers.size()) {
            selectedServer = servers.get(userDefaults.getSelectedServerPosition());
        } else {
            selectDefaultServer();
            selectedServer = servers.get(0);
        }
        userDefaults.setServerListPosition(selectedServer.getListPlaceNumber());

        CommonRequestModel requstedObject = new CommonRequestModel();
        requstedObject.setRequestKey(userDefaults.getRequestKey());
        requstedObject.setDeviceID(utils.getDeviceID(getApplicationContext()));
        requstedObject.setBrandName(getString(R.string.brandName).toLowerCase());
        requstedObject.setDeviceType(utils.getDeviceType());
        requstedObject.setDevicePlatform(utils.getDevicePlatform());
        requstedObject.setDeviceVersion(utils.getDeviceVersion());
        requstedObject.setAppVersion(utils.getAppVersion(getApplicationContext()));
        requstedObject.setIntPkBrandsStatusID(userDefaults.getIntPkBrandsStatusID());
        requstedObject.setVersionCode(utils.getAppVersion(getApplicationContext()));
        requstedObject.setBrandCode(utils.getBrandCode());
        requstedObject.setUserSelectedPoolObj(selectedServer);

        Log.wtf(TAG, "762 get Server Info called ");
        initResponseDelay = System.currentTimeMillis();
        Log.wtf("-time", "608 initResponseDelay : " + initResponseDelay);
        finResponseDelay = 0;

        Standard = isStandard;
        if (!StringChecker.isEmpty(userDefaults.getBase_url()) && URLUtil.isValidUrl(userDefaults.getBase_url())) {
            if (userDefaults.getBase_url().length() > 20)
                mFirebaseAnalytics.setUserProperty("OnConnect_URL", userDefaults.getBase_url().substring(0, 20));
            else mFirebaseAnalytics.setUserProperty("OnConnect_URL", userDefaults.getBase_url());

            // Each credential type goes through its own view model, so its reply reaches its own
            // observer: standard replies lead to the connect ad, rewarded replies connect
            // directly.
            if (isStandard) {
                requstedObject.setAction("getStandardUserpass");
                standardVpnViewModel.getstandardVPNUserPass(requstedObject);
            } else {
                requstedObject.setAction("getPremiumUserpass");
                rewardedVpnViewModel.getRewardedVPNUserPass(requstedObject);
            }
        } else {
            showSnackbar(true, "(Proxy URL is empty) Internet Issue Restart App or contact support.");
            isConnecting = false;
            isConnected = false;
            setupView();
            mFirebaseAnalytics.setUserProperty("OnConnect_URL", "empty");
            rotateBaseUrl();
        }
    }

    /**
     * Connects OpenConnect with the node stored by the rewarded reply. An empty server list throws
     * at get(0) and is only printed. A selected position past the end is reset to 0 before
     * setLocation redraws the icon. An empty node IP sends the user to LocationActivity, which
     * finishes this screen.
     */
    private void connectWithVPNServer(Boolean isStandard) {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        try {
            ArrayList<Server> servers = userDefaults.getServerList();
            Server firstServer = servers.get(0);
            if (servers.size() <= userDefaults.getSelectedServerPosition()) {
                userDefaults.setSelectedServerPosition(0);
                userDefaults.save();
            }
            setLocation();
            String nodeIP = userDefaults.getNodeIP();
            String nodePort = "" + userDefaults.getNodePort();
            if (!nodeIP.isEmpty()) {
                startOpenConnectWithNode(nodeIP, nodePort);
            } else {
                showSnackbar(true, "Location Empty. Please select server location");
                goToLocationPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles rewarded credential replies. A body with resetSessionAndStartOver ends handling: it
     * shows a dialog when the flag is true or the message is non-empty, and never connects. A body
     * with username and password stores the credentials and, unless forceSelectFirstRoute is true
     * or the node IP is empty, connects directly without the connect ad.
     */
    private void getRewardedVPNObserveViewModel(RewardedVpnUserPassViewModel viewModel) {
        viewModel.getResponse().observe(this, response -> {

            if (response != null) {

                switch (response.status) {

                    case SUCCESS:

                        Log.wtf(TAG, "Get PremiumVPNPass Response : " + response.data);
                        Response<ResponseBody> resource = (Response<ResponseBody>) response.data;

                        try {
                            if (resource.body() != null) {

                                String body = resource.body().string();
                                JSONObject jsonRootObject = new JSONObject(body);
                                UserDefaults userDefaults = new UserDefaults(getApplicationContext());

                                if (jsonRootObject.has("resetSessionAndStartOver")) {

                                    Boolean resetSessionAndStartOver = jsonRootObject.getBoolean("resetSessionAndStartOver");
                                    // Once resetSessionAndStartOver is present,
                                    // resetSessionMessage must be too; without it getString throws
                                    // and the Resp Err snackbar is shown.
                                    String resetSessionMessage = jsonRootObject.getString("resetSessionMessage");

                                    if (resetSessionAndStartOver || !resetSessionMessage.isEmpty()) {
                                        final Dialog dialog = new Dialog(FreeConnectActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setContentView(R.layout.incomplete_dialog_layout);

                                        TextView textView = dialog.findViewById(R.id.tv_message_dialog);
                                        // An empty message falls back to the fixed text. A
                                        // non-empty message, e.g. "Server busy", is shown
                                        // unchanged.
                                        textView.setText(!resetSessionMessage.isEmpty() ? resetSessionMessage : "session ended, tapping ok will renew your session.");

                                        AppCompatButton button = dialog.findViewById(R.id.ok_btn);
                                        button.setOnClickListener(v -> dialog.dismiss());
                                        dialog.show();
                                    }
                                    break;
                                }

                                // Credentials need both username and password; a body with only
                                // one of them shows the Creadientials Err snackbar.
                                if (jsonRootObject.has("username") && jsonRootObject.has("password")) {

                                    finResponseDelay = System.currentTimeMillis();
                                    Log.wtf("-time", "654 initResponseDelay :  " + initResponseDelay);
                                    Log.wtf("-time", "655 finResponseDelay :  " + finResponseDelay);

                                    // Delay from request to reply: a request at 1000 and a reply
                                    // at 1750 store 750 ms.
                                    long requestDelay = finResponseDelay - initResponseDelay;

                                    Log.wtf("-time", "598 finResponseDelay : " + requestDelay);

                                    userDefaults.setRequestDelay(requestDelay);
                                    userDefaults.setUserName(jsonRootObject.getString("username"));
                                    userDefaults.setPassword(jsonRootObject.getString("password"));
                                    // maxSessionTimeMilliSeconds, nodeIP, nodePort and
                                    // intPkAppLegSessionID are read with throwing getters, so a
                                    // missing key aborts the connect with the Resp Err snackbar.
                                    userDefaults.setMaxSessionTime("" + jsonRootObject.getInt("maxSessionTimeMilliSeconds"));
                                    userDefaults.setNodeIP(jsonRootObject.getString("nodeIP"));
                                    userDefaults.setNodePort(jsonRootObject.getInt("nodePort"));
                                    userDefaults.setIntPkAppLegSessionID(jsonRootObject.getInt("intPkAppLegSessionID"));
                                    userDefaults.save();

                                    // A true forceSelectFirstRoute shows a dialog instead of
                                    // connecting. Tapping OK records the stored list position for
                                    // later removal, switches to the first server and redraws the
                                    // icon; the user must tap connect again.
                                    if (jsonRootObject.has("forceSelectFirstRoute")) {
                                        if (jsonRootObject.getBoolean("forceSelectFirstRoute")) {
                                            final Dialog dialog = new Dialog(FreeConnectActivity.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setContentView(R.layout.incomplete_dialog_layout);

                                            TextView textView = dialog.findViewById(R.id.tv_message_dialog);
                                            textView.setText("Your selected server is under maintenance, routing you to a default server, or plz choose some other server");

                                            AppCompatButton button = dialog.findViewById(R.id.ok_btn);
                                            button.setOnClickListener(v -> {
                                                dialog.dismiss();
                                                setRemovalOfThisServerInfuture();
                                                selectDefaultServer();
                                                setLocation();
                                            });
                                            dialog.show();
                                            break;
                                        }
                                        // An empty node IP ends handling without connecting or
                                        // showing a message.
                                        if (userDefaults.getNodeIP().isEmpty()) break;
                                    } else {
                                        if (userDefaults.getNodeIP().isEmpty()) break;
                                    }
                                    // Standard holds the type sent by the last getServerInfo call,
                                    // which is false when the request came through the rewarded
                                    // view model.
                                    connectWithVPNServer(Standard);
                                } else {
                                    showSnackbar(true, "(Creadientials Err)Server Error, Please Choose other server and try again!");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showSnackbar(true, "(Resp Err)Server Error, Please Choose other server and try again!");
                        }
                        break;

                    case ERROR:
                        showSnackbar(true, "(BE)Server Error, Please Choose other server and try again!");
                        Log.wtf(TAG, "Get PremiumVPNPass Response : " + response.error.getMessage());
                        break;
                }
            }
        });
    }

    /**
     * Handles standard credential replies. It mirrors the rewarded observer for session resets,
     * stored credentials and forced reroutes, but intPkAppLegSessionID is optional here, each
     * outcome logs a connect_api_response event, and on success it calls showAdPopup(1) instead of
     * connecting directly. Failures clear isConnecting and redraw, while the reset, reroute and
     * empty-node exits leave it set.
     */
    private void getStandardVPNObserveViewModel(StandardVpnUserPassViewModel viewModel) {
        viewModel.getResponse().observe(this, response -> {

            if (response != null) {

                switch (response.status) {

                    case SUCCESS:

                        Log.wtf(TAG, "Get StandardVPNPas Response : " + response.data);
                        Response<ResponseBody> resource = (Response<ResponseBody>) response.data;

                        try {
                            if (resource.body() != null) {

                                String body = resource.body().string();
                                Log.wtf(TAG, "Get StandardVPNPas openConnect response body received");

                                JSONObject jsonRootObject = new JSONObject(body);
                                UserDefaults userDefaults = new UserDefaults(getApplicationContext());

                                if (jsonRootObject.has("resetSessionAndStartOver")) {

                                    Boolean resetSessionAndStartOver = jsonRootObject.getBoolean("resetSessionAndStartOver");
                                    String resetSessionMessage = jsonRootObject.getString("resetSessionMessage");

                                    if (resetSessionAndStartOver || !resetSessionMessage.isEmpty()) {
                                        final Dialog dialog = new Dialog(FreeConnectActivity.this);
                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                        dialog.setCancelable(false);
                                        dialog.setCanceledOnTouchOutside(false);
                                        dialog.setContentView(R.layout.incomplete_dialog_layout);

                                        TextView textView = dialog.findViewById(R.id.tv_message_dialog);
                                        textView.setText(!resetSessionMessage.isEmpty() ? resetSessionMessage : "session ended, tapping ok will renew your session.");

                                        AppCompatButton button = dialog.findViewById(R.id.ok_btn);
                                        button.setOnClickListener(v -> dialog.dismiss());
                                        dialog.show();
                                    }
                                    break;
                                }

                                if (jsonRootObject.has("username") && jsonRootObject.has("password")) {

                                    finResponseDelay = System.currentTimeMillis();
                                    Log.wtf("-time", "654 initResponseDelay :  " + initResponseDelay);
                                    Log.wtf("-time", "655 finResponseDelay :  " + finResponseDelay);
                                    long requestDelay = finResponseDelay - initResponseDelay;
                                    Log.wtf("-time", "598 finResponseDelay : " + requestDelay);

                                    userDefaults.setRequestDelay(requestDelay);
                                    userDefaults.setUserName(jsonRootObject.getString("username"));
                                    userDefaults.setPassword(jsonRootObject.getString("password"));
                                    userDefaults.setMaxSessionTime("" + jsonRootObject.getInt("maxSessionTimeMilliSeconds"));
                                    userDefaults.setNodeIP(jsonRootObject.getString("nodeIP"));
                                    userDefaults.setNodePort(jsonRootObject.getInt("nodePort"));

                                    // The success event carries the base URL, the username, the
                                    // selectedServer field's display string and the delay as a
                                    // float.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("screen_name", "FreeConnectActivity");
                                    bundle.putString("url", userDefaults.getBase_url());
                                    bundle.putBoolean("success", true);
                                    bundle.putString("username", jsonRootObject.getString("username"));
                                    bundle.putString("server", selectedServer.getDisplayString());
                                    bundle.putFloat("api_delay", requestDelay);
                                    bundle.putString("error", "");
                                    mFirebaseAnalytics.logEvent("connect_api_response", bundle);

                                    // The session ID is stored only when present; otherwise the
                                    // value from an earlier reply or request stays.
                                    if (jsonRootObject.has("intPkAppLegSessionID")) {
                                        userDefaults.setIntPkAppLegSessionID(jsonRootObject.getInt("intPkAppLegSessionID"));
                                    }
                                    userDefaults.save();
                                    if (jsonRootObject.has("forceSelectFirstRoute")) {
                                        if (jsonRootObject.getBoolean("forceSelectFirstRoute")) {
                                            final Dialog dialog = new Dialog(FreeConnectActivity.this);
                                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            dialog.setCancelable(false);
                                            dialog.setCanceledOnTouchOutside(false);
                                            dialog.setContentView(R.layout.incomplete_dialog_layout);

                                            TextView textView = dialog.findViewById(R.id.tv_message_dialog);
                                            textView.setText("Your selected server is under maintenance, routing you to a default server, or plz choose some other server");

                                            AppCompatButton button = dialog.findViewById(R.id.ok_btn);
                                            button.setOnClickListener(v -> {
                                                dialog.dismiss();
                                                setRemovalOfThisServerInfuture();
                                                selectDefaultServer();
                                                setLocation();
                                            });
                                            dialog.show();
                                            break;
                                        }
                                        if (userDefaults.getNodeIP().isEmpty()) break;
                                    } else {
                                        if (userDefaults.getNodeIP().isEmpty()) break;
                                    }
                                    // Credentials are in place, so the connect-ad flow starts
                                    // after 2000 ms.
                                    showAdPopup(1);
                                } else {
                                    showSnackbar(true, "(Creadientials Err)Server Error, Please Choose other server and try again!");
                                    isConnecting = false;
                                    setupView();

                                    Bundle bundle = new Bundle();
                                    bundle.putString("screen_name", "FreeConnectActivity");
                                    bundle.putString("url", userDefaults.getBase_url());
                                    bundle.putBoolean("success", false);
                                    bundle.putString("username", "");
                                    bundle.putString("password", "");
                                    bundle.putString("server", selectedServer.getDisplayString());
                                    bundle.putFloat("api_delay", 0);
                                    bundle.putString("error", "No username and password");
                                    mFirebaseAnalytics.logEvent("connect_api_response", bundle);
                                }
                            }
                        } catch (Exception e) {
                            // In this catch and in the branches below, userDefaults is the
                            // activity field, since the local one declared inside the try is out
                            // of scope.
                            e.printStackTrace();

                            showSnackbar(true, "(TC)Server Error, Please Choose other server and try again!");
                            isConnecting = false;
                            setupView();

                            Bundle bundle = new Bundle();
                            bundle.putString("screen_name", "FreeConnectActivity");
                            bundle.putString("url", userDefaults.getBase_url());
                            bundle.putBoolean("success", false);
                            bundle.putString("username", "");
                            bundle.putString("password", "");
                            bundle.putString("server", selectedServer.getDisplayString());
                            bundle.putFloat("api_delay", 0);
                            bundle.putString("error", "otherIssues");
                            mFirebaseAnalytics.logEvent("connect_api_response", bundle);
                        }
                        break;

                    case ERROR:
                        Log.wtf(TAG, "Get StandardVPNPas Response : " + response.error.getMessage());
                        showSnackbar(true, "(BE)Server Error, Please Choose other server and try again!");
                        isConnecting = false;
                        setupView();

                        // A backend error resets the state and logs a failure event with zero
                        // delay.
                        Bundle bundle = new Bundle();
                        bundle.putString("screen_name", "FreeConnectActivity");
                        bundle.putString("url", userDefaults.getBase_url());
                        bundle.putBoolean("success", false);
                        bundle.putString("username", "");
                        bundle.putString("password", "");
                        bundle.putString("server", selectedServer.getDisplayString());
                        bundle.putFloat("api_delay", 0);
                        bundle.putString("error", "BE Server Error");
                        mFirebaseAnalytics.logEvent("connect_api_response", bundle);
                        break;
                }
            } else {
                // A null response only logs the failure; isConnecting and the view stay as they
                // are.
                Bundle bundle = new Bundle();
                bundle.putString("screen_name", "FreeConnectActivity");
                bundle.putString("url", userDefaults.getBase_url());
                bundle.putBoolean("success", false);
                bundle.putString("username", "");
                bundle.putString("password", "");
                bundle.putString("server", selectedServer.getDisplayString());
                bundle.putFloat("api_delay", 0);
                bundle.putString("error", "BE Api Response is null");
                mFirebaseAnalytics.logEvent("connect_api_response", bundle);
            }
        });
    }

    /**
     * Precedence is connected, then connecting, then idle "Ready". Set both flags before calling,
     * since the redraw reads them only once. The connected state preloads the disconnect ad.
     */
    private void setupView() {

        Log.wtf("-anit", "495 setupView isConnecting : " + isConnecting);

        if (isConnected) {
            Log.wtf("-anit", "492 isConnected");
            binding.textViewVPNStatus.setText("Connected");
            binding.ImageViewConnect.setVisibility(View.VISIBLE);
            binding.animationViewConnect.setVisibility(View.GONE);
            binding.animationViewWait.setVisibility(View.GONE);
            binding.ImageViewConnect.setImageResource(R.drawable.icon_connected);
            // Each connected redraw asks for the disconnect ad; that loader's own flags stop it
            // from starting a second load.
            loadFullScreenAdsForDisconnect();
        } else {
            if (isConnecting) {
                binding.textViewVPNStatus.setText("Connecting");
                Log.wtf("-anit", "497 IF isConnecting");
                binding.ImageViewConnect.setVisibility(View.GONE);
                binding.animationViewConnect.setVisibility(View.VISIBLE);
                binding.animationViewWait.setVisibility(View.GONE);
            } else {
                Log.wtf("-anit", "501 ELSE disconnected");
                binding.textViewVPNStatus.setText("Ready");
                binding.ImageViewConnect.setVisibility(View.VISIBLE);
                binding.animationViewConnect.setVisibility(View.GONE);
                binding.animationViewWait.setVisibility(View.GONE);
                binding.ImageViewConnect.setImageResource(R.drawable.icon_disconnected);
            }
        }
    }

    /**
     * Starts V2Ray, asking for VPN consent first when pref_mode is unset. VpnService.prepare
     * returns an intent only while consent is still needed; the launcher then calls startv2Ray on
     * RESULT_OK. A null intent, or a set pref_mode, starts at once.
     */
    public void startV2RayVPN() {

        if (settingsStorage != null && settingsStorage.decodeString("pref_mode") == null) {
            Intent intent = VpnService.prepare(this);
            Log.wtf(TAG, "" + intent);
            if (intent != null) {
                requestPermission.launch(intent);
                return;
            }
        }
        startv2Ray();
    }

    /**
     * After 2000 ms, type 1 shows the loader, unless the activity is finishing, and starts the
     * connect-ad flow; type 2 (a disconnect after 150 s) shows the disconnect interstitial.
     */
    public void showAdPopup(int Type) {
        // new Handler() binds to the calling thread's looper, so showAdPopup must be called from
        // the main thread, as the observers and the tap handler do.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Type == 1) {
                    if (!isFinishing()) {
                        showLoading("Ad Loading...");
                    }
                    showFullscreenAdsOnConnectVPN();
                } else if (Type == 2) showFullscreenAdsOnDisconnect();
            }
        }, 2000);
    }

    /**
     * Can be called from any thread: the snackbar is built and shown on the main looper. It hangs
     * from the root view with a 100 pixel top margin, red for errors and green otherwise, with
     * yellow text; the cast assumes a FrameLayout parent.
     */
    public void showSnackbar(boolean isError, String message) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TSnackbar snackbar = TSnackbar.make(view, message, 0);
                snackbar.setActionTextColor(Color.WHITE);
                View snackbarView = snackbar.getView();
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                layoutParams.setMargins(0, 100, 0, 0);
                snackbarView.setLayoutParams(layoutParams);
                snackbarView.setBackgroundColor(Color.parseColor(isError ? "#F44336" : "#4CAF50"));
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        });
    }

    /**
     * Stops the V2Ray service and resets all three flags, so the next connect tap starts from
     * Ready.
     */
    public void stopShadowSocks() {
        Log.wtf(TAG, "onFabClick : IF executed");
        Utils.INSTANCE.stopVService(this);
        isConnected = false;
        isConnecting = false;
        Application.isOpenConnect = false;
        setupView();
    }

    /**
     * Only stops the service; callers update the flags themselves.
     */
    public void stopV2RayVPN() {
        Utils.INSTANCE.stopVService(this);
    }

    /**
     * Maps the OpenConnect service state onto the screen, called through the connector's onUpdate
     * on the UI thread. The authentication and connecting states fall through to the bottom,
     * CONNECTED and DISCONNECTED return after their own handling, and any other state changes
     * nothing.
     */
    private void updateOpenConnectUI() {
        if (mConn == null || mConn.service == null) {
            return;
        }

        switch (mConn.service.getConnectionState()) {

            case OpenVpnService.STATE_AUTHENTICATING:
                Log.wtf("-VPN Status : ", "Authenticating");
                break;
            case OpenVpnService.STATE_AUTHENTICATION_FAILED:
                Log.wtf("-VPN Status : ", "Authentication Failed");
                break;
            case OpenVpnService.STATE_AUTHENTICATED:
                Log.wtf("-VPN Status : ", "Authenticated");
                break;
            case OpenVpnService.STATE_CONNECTING:
                Log.wtf("-VPN Status : ", "Connecting");
                // The Application-wide flags let the DISCONNECTED case tell a failed attempt from
                // a dropped connection.
                Application.getInstance().isConnecting = true;
                Application.getInstance().isConnected = false;
                break;

            case OpenVpnService.STATE_CONNECTED:
                Log.wtf("-VPN Status : ", "Connected");
                // Runs only on the change into CONNECTED, so repeated updates refresh only the
                // traffic counters below.
                if (!isConnected) {
                    isConnected = true;

                    Application.getInstance().isConnecting = false;
                    Application.getInstance().isConnected = true;
                    // A connect started on this screen shows the foreground notification and
                    // redraws at once. Reaching CONNECTED without a local connect, as when a fresh
                    // instance of this screen binds to a running connection, shows the wait
                    // animation and redraws after 9000 ms when disconnect ads are enabled, or at
                    // once otherwise.
                    if (isConnecting) {
                        isConnecting = false;
                        mConn.service.displayForegroundNotification();
                        setupView();
                    } else {
                        binding.ImageViewConnect.setVisibility(View.GONE);
                        binding.animationViewConnect.setVisibility(View.GONE);
                        binding.animationViewWait.setVisibility(View.VISIBLE);
                        if (isConnected) {
                            if (userDefaults.getDisplayFullScreenAddOnDisconnect() && userDefaults.getDisplayFullScreenAdd()) {
                                binding.textViewVPNStatus.setText("Checking VPN status...");
                                new Handler().postDelayed(this::setupView, 9000);
                            } else setupView();
                        } else {
                            loadFullScreenAdsForConnect();
                            setupView();
                        }
                    }
                }

                // Traffic counters come from the connector's deltaStats, formatted in SI units,
                // and are refreshed on every CONNECTED update; a failure is printed.
                try {
                    String upData = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.txBytes);

                    String downData = OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.rxBytes);

                    binding.tvUpVol.setText(upData);
                    binding.tvDownVol.setText(downData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;

            case OpenVpnService.STATE_DISCONNECTED:
                Log.wtf("-VPN Status : ", "Disconnected");
                // An attempt running on both this screen and the Application is cleared and
                // redrawn; a dropped connection is cleared and redrawn, after 3000 ms when a
                // disconnect ad is pending and disconnect ads are enabled.
                if (isConnecting && Application.getInstance().isConnecting) {
                    isConnected = false;
                    isConnecting = false;
                    setupView();
                } else if (isConnected) {
                    isConnected = false;
                    isConnecting = false;
                    if (showDisConnectAd && userDefaults.getDisplayFullScreenAddOnDisconnect() && userDefaults.getDisplayFullScreenAdd())
                        new Handler().postDelayed(this::setupView, 3000);
                    else setupView();
                }
                // The lines below run for every DISCONNECTED update: the counters return to their
                // demo text and the view is set to Ready at once, before any delayed redraw.
                isConnected = false;
                Application.getInstance().isConnected = false;
                try {
                    binding.tvUpVol.setText(getResources().getString(R.string.demo_up_data_text));
                    binding.tvDownVol.setText(getResources().getString(R.string.demo_down_data_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                binding.textViewVPNStatus.setText("Ready");
                binding.ImageViewConnect.setVisibility(View.VISIBLE);
                binding.animationViewConnect.setVisibility(View.GONE);
                binding.animationViewWait.setVisibility(View.GONE);
                binding.ImageViewConnect.setImageResource(R.drawable.icon_disconnected);
                // The Application flag still set means CONNECTING was seen but CONNECTED was not,
                // so the attempt is logged as failed and the user is told.
                if (Application.getInstance().isConnecting) {
                    Log.wtf("-VPN Status : ", "Disconnected : isConnecting");

                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "FreeConnectActivity");
                    bundle.putString("username", userDefaults.getUserName());
                    bundle.putString("server", "" + selectedServer.getDisplayString());
                    bundle.putLong("pdd", 0);
                    bundle.putBoolean("success", false);
                    mFirebaseAnalytics.logEvent("vpn_connection_response", bundle);
                    Application.getInstance().isConnecting = false;
                    Application.getInstance().isConnected = false;
                    isConnecting = false;
                    binding.animationViewConnect.setVisibility(View.GONE);
                    setupView();
                    showSnackbar(true, "(VPN Server Auth) VPN Server Connection Failed, please try again later.");
                }
                return;

            // Other states leave the screen and flags as they are.
            default:
                return;
        }

        // states 1 to 4: the connection is still being set up
        isConnected = false;
        isConnecting = true;
        setupView();
    }

    /**
     * True only while a connector is bound and its service reports CONNECTED; the V2Ray transport
     * is not consulted.
     */
    private boolean checkConnectionState() {
        boolean isConnected = false;

        if (mConn != null && mConn.service != null) {
            switch (mConn.service.getConnectionState()) {
                case OpenVpnService.STATE_CONNECTED:
                    isConnected = true;
                    break;
                default:
                    isConnected = false;
                    break;
            }
        }
        return isConnected;
    }

    /**
     * Makes the first server the selection: its list place number, its display string as route
     * prefix, and position 0. An empty server list throws IndexOutOfBoundsException.
     */
    private void selectDefaultServer() {
        Log.wtf(TAG, "568 selectDefaultServer");
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        Server selectedServer = userDefaults.getServerList().get(0);
        userDefaults.setServerListPosition(selectedServer.getListPlaceNumber());
        userDefaults.setRoutePrefix(selectedServer.getDisplayString());
        userDefaults.setSelectedServerPosition(0);
        userDefaults.save();
    }

    /**
     * Appends the stored list position to the persisted removal list, creating the list when none
     * is saved. The same position can be added twice, and the list only grows here.
     */
    private void setRemovalOfThisServerInfuture() {
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        int serverListPosition = userDefaults.getServerListPosition();

        ArrayList<Integer> positionsForRemove = new ArrayList<>();

        if (userDefaults.getSelectedServerPositionForRemove() != null) {
            positionsForRemove = userDefaults.getSelectedServerPositionForRemove();
        }

        positionsForRemove.add(serverListPosition);

        userDefaults.setSelectedServerPositionForRemove(positionsForRemove);
        userDefaults.save();
    }

    /**
     * Writes a shadowsocks V2Ray config for the node into MMKV under editGuid. The first outbound
     * server gets the trimmed address, the port, the password and the lowercased method. It relies
     * on ServerConfig.create giving an outbound with settings and at least one server; otherwise
     * it throws, which the caller reports as a server error. It returns true whenever it
     * completes.
     */
    public boolean saveServer(String remarks, String nodeIP, int nodePort, String nodePassword, String security) {

        ServerConfig serverConfig = ServerConfig.Companion.create(EConfigType.SHADOWSOCKS);

        serverConfig.setRemarks(remarks);

        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean usersBean = new V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean();

        usersBean.setId(security.trim());

        List<V2rayConfig.OutboundBean.OutSettingsBean.VnextBean.UsersBean> list = new ArrayList<>();
        list.add(usersBean);

        V2rayConfig.OutboundBean.OutSettingsBean.VnextBean vnextBean = new V2rayConfig.OutboundBean.OutSettingsBean.VnextBean(nodeIP, nodePort, list);

        if (serverConfig.getOutboundBean() != null && serverConfig.getOutboundBean().getSettings() != null && serverConfig.getOutboundBean().getSettings().getVnext() != null) {
            V2rayConfig.OutboundBean.OutSettingsBean.VnextBean bean = serverConfig.getOutboundBean().getSettings().getVnext().get(0);
        } else {
            vnextBean.setAddress(nodeIP.trim());
            vnextBean.setPort(nodePort);
            vnextBean.getUsers().get(0).setId(security.trim());
        }

        List<V2rayConfig.OutboundBean.OutSettingsBean.ServersBean> listOfServerBean = serverConfig.getOutboundBean().getSettings().getServers();
        V2rayConfig.OutboundBean.OutSettingsBean.ServersBean bean = listOfServerBean.get(0);
        bean.setAddress(nodeIP.trim());
        bean.setPort(nodePort);
        bean.setPassword(nodePassword);
        // Locale.US keeps the lowering independent of the device language: AES-256-GCM becomes
        // aes-256-gcm even where the default locale maps letters differently.
        bean.setMethod(security.toLowerCase(Locale.US));

        String sni = "";
        // When stream settings exist, plain TCP transport is set with empty options, and the value
        // it returns is passed on to the TLS settings.
        V2rayConfig.OutboundBean.StreamSettingsBean streamSettings = serverConfig.getOutboundBean().getStreamSettings();

        if (streamSettings != null) {
            sni = streamSettings.populateTransportSettings("tcp", "", "", "", "", "", "", "", "");
        }
        if (streamSettings != null) {
            streamSettings.populateTlsSettings("", false, sni);
        }
        MmkvManager.INSTANCE.encodeShadowSockServerConfig(editGuid, serverConfig);

        return true;
    }

    /**
     * Records the start time and logs vpn_connection_initiated, then hands the profile to
     * GrantPermissionsActivity by its UUID under the package-prefixed UUID extra key; the
     * connection state arrives later through the connector.
     */
    private void startOpenConnectVPN(VpnProfile profile) {
        long initConnectionTime = System.currentTimeMillis();
        userDefaults.setInitConnectionInMillis(initConnectionTime);
        userDefaults.save();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "FreeConnectActivity");
        bundle.putString("username", userDefaults.getUserName());
        bundle.putString("server", "" + selectedServer.getDisplayString());
        bundle.putString("profile", profile.mName);
        mFirebaseAnalytics.logEvent("vpn_connection_initiated", bundle);
        Intent it = new Intent(this, GrantPermissionsActivity.class);
        it.putExtra(getPackageName() + ".UUID", profile.getUUID().toString());
        it.setAction(Intent.ACTION_MAIN);
        startActivity(it);
    }

    /**
     * Starts the V2Ray service only when MAIN holds a non-empty selected-server key; otherwise it
     * only logs. The start time is saved first.
     */
    private void startv2Ray() {

        if (mainStorage.decodeString(MmkvManager.KEY_SELECTED_SERVER) != null && !mainStorage.decodeString(MmkvManager.KEY_SELECTED_SERVER).equals("")) {
            Log.wtf(TAG, "startv2Ray IF");

            userDefaults.setInitConnectionInMillis(System.currentTimeMillis());
            userDefaults.save();
            V2RayServiceManager.INSTANCE.startV2Ray(this);
        } else Log.wtf(TAG, "startv2Ray Else");
    }

    /**
     * Enables the speed preference in SETTING, then starts the legacy migration in the background.
     */
    public void initV2Ray() {
        settingsStorage.encode("pref_speed_enabled", true);
        migrateLegacy();
    }

    /**
     * migrateLegacyConfig is called twice on a worker thread: once for the null check and once for
     * the boolean that is used. A true result reloads the server list from a second thread.
     */
    private void migrateLegacy() {

        (new Thread(() -> {
            AngConfigManager configManager = AngConfigManager.INSTANCE;
            if (configManager.migrateLegacyConfig(this) != null) {
                boolean res = configManager.migrateLegacyConfig(this);
                (new Thread(() -> {
                    if (res) {
                        connectViewModel.reloadServerList();
                    }
                })).start();
            }
        })).start();
    }

    /**
     * Starts the OpenConnect credential request. An Auto route prefix is first replaced by the
     * first server, then the stored prefix is passed to getServerInfo.
     */
    public void connectVPNServer(Boolean isStandard) {
        binding.animationViewConnect.setVisibility(View.VISIBLE);
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());

        if (userDefaults.getRoutePrefix().equalsIgnoreCase("Auto")) {
            selectDefaultServer();
        }

        String routePrefix = userDefaults.getRoutePrefix();

        getServerInfo(routePrefix, routePrefix, isStandard);
    }

    /**
     * Shows the native banner only when the flag allows it; a failure is printed and the screen
     * continues without it.
     */
    private void setupAdView() {

        try {

            UserDefaults defaults = new UserDefaults(getApplicationContext());
            if (defaults.getDisplayMainScreenBannerAdd()) {
                AdsManager adsManager = AdsManager.getInstance();
                adsManager.showNativeAd(binding.flNativeAd,binding.flNativeAd,getLayoutInflater(),R.layout.ad_with_media);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preloads the connect interstitial when the ad request and unit ID exist, no connect ad is
     * held and connect ads are enabled. Both callbacks log load_connect_ad with the load time in
     * milliseconds; a failure leaves connectAd null, so a later call tries again.
     */
    private void loadFullScreenAdsForConnect() {
        Log.wtf("-this onConnect ad", "loadFullScreenAdsForConnect");
        if (Application.getInstance().adRequest != null
                && Application.getInstance().onConnectAndroidInterstitialAdID != null
                && connectAd == null
                && userDefaults.getDisplayFullScreenAdOnConnect()) {
            connectAdLoadTime = System.currentTimeMillis();
            InterstitialAd.load(FreeConnectActivity.this, Application.getInstance().onConnectAndroidInterstitialAdID, Application.getInstance().adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    connectAd = null;
                    long loadMillis = System.currentTimeMillis() - connectAdLoadTime;
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "FreeConnectActivity");
                    bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                    bundle.putLong("currentTimeMillis", loadMillis);
                    bundle.putBoolean("status", false);
                    bundle.putString("error", "Error :" + loadAdError.getMessage());
                    bundle.putString("sessionId", Application.getInstance().sessionId);
                    bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                    mFirebaseAnalytics.logEvent("load_connect_ad", bundle);
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    connectAd = interstitialAd;
                    long loadMillis = System.currentTimeMillis() - connectAdLoadTime;
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "FreeConnectActivity");
                    bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                    bundle.putLong("currentTimeMillis", loadMillis);
                    bundle.putBoolean("status", true);
                    bundle.putString("error", "");
                    bundle.putString("sessionId", Application.getInstance().sessionId);
                    bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                    mFirebaseAnalytics.logEvent("load_connect_ad", bundle);
                }
            });
        }
    }

    /**
     * Preloads the disconnect interstitial once per cycle. Loading is set before the request;
     * success sets loaded and keeps the ad, failure clears all three so the next connected redraw
     * retries. A load started at 5000 and finished at 5800 logs 800 ms.
     */
    private void loadFullScreenAdsForDisconnect() {
        Log.wtf("-thisOnDisconnect", "loadFullScreenAdsForDisconnect");
        if (Application.getInstance().adRequest != null
                && Application.getInstance().onDisconnectAndroidInterstitialAdID != null
                && disconnectAd == null
                && userDefaults.getDisplayFullScreenAddOnDisconnect()
                && userDefaults.getDisplayFullScreenAdd()
                && !disconnectAdLoading
                && !disconnectAdLoaded) {
            Log.wtf("-thisOnDisconnect", "loadFullScreenAdsForDisconnect loading");
            disconnectAdLoading = true;
            disconnectAdLoadTime = System.currentTimeMillis();
            InterstitialAd.load(FreeConnectActivity.this, Application.getInstance().onDisconnectAndroidInterstitialAdID, Application.getInstance().adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    Log.wtf("-thisOnDisconnect", loadAdError.getMessage());
                    disconnectAd = null;
                    disconnectAdLoaded = false;
                    disconnectAdLoading = false;
                    long loadMillis = System.currentTimeMillis() - disconnectAdLoadTime;
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "FreeConnectActivity");
                    bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                    bundle.putLong("currentTimeMillis", loadMillis);
                    bundle.putBoolean("status", false);
                    bundle.putString("error", "Error :" + loadAdError.getMessage());
                    bundle.putString("sessionId", Application.getInstance().sessionId);
                    bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                    mFirebaseAnalytics.logEvent("load_disconnect_ad", bundle);
                }

                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    disconnectAd = interstitialAd;
                    disconnectAdLoaded = true;
                    disconnectAdLoading = false;
                    Log.wtf("-thisOnDisconnect", "onAdLoaded");
                    long loadMillis = System.currentTimeMillis() - disconnectAdLoadTime;
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "FreeConnectActivity");
                    bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                    bundle.putLong("currentTimeMillis", loadMillis);
                    bundle.putBoolean("status", true);
                    bundle.putString("error", "");
                    bundle.putString("sessionId", Application.getInstance().sessionId);
                    bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                    mFirebaseAnalytics.logEvent("load_disconnect_ad", bundle);
                }
            });
        }
    }


    /**
     * Shown instead of the split-tunneling screen while connected; the only way out is the OK
     * button.
     */
    private void showSplitConnectDialog() {
        Log.wtf("-thiss", "1897 showSplitConnectDialog ");
        UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        final Dialog dialog = new Dialog(FreeConnectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_authenticate_layout);

        TextView textView = dialog.findViewById(R.id.tvMain);
        textView.setText("Please disconnect the VPN to change the setting.");

        AppCompatButton button = dialog.findViewById(R.id.ok_btn);
        button.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }


    /**
     * Shows the disconnect interstitial. If none is loaded, it loads one and shows it from
     * onAdLoaded; if one is held, it attaches callbacks and shows it. Every callback drops the ad
     * and clears disconnectAdLoaded, so the next disconnect needs a new ad. The final hideLoading
     * runs for the disabled branch and after an exception with a held ad, since the other paths
     * return early.
     */
    private void showFullscreenAdsOnDisconnect() {
        Log.wtf("-thisOnDisconnect", "1006 showFullscreenAdsOnDisconnect called ");
        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // All four conditions must hold; otherwise nothing is loaded or shown and only the
        // OuterElse failure is logged.
        if (Application.getInstance().onDisconnectAndroidInterstitialAdID != null
                && Application.getInstance().adRequest != null
                && userDefaults.getDisplayFullScreenAdd()
                && userDefaults.getDisplayFullScreenAddOnDisconnect()
        ) {
            Log.wtf("-thisOnDisconnect", "1013 showFullscreenAdsOnDisconnect called ");
            // disconnectAdLoaded, not disconnectAd, picks the branch, so a set flag with no ad
            // reaches the Ad not ready log below.
            if (!disconnectAdLoaded) {
                Log.wtf("-thisOnDisconnect", "1057 showFullscreenAdsOnDisconnect called ");
                InterstitialAd.load(FreeConnectActivity.this,
                        Application.getInstance().onDisconnectAndroidInterstitialAdID,
                        Application.getInstance().adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.wtf("-this onDisconnect ad", loadAdError.getMessage());
                        disconnectAd = null;
                        disconnectAdLoaded = false;
                        Bundle bundle = new Bundle();
                        bundle.putString("screen_name", "FreeConnectActivity");
                        bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                        bundle.putBoolean("status", false);
                        bundle.putString("error", "Failed to load");
                        bundle.putString("sessionId", Application.getInstance().sessionId);
                        bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                        mFirebaseAnalytics.logEvent("show_disconnect_ad", bundle);

                        hideLoading();
                    }

                    @Override
                    public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                        disconnectAd = interstitialAd;
                        disconnectAdLoaded = true;
                        Log.wtf("-thisOnDisconnect", "onAdLoaded");
                        try {
                            disconnectAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    Log.wtf("-thisOnDisconnect", "Closed");
                                    disconnectAd = null;
                                    disconnectAdLoaded = false;
                                    hideLoading();

                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    Log.wtf("-thisOnDisconnect", "Failed : " + adError);
                                    disconnectAd = null;
                                    disconnectAdLoaded = false;
                                    hideLoading();
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Dropping the ad as soon as it appears keeps a later
                                    // disconnect from showing it again, and clearing
                                    // showDisConnectAd lets the OpenConnect disconnected state
                                    // redraw without the 3000 ms hold.
                                    showDisConnectAd = false;
                                    disconnectAd = null;
                                    disconnectAdLoaded = false;
                                    Log.wtf("-thisOnDisconnect", "Opened");
                                    hideLoading();
                                }
                            });

                            if (disconnectAd != null) {
                                disconnectAd.show(FreeConnectActivity.this);
                            } else {
                                Log.wtf("-thisOnDisconnect", "The interstitial ad wasn't ready yet.");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.wtf("-thisOnDisconnect", "The interstitial exception : " + e.getMessage());
                            Bundle bundle = new Bundle();
                            bundle.putString("screen_name", "FreeConnectActivity");
                            bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                            bundle.putBoolean("status", false);
                            bundle.putString("error", "loading Exception : " + e.getMessage());
                            bundle.putString("sessionId", Application.getInstance().sessionId);
                            bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                            mFirebaseAnalytics.logEvent("show_disconnect_ad", bundle);
                            disconnectAdLoaded = false;
                            hideLoading();
                        }
                    }
                });
                return;
            } else {
                Log.wtf("-thisOnDisconnect", "1019 showFullscreenAdsOnDisconnect called ");
                try {

                    disconnectAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            Log.wtf("-thisOnDisconnect", "Closed");
                            disconnectAd = null;
                            disconnectAdLoaded = false;
                            hideLoading();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Log.wtf("-thisOnDisconnect", "Failed : " + adError);
                            Bundle bundle = new Bundle();
                            bundle.putString("screen_name", "FreeConnectActivity");
                            bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                            bundle.putBoolean("status", false);
                            bundle.putString("error", "Failed to show");
                            bundle.putString("sessionId", Application.getInstance().sessionId);
                            bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                            mFirebaseAnalytics.logEvent("show_disconnect_ad", bundle);
                            disconnectAd = null;
                            disconnectAdLoaded = false;
                            hideLoading();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            disconnectAd = null;
                            disconnectAdLoaded = false;
                            showDisConnectAd = false;
                            Log.wtf("-thisOnDisconnect", "Opened");
                            Bundle bundle = new Bundle();
                            bundle.putString("screen_name", "FreeConnectActivity");
                            bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                            bundle.putBoolean("status", true);
                            bundle.putString("error", "");
                            bundle.putString("sessionId", Application.getInstance().sessionId);
                            bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                            mFirebaseAnalytics.logEvent("show_disconnect_ad", bundle);
                            hideLoading();
                        }
                    });
                    if (disconnectAd != null) {
                        disconnectAd.show(FreeConnectActivity.this);
                        hideLoading();
                    } else {
                        Log.wtf("-thisOnDisconnect", "The interstitial ad wasn't ready yet.");
                        Bundle bundle = new Bundle();
                        bundle.putString("screen_name", "FreeConnectActivity");
                        bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                        bundle.putBoolean("status", false);
                        bundle.putString("error", "Ad not ready");
                        bundle.putString("sessionId", Application.getInstance().sessionId);
                        bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                        hideLoading();
                        mFirebaseAnalytics.logEvent("show_disconnect_ad", bundle);
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("screen_name", "FreeConnectActivity");
                    bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
                    bundle.putBoolean("status", false);
                    bundle.putString("error", "Exception : " + e.getMessage());
                    bundle.putString("sessionId", Application.getInstance().sessionId);
                    bundle.putString("userId", userDefaults.getFirebaseAuthUId());
                    mFirebaseAnalytics.logEvent("show_disconnect_ad", bundle);
                    disconnectAdLoaded = false;
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "FreeConnectActivity");
            bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
            bundle.putBoolean("status", false);
            bundle.putString("error", "OuterElse");
            bundle.putString("sessionId", Application.getInstance().sessionId);
            bundle.putString("userId", userDefaults.getFirebaseAuthUId());
            mFirebaseAnalytics.logEvent("show_disconnect_ad", bundle);
        }
        hideLoading();
    }

    /**
     * Shows the connect interstitial on some calls and opens ConnectedActivity on every path. The
     * ad comes on the first call and every fourth after: 0 shows and sets 1; 1, 2 and 3 skip and
     * count up to 4, the third skip reinitialising AdsManager; 4 shows and resets to 1. With ads
     * disabled, every call skips, counts up and reinitialises once the count passes 2.
     */
    private void showFullscreenAdsOnConnectVPN() {
        Log.wtf("-this onConnect ad", "onConnectTapCount : " + onConnectTapCount);
        final UserDefaults userDefaults = new UserDefaults(getApplicationContext());
        // All four ad conditions and the counter must agree for the ad; failing any of them leads
        // to the skip branch.
        if ((Application.getInstance().onConnectAndroidInterstitialAdID != null
                && Application.getInstance().adRequest != null
                && userDefaults.getDisplayFullScreenAdd()
                && userDefaults.getDisplayFullScreenAdOnConnect())
                && (onConnectTapCount == 0 || onConnectTapCount > 3)) {

            onConnectTapCount = 1;
            AdsManager adsManager = AdsManager.getInstance();

            adsManager.showInterstitial(FreeConnectActivity.this, new OpenAdCallback() {
                @Override
                public void onShow() {
                }

                @Override
                public void onDismiss() {
                    // Dismissed or failed, the user gets a Please Wait loader and
                    // ConnectedActivity opens 1000 ms later; the loader is not shown once the
                    // activity is finishing.
                    hideLoading();
                    if (!FreeConnectActivity.this.isFinishing()) showLoading("Please Wait");
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        Intent intent = new Intent(FreeConnectActivity.this, ConnectedActivity.class);
                        startActivity(intent);
                    }, 1000);
                }

                @Override
                public void onFailed() {
                    hideLoading();
                    if (!FreeConnectActivity.this.isFinishing()) showLoading("Please Wait");
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        Intent intent = new Intent(FreeConnectActivity.this, ConnectedActivity.class);
                        startActivity(intent);
                    }, 1000);
                }
            });
        } else {
            // Reinitialising AdsManager once the count passes 2 comes one call before the count
            // exceeds 3 and the ad is tried again.
            if (onConnectTapCount > 2)
                AdsManager.getInstance().initialize(FreeConnectActivity.this);
            onConnectTapCount = onConnectTapCount + 1;
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", "FreeConnectActivity");
            bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
            bundle.putBoolean("status", false);
            bundle.putString("error", "OuterElse/TapCounts : " + onConnectTapCount);
            bundle.putString("sessionId", Application.getInstance().sessionId);
            bundle.putString("userId", userDefaults.getFirebaseAuthUId());
            mFirebaseAnalytics.logEvent("show_connect_ad", bundle);
            hideLoading();
            if (!FreeConnectActivity.this.isFinishing()) showLoading("Please Wait");
            // Every skip still shows Please Wait and opens ConnectedActivity after 1000 ms, the
            // same as the ad paths.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                Intent intent = new Intent(FreeConnectActivity.this, ConnectedActivity.class);
                startActivity(intent);
            }, 1000);
        }
    }

    /**
     * Opens the store URL from resources; unlike UpdateClicked, no exception is caught here.
     */
    public void ratingRateClicked(View view) {

        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(R.string.playstore_url))));
    }

}
