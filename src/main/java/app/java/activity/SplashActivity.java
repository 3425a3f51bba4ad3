/*
 * Drives the launch screen of a VPN client: it chooses an API base URL, makes sure a Firebase user
 * exists, checks whether a VPN tunnel is already up, and otherwise calls the backend "init" action
 * and copies its JSON reply into UserDefaults before moving on. Control runs from onStart to
 * signInAnonymously or getBaseURL, then setConnector, which either opens the connected page or
 * calls getDetailFromInitAPI. The reply to that call comes back through the GetInitViewModel
 * observer attached in onCreate. A failed init clears the base URL and re-enters getBaseURL, which
 * uses the shared initAttempts counter to step from the built-in proxy to a Firestore lookup and
 * finally to a retry button. A good reply leads to an open-app ad sequence for non-premium users
 * or straight navigation for premium ones, after which this activity finishes.
 */
package app.java.activity;

import android.app.Dialog;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.java.Application;
import app.java.admob.OpenAdCallback;
import app.java.admob.OpenAdManager;
import app.java.ang.api.repository.AppRepository;
import app.java.ang.viewmodel.SplashViewModel;
import app.java.ang.viewmodel.ViewModelProviderFactory;
import app.java.model.CommonRequestModel;
import app.java.networks.ApiResponse;
import app.java.networks.Status;
import app.java.requestHandler.ApiUtils;
import app.java.service.OpenVpnService;
import app.java.viewModels.GetInitViewModel;
import app.java.vpn.R;
import app.java.vpn.databinding.ActivitySplashBinding;
import app.openconnect.core.VPNConnector;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.util.Calendar;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    /**
     * Delay for the posted navigation in openNextScreen. getBaseURL sets it to 8000, 5000 or 3000
     * by attempt number, but openNextScreen sets it to 0 just before posting, so navigation runs
     * on the next main-loop pass.
     */
    int delayMillis = 8000;
    private View view;
    /**
     * Created only in the openconnect branch of setConnector and null otherwise; onPause relies on
     * that null to tell whether there is a service binding to release.
     */
    private VPNConnector mConn;
    UserDefaults defaults;
    private FirebaseAuth mAuth;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Dialog dialogError;
    private ActivitySplashBinding binding;
    /**
     * Value of the launch intent's "extra_key" string extra, captured in onCreate when the intent
     * carries extras.
     */
    private String link;
    GetInitViewModel getInitViewModel;
    SplashViewModel splashViewModel;
    /**
     * Number of init requests sent so far, raised in getDetailFromInitAPI before each request.
     * getBaseURL reads it to pick the next base-URL source, and onStart returns early once it is
     * above 0 so a later start, for example after an ad activity closes, does not begin a second
     * flow.
     */
    int initAttempts = 0;
    FirebaseDatabase database;
    DatabaseReference urlsReference;
    FirebaseFirestore firestore;
    /**
     * Stays true until the first open-app ad reports onShow; loadOpenAppAd's onFailed reads it so
     * a failure reported after an ad was shown does not start the second wait.
     */
    boolean adNotShown = true;
    /**
     * Prepares state in the order later steps need: UserDefaults and Firebase handles first, then
     * the view models so the init observer exists before any request, then the version and
     * hourly-proxy checks that may change the stored base URL before onStart reads it. No init
     * request starts here; that begins in onStart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivitySplashBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);
        Window window = this.getWindow();
        defaults = new UserDefaults(getApplicationContext());
        mAuth = FirebaseAuth.getInstance();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Every analytics event in this class carries the current time in milliseconds under the
        // same currentTimeMillis key.
        long currentTimeMillis = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putLong("currentTimeMillis", currentTimeMillis);
        mFirebaseAnalytics.logEvent("splash_started", bundle);
        database = FirebaseDatabase.getInstance();
        urlsReference = database.getReference("Urls");
        firestore = FirebaseFirestore.getInstance();
        setupViewModels();
        final int sdk = Build.VERSION.SDK_INT;

        /*
         * Get App Version Start
         * */
            try {
                // Reads this app's own package info; versionCode is the integer build number
                // compared below with the one saved in UserDefaults.
                PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
                int verCode = pInfo.versionCode;

                long code = defaults.getVersionCode();
                // When the installed build differs from the saved one, the saved base URL and
                // proxy list are cleared and the new code saved, so getBaseURL starts from its
                // fallback steps instead of reusing values stored by another build. A
                // NameNotFoundException is only logged and leaves the stored values as they are.
                if(verCode!=code){
                    defaults.setBase_url("");
                    defaults.setProxyArray("");
                    defaults.setVersionCode(verCode);
                    defaults.save();
                }
                Log.wtf("-this","121 Version code  : "+verCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.wtf("-this","121 Version code Exception  : "+e.getMessage());
            }

            /*
             * Get App Version End
             * */
            Calendar calendar = Calendar.getInstance();
            // Picks an hourly proxy: the hour of day, 0 to 23, indexes the proxy list read through
            // the Application's UserDefaults, and the result is written to this activity's own
            // instance. With a 24-entry list at 14:xx the entry at index 14 becomes the base URL;
            // with a 10-entry list at 14:xx the size check fails and the base URL stays as it was,
            // so the index never goes out of range.
            int currentHourIn24Format =  calendar.get(Calendar.HOUR_OF_DAY);
            Log.wtf("-this","132 currentHourIn24Format  : "+currentHourIn24Format);
            if (Application.getInstance().defaults.getProxyArrayList().size() > 0 && Application.getInstance().defaults.getProxyArrayList().size() > currentHourIn24Format){
                defaults.setBase_url(Application.getInstance().defaults.getProxyArrayList().get(currentHourIn24Format));
                defaults.save();
            }
            // Both null checks cover a launch with no intent extras, in which case link stays
            // null.
            if (getIntent()!=null){
                if (getIntent().getExtras()!=null){
                    Bundle b = getIntent().getExtras();
                    link = b.getString("extra_key");
                    b.clear();
                }
            }

        // Replaces the translucent status bar with a solid colour; the window must draw system bar
        // backgrounds and must not be translucent for setStatusBarColor to show, and both calls
        // exist only from Lollipop on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        if (sdk >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        // The retry button skips getBaseURL's attempt steps and goes straight to the Firestore
        // lookup for a new base URL and request key, showing the progress bar again while that
        // runs.
        this.binding.tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                binding.pbar.setVisibility(View.VISIBLE);
                binding.tvRetry.setVisibility(View.GONE);

                getBaseURLFromFirebase();
            }
        });
        if (sdk < Build.VERSION_CODES.LOLLIPOP) {
            //update the security provider
            Application.getInstance().updateAndroidSecurityProvider(this);
        }

        // On a first run a numeric device ID is built by joining, as text, a random 0 to 30, the
        // current millisecond count and a random 40 to 70, then parsing the result. With 7, a
        // 13-digit millisecond count M and 52 the text is "7" + M + "52", 16 digits, well within
        // the long range; a leading 0 simply drops out when parsed. The install time is stored in
        // seconds. The first-time flag itself is cleared later, in onStart or setConnector.
        if (defaults.isFirstTime()) {
            long nw = System.currentTimeMillis();
            long unixTime = nw / 1000L;
            Random rand = new Random();
            String combine = ""+rand.nextInt(31)+nw+(new Random().nextInt(31)+40);
            Long firebaseDeviceID = Long.valueOf(combine);
            defaults.setFirebaseDeviceID(firebaseDeviceID);
            defaults.setInstallUnixTime(unixTime);
            defaults.save();
        }

        // The on-screen version label uses the same getAppVersion string that getDetailFromInitAPI
        // later sends as both appVersion and versionCode.
        ApiUtils apiUtils = new ApiUtils();
        String vCode = apiUtils.getAppVersion(this);
        String myVersion = "Version : " + vCode;

        binding.tvVersion.setText(myVersion);
        getFirebaseToken();
    }
    /**
     * Fetches the messaging token and stores it only when no token is saved yet, so this method
     * never replaces an existing stored token; a failed task returns without touching the stored
     * value.
     */
    private void getFirebaseToken(){
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                String token = task.getResult();
                if (StringChecker.isEmpty(defaults.getFirebaseToken())){
                    defaults.setFirebaseToken(token);
                }
            }
        });
    }
    /**
     * Releases the VPN service binding made in setConnector's openconnect branch, closing any
     * dialog the connector shows before unbinding.
     */
    @Override protected void onPause() {
        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
        }
        super.onPause();
    }

    /**
     * Runs on every start until the first init request is sent; a later start, such as after a
     * shown open-app ad, leaves the flow where it is. Without a Firebase user, anonymous sign-in
     * runs first and calls getBaseURL only on success. With a user, getBaseURL runs at once and the
     * uid is stored.
     */
    @Override public void onStart() {
        super.onStart();
        if (initAttempts > 0) return;
        // Check if user is signed in (non-null).
        FirebaseUser currentUser = mAuth.getCurrentUser();
        if (currentUser == null){
            Log.wtf("-this", "Null User" );

            signInAnonymously();
        }else {
            // getBaseURL starts before the uid is written; the uid does not take part in choosing
            // the URL.
            getBaseURL();
            if(!StringChecker.isEmpty(currentUser.getUid())){
                defaults.setFirebaseAuthUId(currentUser.getUid());
                defaults.save();
                // A returning user's first-time flag is cleared here as well as in setConnector,
                // so it is false once the URL step has begun on either path.
                if (defaults.isFirstTime()) {
                    defaults.setFirstTime(false);
                    defaults.save();
                }
            }
        }



        // A second token request made only to log a failure; storing the token is left to
        // getFirebaseToken.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.wtf("-fcm", "FCM registration token failed", task.getException());
                }
            }
        });

    }

    /**
     * Leaves the splash for the premium screen when the stored plan value is 3, otherwise for
     * PostSplashActivity, and finishes this activity in the same posted step. Called from the init
     * observer for premium users and from the ad callbacks for everyone else.
     */
    void openNextScreen(){
        int isFreeOrTrialOrPremium = defaults.getIsFreeOrTrialOrPremium();


        // Set to 0 so the posted navigation runs on the next main-loop pass, whatever value
        // getBaseURL last stored here.
        delayMillis = 0;

        Intent intent;
        if (isFreeOrTrialOrPremium==3){
            intent = new Intent(this, PremiumConnectActivity.class);
        }else {
            intent = new Intent(this, PostSplashActivity.class);
        }
        // A TaskStackBuilder holding one intent starts just that activity; finish() follows in the
        // same runnable so the splash is gone once the next screen starts.
        final TaskStackBuilder builder = TaskStackBuilder.create(getApplicationContext());
        builder.addNextIntent(intent);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                binding.pbar.setVisibility(View.INVISIBLE);
                builder.startActivities();
                finish();

            }
        }, delayMillis);
    }

    /**
     * Creates both view models against this activity. The init observer is attached at once so any
     * reply to getDetailFromInitAPI has a listener; SplashViewModel is built through the factory
     * with a new AppRepository and starts listening for broadcasts, which setConnector stops once
     * isRunning reports true.
     */
    public void setupViewModels() {
        getInitViewModel = new ViewModelProvider(this).get(GetInitViewModel.class);
        getInitObserveViewModel(getInitViewModel);


        AppRepository appRepository = new AppRepository();
        ViewModelProviderFactory providersFactory = new ViewModelProviderFactory
                (getApplication(), appRepository);
        splashViewModel = new ViewModelProvider
                (this, providersFactory).get(SplashViewModel.class);
        splashViewModel.startListenBroadcast();
    }
    /**
     * Handles every init reply. HTTP 200 with a body is parsed into UserDefaults and leads onward;
     * a non-200 code, a read or JSON error, an ERROR status or a null response each log
     * init_response with success false, then queue emptyBaseURL and getBaseURL, which moves one
     * step along the attempt sequence because initAttempts was already raised for this request.
     */
    private void getInitObserveViewModel(GetInitViewModel getInitViewModel) {
        String TAG = "-this";
        getInitViewModel.getResponse().observe(this, new Observer<ApiResponse>() {
            @Override
            public void onChanged(ApiResponse apiResponse) {
                if (apiResponse != null) {
                    // Only SUCCESS and ERROR are handled; any other status leaves the screen as it
                    // is.
                    switch (apiResponse.status) {
                        case SUCCESS:
                            // apiResponse.data is cast to a Retrofit Response; a non-200 code
                            // counts as a failure even though the call itself completed.
                            Log.wtf(TAG,"Get Init Response Code : " + ((Response<ResponseBody>) apiResponse.data).code());
                            if (((Response<ResponseBody>) apiResponse.data).code() != 200){

                                long currentTimeMillis = System.currentTimeMillis();
                                Bundle bundle = new Bundle();
                                bundle.putLong("currentTimeMillis", currentTimeMillis);
                                bundle.putString("init_url", defaults.getBase_url());
                                bundle.putBoolean("success", false);
                                bundle.putString("error", "Json parsing error");
                                bundle.putFloat("proxy_list_size", 0f);
                                mFirebaseAnalytics.logEvent("init_response", bundle);

                                // Queued on the main looper so the reset and the next attempt run
                                // after this onChanged call returns. emptyBaseURL clears the
                                // failing URL so getBaseURL chooses a new source rather than
                                // reusing it.
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyBaseURL();
                                        getBaseURL();
                                    }
                                });
                                // Returns so the body of a non-200 reply is never parsed.
                                return;
                            }
                            try {
                                Response<ResponseBody> responseBodyResponse = (Response<ResponseBody>) apiResponse.data;
                                // A 200 reply with a null body goes no further: no stored value
                                // changes, no retry is queued and no navigation happens.
                                if (responseBodyResponse.body()!=null) {
                                    // string() reads the whole response stream and may throw
                                    // IOException, caught below together with JSON errors; the raw
                                    // body is logged only for the development flavour.
                                    String output = responseBodyResponse.body().string();
                                    String flv = getString(R.string.flavour);

                                    if (flv.equalsIgnoreCase("development")){
                                        Log.wtf(TAG,"Get init response body: "+output);
                                    }

                                    // The body must be a JSON object; malformed text or a
                                    // top-level array throws JSONException and sends the reply to
                                    // the failure path.
                                    JSONObject object = new JSONObject(output);

                                    // Set before any field is read, so it is false even when
                                    // parsing stops with an exception further down.
                                    defaults.setIsFullScreenFirstTimeShouldShow(false);


                                    // The brand status ID stored here is sent back in every later
                                    // init request by getDetailFromInitAPI.
                                    if (object.has("intPkBrandsStatusID")) {
                                        int intPkBrandsStatusID = object.getInt("intPkBrandsStatusID");
                                        defaults.setIntPkBrandsStatusID(intPkBrandsStatusID);
                                    }

                                    // Compares the new pool list with the saved check copy as JSON
                                    // text, ignoring case. If a copy exists and differs, the saved
                                    // removal position and the removal flag are cleared; if it
                                    // matches, the flag is set true; an empty saved copy changes
                                    // neither. getJSONArray throws when initPoolsArray is missing,
                                    // which sends the whole reply to the failure path.
                                    if (!defaults.getServerListForCheck().isEmpty()){
                                        if (!defaults.getServerListForCheck().equalsIgnoreCase(object.getJSONArray("initPoolsArray").toString())){
                                            defaults.setSelectedServerPositionForRemove(null);
                                            defaults.setRemovalOfServer(false);
                                        }
                                    }
                                    if (!defaults.getServerListForCheck().isEmpty()){
                                        if (defaults.getServerListForCheck().equalsIgnoreCase(object.getJSONArray("initPoolsArray").toString())){
                                            defaults.setRemovalOfServer(true);
                                        }
                                    }
                                    // The new pool list is stored whatever the comparison above
                                    // found.
                                    defaults.setServerList(object.getJSONArray("initPoolsArray").toString());

                                    // Most keys from here on are optional: a missing key leaves
                                    // the value stored by an earlier run in place. The SKU and the
                                    // keep-alive delay are the exceptions, since both always
                                    // receive a value.
                                    if (object.has("userObj")) {
                                        String userObj = object.getString("userObj");
                                        defaults.setUserObj(userObj);
                                    }
                                    if (object.has("expiryDate")) {
                                        String expiryDate = object.getString("expiryDate");
                                        defaults.setExpiryDate(expiryDate);
                                    }
                                    if (object.has("isEligibleForTrial")) {
                                        Boolean isEligibleForTrial = object.getBoolean("isEligibleForTrial");
                                        defaults.setEligibleForTrial(isEligibleForTrial);
                                    }
                                    if (object.has("displayMainScreenBannerAdd")) {
                                        Boolean displayMainScreenBannerAdd = object.getBoolean("displayMainScreenBannerAdd");
                                        defaults.setDisplayMainScreenBannerAdd(displayMainScreenBannerAdd);
                                    }
                                    if (object.has("displayFullScreenAddOnStartup")) {
                                        Boolean displayFullScreenAddOnStartup = object.getBoolean("displayFullScreenAddOnStartup");
                                        defaults.setDisplayFullScreenAddOnStartup(displayFullScreenAddOnStartup);
                                    }
                                    if (object.has("displayFullScreenAddOnDisconnect")) {
                                        Boolean displayFullScreenAddOnDisconnect = object.getBoolean("displayFullScreenAddOnDisconnect");
                                        defaults.setDisplayFullScreenAddOnDisconnect(displayFullScreenAddOnDisconnect);
                                    }
                                    if (object.has("startupFullScreenAdType")) {
                                        int startupFullScreenAdType = object.getInt("startupFullScreenAdType");
                                        defaults.setStartupFullScreenAdType(startupFullScreenAdType);
                                    }
                                    if (object.has("disconnectFullScreenAdType")) {
                                        int disconnectFullScreenAdType = object.getInt("disconnectFullScreenAdType");
                                        defaults.setDisconnectFullScreenAdType(disconnectFullScreenAdType);
                                    }
                                    // A product ID is kept only for plan value 3 with a
                                    // purchaseObj holding productID; each other case, including a
                                    // missing plan field, stores an empty SKU so a previous SKU
                                    // does not remain.
                                    if (object.has("isFreeOrTrialOrPremium")) {
                                        int isFreeOrTrialOrPremium = object.getInt("isFreeOrTrialOrPremium");
                                        defaults.setIsFreeOrTrialOrPremium(isFreeOrTrialOrPremium);
                                        if (isFreeOrTrialOrPremium==3 && object.has("purchaseObj")){
                                            JSONObject purchase = (JSONObject) object.get("purchaseObj");
                                            if (purchase.has("productID")){
                                                String productID = purchase.getString("productID");
                                                defaults.setSku(productID);
                                            }else {
                                                defaults.setSku("");
                                            }
                                        }else {
                                            defaults.setSku("");
                                        }
                                    }else {
                                        defaults.setSku("");
                                    }
                                    if (object.has("displayMenuScreenBannerAd")) {
                                        Boolean displayMenuScreenBannerAd = object.getBoolean("displayMenuScreenBannerAd");
                                        defaults.setDisplayMenuScreenBannerAd(displayMenuScreenBannerAd);
                                    }
                                    if (object.has("displayOnTapMyAccountInterstitialAd")) {
                                        Boolean displayOnTapMyAccountInterstitialAd = object.getBoolean("displayOnTapMyAccountInterstitialAd");
                                        defaults.setDisplayOnTapMyAccountInterstitialAd(displayOnTapMyAccountInterstitialAd);
                                    }
                                    if (object.has("displayOnTapFaqsInterstitialAd")) {
                                        Boolean displayOnTapFaqsInterstitialAd = object.getBoolean("displayOnTapFaqsInterstitialAd");
                                        defaults.setDisplayOnTapFaqsInterstitialAd(displayOnTapFaqsInterstitialAd);
                                    }
                                    if (object.has("displayOnTapSpeedtestInterstitialAd")) {
                                        Boolean displayOnTapSpeedtestInterstitialAd = object.getBoolean("displayOnTapSpeedtestInterstitialAd");
                                        defaults.setDisplayOnTapSpeedtestInterstitialAd(displayOnTapSpeedtestInterstitialAd);
                                    }
                                    if (object.has("displayOnTapShareWithFriendsInterstitialAd")) {
                                        Boolean displayOnTapShareWithFriendsInterstitialAd = object.getBoolean("displayOnTapShareWithFriendsInterstitialAd");
                                        defaults.setDisplayOnTapShareWithFriendsInterstitialAd(displayOnTapShareWithFriendsInterstitialAd);
                                    }
                                    if (object.has("displayOnTapSplitTunnelInterstitialAd")) {
                                        Boolean displayOnTapSplitTunnelInterstitialAd = object.getBoolean("displayOnTapSplitTunnelInterstitialAd");
                                        defaults.setDisplayOnTapSplitTunnelInterstitialAd(displayOnTapSplitTunnelInterstitialAd);
                                    }
                                    if (object.has("displayInfoScreenBannerAdd")) {
                                        Boolean displayInfoScreenBannerAdd = object.getBoolean("displayInfoScreenBannerAdd");
                                        defaults.setDisplayInfoScreenBannerAdd(displayInfoScreenBannerAdd);
                                    }
                                    if (object.has("displayBuyPremiumScreenBannerAdd")) {
                                        Boolean displayBuyPremiumScreenBannerAdd = object.getBoolean("displayBuyPremiumScreenBannerAdd");
                                        defaults.setDisplayBuyPremiumScreenBannerAdd(displayBuyPremiumScreenBannerAdd);
                                    }
                                    if (object.has("displayFullScreenAdd")) {
                                        Boolean displayFullScreenAdd = object.getBoolean("displayFullScreenAdd");
                                        defaults.setDisplayFullScreenAdd(displayFullScreenAdd);
                                    }
                                    if (object.has("disconnectVpnSessionOnIncompleteAdd")) {
                                        Boolean disconnectVpnSessionOnIncompleteAdd = object.getBoolean("disconnectVpnSessionOnIncompleteAdd");
                                        defaults.setDisconnectVpnSessionOnIncompleteAdd(disconnectVpnSessionOnIncompleteAdd);
                                    }
                                    if (object.has("intPkDeviceID")) {
                                        // The device ID arrives as a JSON int and is stored as its
                                        // decimal string, for example 4821 becomes "4821".
                                        String intPkDeviceID = ""+object.getInt("intPkDeviceID");
                                        defaults.setIntPkDeviceID(intPkDeviceID);
                                    }
                                    if (object.has("displayPinScreen")) {
                                        Boolean displayPinScreen = object.getBoolean("displayPinScreen");
                                        defaults.setDisplayPinScreen(displayPinScreen);
                                    }
                                    if (object.has("displayShareScreen")) {
                                        Boolean displayShareScreen = object.getBoolean("displayShareScreen");
                                        defaults.setDisplayShareScreen(displayShareScreen);
                                    }
                                    if (object.has("displaySpeedtestScreen")) {
                                        Boolean displaySpeedtestScreen = object.getBoolean("displaySpeedtestScreen");
                                        defaults.setDisplaySpeedtestScreen(displaySpeedtestScreen);
                                    }
                                    if (object.has("displayPinScreenBannerAd")) {
                                        Boolean displayPinScreenBannerAd = object.getBoolean("displayPinScreenBannerAd");
                                        defaults.setDisplayPinScreenBannerAd(displayPinScreenBannerAd);
                                    }
                                    if (object.has("displayShareScreenBannerAd")) {
                                        Boolean displayShareScreenBannerAd = object.getBoolean("displayShareScreenBannerAd");
                                        defaults.setDisplayShareScreenBannerAd(displayShareScreenBannerAd);
                                    }
                                    if (object.has("displaySpeedtestScreenBannerAd")) {
                                        Boolean displaySpeedtestScreenBannerAd = object.getBoolean("displaySpeedtestScreenBannerAd");
                                        defaults.setDisplaySpeedtestScreenBannerAd(displaySpeedtestScreenBannerAd);
                                    }
                                    if (object.has("tapDelayOfPinScreenButtonMillis")) {
                                        int tapDelayOfPinScreenButtonMillis = object.getInt("tapDelayOfPinScreenButtonMillis");
                                        defaults.setTapDelayOfPinScreenButtonMillis(tapDelayOfPinScreenButtonMillis);
                                    }
                                    if (object.has("tapDelayOfShareScreenButtonMillis")) {
                                        int tapDelayOfShareScreenButtonMillis = object.getInt("tapDelayOfShareScreenButtonMillis");
                                        defaults.setTapDelayOfShareScreenButtonMillis(tapDelayOfShareScreenButtonMillis);
                                    }
                                    if (object.has("tapDelayOfSpeedtestScreenButtonMillis")) {
                                        int tapDelayOfSpeedtestScreenButtonMillis = object.getInt("tapDelayOfSpeedtestScreenButtonMillis");
                                        defaults.setTapDelayOfSpeedtestScreenButtonMillis(tapDelayOfSpeedtestScreenButtonMillis);
                                    }
                                    if (object.has("speedTestScreenBrowserUrl")) {
                                        String speedTestScreenBrowserUrl = object.getString("speedTestScreenBrowserUrl");
                                        defaults.setSpeedTestScreenBrowserUrl(speedTestScreenBrowserUrl);
                                    }
                                    if (object.has("displayRewardAdScreen")) {
                                        Boolean displayRewardAdScreen = object.getBoolean("displayRewardAdScreen");
                                        defaults.setDisplayRewardAdScreen(displayRewardAdScreen);
                                    }
                                    if (object.has("enforceToCompleteRewardAd")) {
                                        Boolean enforceToCompleteRewardAd = object.getBoolean("enforceToCompleteRewardAd");
                                        defaults.setEnforceToCompleteRewardAd(enforceToCompleteRewardAd);
                                    }
                                    if (object.has("displayFullScreenAdOnCountrySelect")) {
                                        Boolean displayFullScreenAdOnCountrySelect = object.getBoolean("displayFullScreenAdOnCountrySelect");
                                        defaults.setDisplayFullScreenAdOnCountrySelect(displayFullScreenAdOnCountrySelect);
                                    }
                                    if (object.has("displayFullScreenAdOnConnect")) {
                                        Boolean displayFullScreenAdOnConnect = object.getBoolean("displayFullScreenAdOnConnect");
                                        defaults.setDisplayFullScreenAdOnConnect(displayFullScreenAdOnConnect);
                                    }
                                    if (object.has("displayOnReOpenInterstitialAd")) {
                                        Boolean displayOnReOpenInterstitialAd = object.getBoolean("displayOnReOpenInterstitialAd");
                                        defaults.setDisplayOnReOpenInterstitialAd(displayOnReOpenInterstitialAd);
                                    }
                                    if (object.has("connectFullScreenAdType")) {
                                        int connectFullScreenAdType = object.getInt("connectFullScreenAdType");
                                        defaults.setConnectFullScreenAdType(connectFullScreenAdType);
                                    }
                                    // Also read inside splitTunnelPolicy below; when both places
                                    // carry the key, the policy value is written later and is the
                                    // one kept.
                                    if (object.has("displaySplitTunnelButton")) {
                                        boolean displaySplitTunnelButton = object.getBoolean("displaySplitTunnelButton");
                                        defaults.setDisplaySplitTunnelButton(displaySplitTunnelButton);
                                    }
                                    if (object.has("displayFaqsScreenBannerAd")) {
                                        Boolean displayFaqsScreenBannerAd = object.getBoolean("displayFaqsScreenBannerAd");
                                        defaults.setDisplayFaqsScreenBannerAd(displayFaqsScreenBannerAd);
                                    }
                                    // Each policy key is optional; the three app lists are stored
                                    // as the text of their JSON arrays.
                                    if (object.has("splitTunnelPolicy")) {
                                        JSONObject splitTunnelPolicy = (JSONObject) object.get("splitTunnelPolicy");
                                        if (splitTunnelPolicy.has("allowToChangeSplitTunnelSettings")){
                                            boolean allowToChangeSplitTunnelSettings = splitTunnelPolicy.getBoolean("allowToChangeSplitTunnelSettings");
                                            defaults.setAllowToChangeSplitTunnelSettings(allowToChangeSplitTunnelSettings);
                                        }
                                        if (splitTunnelPolicy.has("enforceSplitTunnelPolicy")){
                                            boolean enforceSplitTunnelPolicy = splitTunnelPolicy.getBoolean("enforceSplitTunnelPolicy");
                                            defaults.setEnforceSplitTunnelPolicy(enforceSplitTunnelPolicy);
                                        }
                                        if (splitTunnelPolicy.has("allowAllAppsInSplitTunnelExcept")){
                                            JSONArray allowAllAppsInSplitTunnelExcept = splitTunnelPolicy.getJSONArray("allowAllAppsInSplitTunnelExcept");
                                            String s = allowAllAppsInSplitTunnelExcept.toString();
                                            defaults.setAllowAllAppsInSplitTunnelExcept(s);
                                        }
                                        if (splitTunnelPolicy.has("disallowAllAppsInSplitTunnelExcept")){
                                            JSONArray disallowAllAppsInSplitTunnelExcept = splitTunnelPolicy.getJSONArray("disallowAllAppsInSplitTunnelExcept");
                                            String s = disallowAllAppsInSplitTunnelExcept.toString();
                                            defaults.setDisallowAllAppsInSplitTunnelExcept(s);
                                        }
                                        if (splitTunnelPolicy.has("blackListedApps")){
                                            JSONArray blackListedApps = splitTunnelPolicy.getJSONArray("blackListedApps");
                                            String s = blackListedApps.toString();
                                            defaults.setBlackListedApps(s);
                                        }
                                        if (splitTunnelPolicy.has("displaySplitTunnelButton")){
                                            boolean displaySplitTunnelButton = splitTunnelPolicy.getBoolean("displaySplitTunnelButton");
                                            defaults.setDisplaySplitTunnelButton(displaySplitTunnelButton);
                                        }

                                        // The top-level keepAliveApiCallDelayMS handling below
                                        // always writes either its own value or 4500 after this,
                                        // so a value set here does not outlast this reply.
                                        if (splitTunnelPolicy.has("keepAliveApiCallDelayMS")){
                                            int keepAliveApiCallDelayMS = splitTunnelPolicy.getInt("keepAliveApiCallDelayMS");
                                            defaults.setKeepAliveApiCallDelayMS(keepAliveApiCallDelayMS);
                                        }
                                    }
                                    // A new proxy list replaces the stored one and, with the same
                                    // hour-of-day indexing as onCreate read through the
                                    // Application's UserDefaults, may replace the base URL at
                                    // once.
                                    if (object.has("proxyArray")) {
                                        JSONArray jsonArray = object.getJSONArray("proxyArray");
                                        String proxyMap = jsonArray.toString();
                                        defaults.setProxyArray(proxyMap);
                                        Calendar calendar = Calendar.getInstance();
                                        int currentHourIn24Format =  calendar.get(Calendar.HOUR_OF_DAY);
                                        if (Application.getInstance().defaults.getProxyArrayList().size() > 0 && Application.getInstance().defaults.getProxyArrayList().size() > currentHourIn24Format){
                                            defaults.setBase_url(Application.getInstance().defaults.getProxyArrayList().get(currentHourIn24Format));
                                        }
                                    }

                                    // A reply without a top-level delay stores 4500 ms as the
                                    // default.
                                    if (object.has("keepAliveApiCallDelayMS")){
                                        int keepAliveApiCallDelayMS = object.getInt("keepAliveApiCallDelayMS");
                                        defaults.setKeepAliveApiCallDelayMS(keepAliveApiCallDelayMS);
                                    }else {
                                        defaults.setKeepAliveApiCallDelayMS(4500);
                                    }
                                    if (object.has("userRequestSourceIPv4")) {
                                        String userRequestSourceIPv4 = object.getString("userRequestSourceIPv4");
                                        defaults.setUserRequestSourceIPv4(userRequestSourceIPv4);
                                    }
                                    if (object.has("useSsOnly")) {
                                        boolean useSsOnly = object.getBoolean("useSsOnly");
                                        defaults.setUseSsOnly(useSsOnly);
                                    }
                                    if (object.has("showUpdatePopupIfNewBuildAvailableAtPlayStore")) {
                                        boolean showUpdatePopupIfNewBuildAvailableAtPlayStore = object.getBoolean("showUpdatePopupIfNewBuildAvailableAtPlayStore");
                                        defaults.setShowUpdatePopupIfNewBuildAvailableAtPlayStore(showUpdatePopupIfNewBuildAvailableAtPlayStore);
                                    }
                                    if (object.has("enforceUserToUpdateLatestBuild")) {
                                        boolean enforceUserToUpdateLatestBuild = object.getBoolean("enforceUserToUpdateLatestBuild");
                                        defaults.setEnforceUserToUpdateLatestBuild(enforceUserToUpdateLatestBuild);
                                    }
                                    if (object.has("ispDomain")) {
                                        String ispDomain = object.getString("ispDomain");
                                        defaults.setIspDomain(ispDomain);
                                    }
                                    if (object.has("ASN")) {
                                        String asn = object.getString("ASN");
                                        defaults.setASN(asn);
                                    }
                                    if (object.has("countryName")) {
                                        String countryName = object.getString("countryName");
                                        defaults.setCountryName(countryName);
                                    }
                                    // A single save after all the setters; an exception thrown
                                    // earlier in parsing skips it.
                                    defaults.save();

                                    long currentTimeMillis = System.currentTimeMillis();
                                    Bundle bundle = new Bundle();
                                    bundle.putLong("currentTimeMillis", currentTimeMillis);
                                    bundle.putString("init_url", defaults.getBase_url());
                                    bundle.putBoolean("success", true);
                                    bundle.putString("error", "");
                                    // The success event reports the proxy list size read back
                                    // after saving, while the failure events report 0.
                                    bundle.putFloat("proxy_list_size", defaults.getProxyArrayList().size());
                                    mFirebaseAnalytics.logEvent("init_response", bundle);

                                    // Premium users, plan value 3, go straight on; all others
                                    // first go through the open-app ad sequence.
                                    if (defaults.getIsFreeOrTrialOrPremium()==3){


                                        openNextScreen();


                                    }else {
                                        loadOpenAppAd();
                                    }



                                }
                            } catch (IOException | JSONException e) {
                                // A read or JSON error is treated like any other failed init: the
                                // error text is logged to analytics, then the URL is reset and the
                                // next attempt queued.
                                e.printStackTrace();
                                Log.wtf(TAG,"650 Exception "+e.getMessage());

                                long currentTimeMillis = System.currentTimeMillis();
                                Bundle bundle = new Bundle();
                                bundle.putLong("currentTimeMillis", currentTimeMillis);
                                bundle.putString("init_url", defaults.getBase_url());
                                bundle.putBoolean("success", false);
                                bundle.putString("error", e.getMessage());
                                bundle.putFloat("proxy_list_size", 0f);
                                mFirebaseAnalytics.logEvent("init_response", bundle);

                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        emptyBaseURL();
                                        getBaseURL();
                                    }
                                });
                            }

                            break;
                        // An ERROR response carries a Throwable whose message goes into both the
                        // analytics event and the log.
                        case ERROR:
                            long currentTimeMillis = System.currentTimeMillis();
                            Bundle bundle = new Bundle();
                            bundle.putLong("currentTimeMillis", currentTimeMillis);
                            bundle.putString("init_url", defaults.getBase_url());
                            bundle.putBoolean("success", false);
                            bundle.putString("error", apiResponse.error.getMessage());
                            bundle.putFloat("proxy_list_size", 0f);
                            mFirebaseAnalytics.logEvent("init_response", bundle);


                            Log.wtf(TAG,"663 Get Init Response : " + apiResponse.error.getMessage());

                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    emptyBaseURL();
                                    getBaseURL();
                                }
                            });
                            break;
                    }
                }else {
                    // A null ApiResponse is handled like an ERROR, using a fixed error text in the
                    // event.
                    Log.wtf(TAG,"675 Exception " );
                    long currentTimeMillis = System.currentTimeMillis();
                    Bundle bundle = new Bundle();
                    bundle.putLong("currentTimeMillis", currentTimeMillis);
                    bundle.putString("init_url", defaults.getBase_url());
                    bundle.putBoolean("success", false);
                    bundle.putString("error", "Backend Error Null Response");
                    bundle.putFloat("proxy_list_size", 0f);
                    mFirebaseAnalytics.logEvent("init_response", bundle);

                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {

                            emptyBaseURL();
                            getBaseURL();
                        }
                    });
                }
            }
        });
    }
    /**
     * Clears the base URL and proxy list and shows the retry button in place of the progress bar.
     * Callers that follow it with getBaseURL rely on the empty URL to make getBaseURL choose a new
     * source by attempt count; called alone, it leaves the screen waiting for a tap on retry.
     */
    private void emptyBaseURL(){
        long currentTimeMillis = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putLong("currentTimeMillis", currentTimeMillis);
        mFirebaseAnalytics.logEvent("empty_base_url", bundle);
        defaults.setBase_url("");
        defaults.setProxyArray("");
        defaults.save();
        binding.pbar.setVisibility(View.GONE);
        binding.tvRetry.setVisibility(View.VISIBLE);
    }
    /**
     * Chooses where the next init goes. A stored base URL is used as is. With none, initAttempts
     * picks the source: at 0 the hard-coded proxy with delay 8000, at 1 or 2 the same proxy with
     * 5000, at 3 a Firestore lookup with 3000, above 3 emptyBaseURL, which stops and shows retry.
     * Starting with no URL, a run of failures therefore goes proxy, proxy, proxy, Firestore, then
     * retry.
     */
    private void getBaseURL() {
        Log.wtf("-thisRand","getBaseURL called: "+initAttempts);
        if (StringChecker.isEmpty(defaults.getBase_url())){
            if (initAttempts==0){
                delayMillis = 8000;
                defaults.setBase_url(defaults.getHardCodedProxy());
                // A fixed request key is stored together with the hard-coded proxy; the Firestore
                // path stores the key read from its document instead.
                defaults.setRequestKey("REQUEST_KEY_PLACEHOLDER");
                defaults.save();
            }else if (initAttempts<3){
                delayMillis = 5000;
                defaults.setBase_url(defaults.getHardCodedProxy());
                defaults.setRequestKey("REQUEST_KEY_PLACEHOLDER");
                defaults.save();
            }else if (initAttempts==3){
                delayMillis = 3000;
                getBaseURLFromFirebase();
                return;
            }else {
                emptyBaseURL();
                return;
            }
        }
        // Reached with a base URL in place; setConnector decides between the connected page and an
        // init request.
        setConnector();
    }
    /**
     * Reads base_url and requestKey from the document named by the flavour string in the
     * "vezcoreAPI" collection. On success, both are stored and the connection check runs again. A
     * failed read or a missing document logs analytics and shows the retry button again.
     */
    private void getBaseURLFromFirebase(){
        long currentTimeMillis = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putLong("currentTimeMillis", currentTimeMillis);
        mFirebaseAnalytics.logEvent("base_url_from_firebase_called", bundle);
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // The document ID is the build's flavour string, so each flavour reads its own base_url
        // and requestKey.
        DocumentReference nRef = db.collection("vezcoreAPI").document(getString(R.string.flavour));
        nRef.get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.wtf("-fire", "DocumentSnapshot base_url: " + document.getString("base_url"));
                                Log.wtf("-fire", "DocumentSnapshot requestKey received");
                                String firebaseUrl = document.getString("base_url");
                                String requestKey = document.getString("requestKey");
                                // A field absent from the document makes getString return null,
                                // and that null is what gets stored.
                                defaults.setRequestKey(requestKey);
                                defaults.setBase_url(firebaseUrl);
                                defaults.save();

                                long currentTimeMillis = System.currentTimeMillis();
                                Bundle bundle = new Bundle();
                                bundle.putLong("currentTimeMillis", currentTimeMillis);
                                bundle.putString("firebase_url", firebaseUrl);
                                bundle.putBoolean("success", true);
                                mFirebaseAnalytics.logEvent("firebase_response", bundle);

                                // The init that follows raises initAttempts again, and if it fails
                                // the observer sends control back through getBaseURL's attempt
                                // steps.
                                setConnector();
                            } else {
                                Log.wtf("-fire", "No such document");

                                long currentTimeMillis = System.currentTimeMillis();
                                Bundle bundle = new Bundle();
                                bundle.putLong("currentTimeMillis", currentTimeMillis);
                                bundle.putString("firebase_url", "");
                                bundle.putBoolean("success", false);
                                mFirebaseAnalytics.logEvent("firebase_response", bundle);
                                emptyBaseURL();
                            }
                        } else {
                            // A failed read and a missing document end the same way: emptyBaseURL
                            // shows the retry button and no further attempt starts on its own.
                            Log.wtf("-fire", "get failed with ", task.getException());

                            long currentTimeMillis = System.currentTimeMillis();
                            Bundle bundle = new Bundle();
                            bundle.putLong("currentTimeMillis", currentTimeMillis);
                            bundle.putString("firebase_url", "");
                            bundle.putBoolean("success", false);
                            mFirebaseAnalytics.logEvent("firebase_response", bundle);
                            emptyBaseURL();
                        }
                    }
                });
    }
    /**
     * Starts two independent Firestore reads, rate-popup settings and the fresh-user ad delay,
     * storing each when its document exists and only logging a missing document or failed read.
     * Without waiting for either, it then goes to the Firestore base-URL lookup when no URL is
     * stored, or to setConnector otherwise, so those settings may arrive after the init flow has
     * moved on.
     */
    private void getConfigs(){
        Log.wtf("-fire", "getConfigs called");
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference nRef = db.collection("configurations").document("rateUsConfigs");
        nRef.get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Long repeatInAppRatePopupDaysDelay = document.getLong("repeatInAppRatePopupDaysDelay");
                                Long showInAppRatePopupToFreshUserAfterDays = document.getLong("showInAppRatePopupToFreshUserAfterDays");
                                defaults.setPopupPeriod(repeatInAppRatePopupDaysDelay);
                                defaults.setInAppRatePopup(showInAppRatePopupToFreshUserAfterDays);
                                defaults.save();
                            } else {
                                Log.wtf("-fire", "No such document");
                            }
                        } else {
                            Log.wtf("-fire", "get failed with ", task.getException());
                        }
                    }
                });
        nRef = db.collection("configurations").document("globalAdsConfigs");
        nRef.get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Long days = document.getLong("maxDaysDelayForDisplayAdsForFreshUser");
                                Log.wtf("-fire", "DocumentSnapshot data 3: " + days);
                                defaults.setAdsAfterDays(days);
                                defaults.save();
                            } else {
                                Log.wtf("-fire", "No such document");
                            }
                        } else {
                            Log.wtf("-fire", "get failed with ", task.getException());
                        }
                    }
                });
        if (StringChecker.isEmpty(defaults.getBase_url())){
            getBaseURLFromFirebase();
        }else {
            setConnector();
        }

    }
    /**
     * Builds and sends the init request; the reply arrives through the observer attached in
     * getInitObserveViewModel. The request key is whichever one getBaseURL or the Firestore lookup
     * last stored.
     */
    private void getDetailFromInitAPI(){
        Log.wtf("-this","260 Splash getDetailFromInitAPI called");
        ApiUtils apiUtils = new ApiUtils();
        CommonRequestModel commonRequestModel = new CommonRequestModel();
        commonRequestModel.setAction("init");
        commonRequestModel.setRequestKey(defaults.getRequestKey());
        commonRequestModel.setDeviceID(apiUtils.getDeviceID(getApplicationContext()));
        String brandName = getString(R.string.brandName).toLowerCase();
        commonRequestModel.setBrandName(brandName);
        commonRequestModel.setDeviceType(apiUtils.getDeviceType());
        commonRequestModel.setDevicePlatform(apiUtils.getDevicePlatform());
        commonRequestModel.setDeviceVersion(apiUtils.getDeviceVersion());
        commonRequestModel.setAppVersion(apiUtils.getAppVersion(getApplicationContext()));
        // Sends back the brand status ID stored from an earlier init reply.
        commonRequestModel.setIntPkBrandsStatusID(defaults.getIntPkBrandsStatusID());
        // appVersion and versionCode both carry the same getAppVersion string.
        commonRequestModel.setVersionCode(apiUtils.getAppVersion(getApplicationContext()));
        commonRequestModel.setBrandCode(apiUtils.getBrandCode());
        // The progress bar is shown again for each request; emptyBaseURL hides it when a request
        // fails.
        binding.pbar.setVisibility(View.VISIBLE);
        long currentTimeMillis = System.currentTimeMillis();
        Bundle bundle = new Bundle();
        bundle.putLong("currentTimeMillis", currentTimeMillis);
        mFirebaseAnalytics.logEvent("init_called", bundle);
        // Raised before the call rather than on reply, so onStart's guard holds while the request
        // is still in flight and a failure reaching getBaseURL already counts this request.
        initAttempts++;
        getInitViewModel.getInit(commonRequestModel);

    }
    /**
     * Creates an anonymous Firebase user when onStart found none. The listener is tied to this
     * activity, so the Tasks API drops it if the activity stops first. Only on success is the uid
     * stored and getBaseURL started; on failure nothing further runs here, and the next onStart
     * tries again because initAttempts is still 0.
     */
    private void signInAnonymously() {
        mAuth.signInAnonymously()
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success, store the signed-in user's id
                            FirebaseUser user = mAuth.getCurrentUser();

                            // The uid is saved only when non-empty, while getBaseURL runs either
                            // way.
                            if(!StringChecker.isEmpty(user.getUid())){
                                defaults.setFirebaseAuthUId(user.getUid());
                                defaults.save();

                            }

                            getBaseURL();

                        }
                    }
                });
    }
    /**
     * Clears the first-time flag, then checks for an existing tunnel in one of two ways chosen by
     * Application.isOpenConnect. If it is false, SplashViewModel's isRunning is observed: true
     * marks the app connected, stops the broadcast listening and opens the connected page; false
     * sends init. If it is true, a VPNConnector binds to the service and, 500 ms after an update,
     * opens the connected page when the state is STATE_CONNECTED or sends init otherwise.
     */
    private void setConnector() {
        if (defaults.isFirstTime()) {
            defaults.setFirstTime(false);
            defaults.save();
        }
        if (!Application.isOpenConnect) {
            splashViewModel.isRunning().observe(this, new Observer<Boolean>() {
                // A true value leaves isOpenConnect false, so a later setConnector call takes this
                // observer path again.
                @Override public void onChanged(Boolean on) {
                    if (on) {
                        Application.isOpenConnect = false;
                        Application.getInstance().isConnected = true;
                        splashViewModel.stopListenBroadcast();
                        gotoConnectedPage();
                    } else {
                        Application.getInstance().isConnected = false;
                        getDetailFromInitAPI();
                    }
                }
            });
        }else {
            mConn = new VPNConnector(this, true) {
                @Override public void onUpdate(final OpenVpnService service) {
                    // Each onUpdate posts its own check 500 ms later, so several updates lead to
                    // several state checks.
                    new Handler().postDelayed(new Runnable() {
                        @Override public void run() {
                            if (service.getConnectionState() == OpenVpnService.STATE_CONNECTED) {
                                Application.isOpenConnect = true;
                                Application.getInstance().isConnected = true;
                                gotoConnectedPage();
                            } else {
                                Application.getInstance().isConnected = false;
                                getDetailFromInitAPI();
                            }
                        }
                    }, 500);
                }
            };
        }
    }

    /**
     * Runs the tunnel check again; being public with a single View argument, it has the shape of a
     * layout onClick handler.
     */
    public void buttonTempClicked(View view){

        setConnector();
    }
    /**
     * Logs app_start with is_connected true, then opens the premium connect screen for plan value
     * 3 or FreeConnectActivity otherwise, finishing this activity at once, with no posted step as
     * in openNextScreen.
     */
    private void gotoConnectedPage() {

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "SplashActivity");
        bundle.putBoolean("is_connected", true);
        mFirebaseAnalytics.logEvent("app_start",bundle);

        Intent intent;
        if (defaults.getIsFreeOrTrialOrPremium()==3){
            intent = new Intent(SplashActivity.this, PremiumConnectActivity.class);
        }else {
            intent = new Intent(SplashActivity.this, FreeConnectActivity.class);
        }

        final TaskStackBuilder builder = TaskStackBuilder.create(getApplicationContext());
        builder.addNextIntent(intent);
        builder.startActivities();
        finish();
    }


    /**
     * After 4000 ms asks the shared OpenAdManager to show an ad; a shown ad moves on through
     * onDismiss. If showing fails before any ad was shown, waitForAnotherLoader gives it 4000 ms
     * more, so with no ad at all the user moves on about 8 seconds after the init reply. A failure
     * reported after onShow does nothing here and leaves moving on to onDismiss.
     */
    private void loadOpenAppAd(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenAdManager openAdManager = OpenAdManager.getInstance(Application.getInstance());
                openAdManager.showAdIfAvailable(SplashActivity.this, new OpenAdCallback() {
                    @Override
                    public void onShow() {
                        adNotShown = false;
                    }

                    @Override
                    public void onFailed() {
                        if (adNotShown)
                            waitForAnotherLoader();
                    }

                    @Override
                    public void onDismiss() {
                        openNextScreen();
                    }
                });
            }
        },4000);
    }
    /**
     * Second and last try: after another 4000 ms the ad is requested again, and both failure and
     * dismissal lead to openNextScreen, so the sequence never waits a third time. onShow has
     * nothing to do because onDismiss handles leaving.
     */
    private void waitForAnotherLoader(){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                OpenAdManager openAdManager = OpenAdManager.getInstance(Application.getInstance());
                openAdManager.showAdIfAvailable(SplashActivity.this, new OpenAdCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onFailed() {
                        openNextScreen();
                    }

                    @Override
                    public void onDismiss() {
                        openNextScreen();
                    }
                });
            }
        },4000);
    }

}
