/*
 * Runs the premium connect flow. A tap on connect asks the backend, through
 * RewardedVpnUserPassViewModel, for VPN credentials for the selected server. The observer stores
 * them in UserDefaults and hands the node to GrantPermissionsActivity, which starts
 * OpenVpnService. Each resume binds a new VPNConnector whose updates redraw the screen from the
 * service's connection state, and each pause unbinds it. The screen's own isConnected and
 * isConnecting flags drive the status text and icon. The matching Application flags are shared
 * with other screens and decide whether a disconnect counts as a failed attempt.
 */
package app.java.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.ViewModelProvider;

import app.java.Application;
import app.java.fragment.DrawerFragment;
import app.java.model.CommonRequestModel;
import app.java.model.Server;
import app.java.networks.Status;
import app.java.requestHandler.ApiUtils;
import app.java.service.OpenVpnService;
import app.java.viewModels.RewardedVpnUserPassViewModel;
import app.java.vpn.R;
import app.java.vpn.databinding.ActivityPremiumConnectBinding;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;

/**
 * The connect screen of tier 3 (premium) users. It connects only through OpenConnect with the
 * premium credentials (action getPremiumUserpass) and shows no ads. The status line is the
 * text under the toolbar (tvAppName1); the connect button's shape shows the state too.
 */
public class PremiumConnectActivity extends AppCompatActivity implements DrawerFragment.DrawerListener {
    /**
     * Log tag, used here only when sharing fails.
     */
    public static final String TAG = "-thisPremium";

    /**
     * Inflated in onCreate, and every view access goes through it, so it must be set before
     * setupView or setLocation runs.
     */
    private ActivityPremiumConnectBinding binding;
    private UserDefaults userDefaults;
    /**
     * Scoped to this activity by ViewModelProvider, so its response LiveData survives
     * configuration changes and is observed once, in onCreate.
     */
    RewardedVpnUserPassViewModel premiumVpnViewModel;
    private VPNConnector mConn;
    /**
     * Starts as an empty Server so it is never null; getServerInfo replaces it with the chosen
     * list entry before each request.
     */
    Server selectedServer = new Server();
    /**
     * Local view state only; updateOpenConnectUI keeps the Application's isConnected and
     * isConnecting in step with these.
     */
    private boolean isConnected = false, isConnecting = false;
    /**
     * Despite the name, this holds the time the credentials request was sent. The observer
     * subtracts it from the answer time to store the delay: a request sent at 10000 ms and
     * answered at 10350 ms stores 350.
     */
    private long initResponseDelay = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPremiumConnectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        userDefaults = new UserDefaults(getApplicationContext());

        premiumVpnViewModel = new ViewModelProvider(this).get(RewardedVpnUserPassViewModel.class);
        // The observer is attached before any request can be sent, so no answer is missed.
        getPremiumVPNObserveViewModel(premiumVpnViewModel);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, binding.drawerLayout, R.string.open, R.string.close);
        binding.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        binding.ivMenu.setOnClickListener(v -> binding.drawerLayout.openDrawer(Gravity.START));

        // Tier values: 2 is trial, 3 is premium, and any other value is free.
        switch (userDefaults.getIsFreeOrTrialOrPremium()) {
            case 2:
                binding.tvUserType.setText(getString(R.string.trial_user));
                break;
            case 3:
                binding.tvUserType.setText(getString(R.string.premium_user));
                break;
            default:
                binding.tvUserType.setText(getString(R.string.free_user));
        }
        // premium users see no ads
        binding.adViewMiddle.setVisibility(View.GONE);
        // Both flags start false, so this draws the "Ready" state with the disconnected icon.
        setupView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new connector on each resume, because onPause unbinds the previous one.
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(final OpenVpnService service) {
                // updateOpenConnectUI changes views, so it is run on the UI thread whichever
                // thread onUpdate arrives on.
                PremiumConnectActivity.this.runOnUiThread(() -> updateOpenConnectUI());
            }
        };
        // Runs on every resume, so the flag always matches what UserDefaults holds at that moment.
        setLocation();
    }

    @Override
    protected void onPause() {
        if (mConn != null) {
            // Done before super.onPause. mConn stays set but unbound until the next onResume
            // replaces it.
            mConn.stopActiveDialog();
            mConn.unbind();
        }
        super.onPause();
    }

    /**
     * Connected: stops the tunnel (state 6 then redraws). Otherwise asks for premium credentials.
     */
    public void connectVPN(View view) {
        if (isConnected) {
            // Only the label changes here. The flags and icon are reset when the service reports
            // the disconnected state through updateOpenConnectUI.
            binding.tvAppName1.setText("Disconnecting");
            // Without a bound service nothing is stopped, and the label reads "Disconnecting"
            // until the next setupView.
            if (mConn != null && mConn.service != null) mConn.service.stopVPN();
        } else {
            isConnecting = true;
            setupView();
            // Static flag recording that this attempt goes through OpenConnect.
            Application.isOpenConnect = true;
            getServerInfo();
        }
    }

    /**
     * Same request as FreeConnectActivity's non-standard one: the selected server (the first one
     * when the prefix is "Auto" or the saved index is out of range) with action getPremiumUserpass.
     */
    private void getServerInfo() {
        ApiUtils utils = new ApiUtils();
        ArrayList<Server> servers = userDefaults.getServerList();
        // An empty list ends the attempt before selectDefaultServer, which reads entry 0, can run.
        if (servers.isEmpty()) {
            endAttempt("Location Empty. Please select server location");
            return;
        }
        // Example: with five servers saved and a saved position of 7, the position is reset to 0
        // and the first server is used. With the prefix "Auto", the first server is used whatever
        // the saved position.
        if (userDefaults.getRoutePrefix().equalsIgnoreCase("Auto")
                || userDefaults.getSelectedServerPosition() >= servers.size()) {
            selectDefaultServer();
        }
        selectedServer = servers.get(userDefaults.getSelectedServerPosition());
        // The server's list place is saved alongside its index, so setLocation can find the server
        // again by place.
        userDefaults.setServerListPosition(selectedServer.getListPlaceNumber());
        userDefaults.save();

        CommonRequestModel requstedObject = new CommonRequestModel();
        requstedObject.setAction("getPremiumUserpass");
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
        // Premium requests never count as a tap on the reward button.
        requstedObject.setRewardButtonClicked(false);

        // Marks the send time that the observer uses to work out the request delay.
        initResponseDelay = System.currentTimeMillis();
        // The request goes out only when a non-empty, well-formed base URL is stored; otherwise
        // the attempt ends at once.
        if (!StringChecker.isEmpty(userDefaults.getBase_url()) && URLUtil.isValidUrl(userDefaults.getBase_url())) {
            premiumVpnViewModel.getRewardedVPNUserPass(requstedObject);
        } else {
            endAttempt("(Proxy URL is empty) Internet Issue Restart App or contact support.");
        }
    }

    /**
     * Stores the credentials and node as FreeConnectActivity does, then starts OpenConnect. Any
     * answer that does not lead to a connection ends the attempt with a message.
     */
    private void getPremiumVPNObserveViewModel(RewardedVpnUserPassViewModel viewModel) {
        viewModel.getResponse().observe(this, response -> {
            // A null value carries no answer and leaves the screen as it is.
            if (response == null) return;
            if (response.status != Status.SUCCESS) {
                endAttempt("(BE)Server Error, Please Choose other server and try again!");
                return;
            }
            try {
                // The payload is cast to a Retrofit Response with a raw body. A null body is read
                // as an empty JSON object, which ends in the credentials-error branch.
                ResponseBody body = ((Response<ResponseBody>) response.data).body();
                JSONObject json = new JSONObject(body != null ? body.string() : "{}");
                // A reset answer takes priority over credentials: nothing is stored, and the user
                // sees the server's message, or the default text when optString gives an empty
                // string.
                if (json.has("resetSessionAndStartOver")) {
                    String message = json.optString("resetSessionMessage");
                    endAttempt(!message.isEmpty() ? message : "session ended, tapping connect will renew your session.");
                } else if (json.has("username") && json.has("password")) {
                    // Every field is read with a strict getter, so a missing key such as nodePort
                    // throws a JSONException, and the catch ends the attempt with the response
                    // error.
                    userDefaults.setRequestDelay(System.currentTimeMillis() - initResponseDelay);
                    userDefaults.setUserName(json.getString("username"));
                    userDefaults.setPassword(json.getString("password"));
                    userDefaults.setMaxSessionTime("" + json.getInt("maxSessionTimeMilliSeconds"));
                    userDefaults.setNodeIP(json.getString("nodeIP"));
                    userDefaults.setNodePort(json.getInt("nodePort"));
                    userDefaults.setIntPkAppLegSessionID(json.getInt("intPkAppLegSessionID"));
                    userDefaults.save();

                    // With forceSelectFirstRoute set, the credentials are stored but no connection
                    // starts. The first server is selected and shown, and the user must tap
                    // connect again.
                    if (json.optBoolean("forceSelectFirstRoute")) {
                        selectDefaultServer();
                        setLocation();
                        endAttempt("Your selected server is under maintenance, routing you to a default server, or plz choose some other server");
                    } else if (userDefaults.getNodeIP().isEmpty()) {
                        endAttempt("Location Empty. Please select server location");
                    } else {
                        startOpenConnectWithNode(userDefaults.getNodeIP(), "" + userDefaults.getNodePort());
                    }
                } else {
                    endAttempt("(Creadientials Err)Server Error, Please Choose other server and try again!");
                }
            } catch (Exception e) {
                e.printStackTrace();
                endAttempt("(Resp Err)Server Error, Please Choose other server and try again!");
            }
        });
    }

    /**
     * Common exit for every attempt that will not reach the service: it clears the connecting
     * flag, redraws "Ready" and shows the message as a long toast.
     */
    private void endAttempt(String message) {
        isConnecting = false;
        setupView();
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    void startOpenConnectWithNode(String nodeIP, String nodePort) {
        // Stored as "host:port"; for example, host h with nodePort 443 gives "h:443".
        userDefaults.setAnyConnectServer(nodeIP + ":" + nodePort);
        userDefaults.save();
        // The first stored profile is reused, and a profile is created only when none exists.
        VpnProfile profile = ProfileManager.getProfiles().size() > 0 ? ProfileManager.getProfiles().iterator().next() : ProfileManager.create("1.1.1.1");

        // The connection start time is stored before the permission screen opens.
        userDefaults.setInitConnectionInMillis(System.currentTimeMillis());
        userDefaults.save();
        Intent it = new Intent(this, GrantPermissionsActivity.class);
        // The key is the package name plus ".UUID", the same key GrantPermissionsActivity reads
        // and passes on to OpenVpnService.
        it.putExtra(getPackageName() + ".UUID", profile.getUUID().toString());
        it.setAction(Intent.ACTION_MAIN);
        startActivity(it);
    }

    /**
     * States as OpenVpnService reports them: 1 to 4 are still setting up, 5 is connected (the
     * counters follow), 6 is disconnected. A 6 that follows a 4 without a 5 is a failed attempt.
     */
    private void updateOpenConnectUI() {
        // Updates that arrive before the connector has a service draw nothing.
        if (mConn == null || mConn.service == null) return;

        switch (mConn.service.getConnectionState()) {
            case OpenVpnService.STATE_AUTHENTICATING:
            case OpenVpnService.STATE_AUTHENTICATION_FAILED:
            case OpenVpnService.STATE_AUTHENTICATED:
                // These three states, like STATE_CONNECTING, break to the tail of the method,
                // which shows "Connecting".
                break;
            case OpenVpnService.STATE_CONNECTING:
                // Marks the shared flags, so a later disconnect with no connected state in between
                // counts as a failure.
                Application.getInstance().isConnecting = true;
                Application.getInstance().isConnected = false;
                break;
            case OpenVpnService.STATE_CONNECTED:
                // This block runs once per connection. Later updates while connected only refresh
                // the traffic counters.
                if (!isConnected) {
                    // the notification is shown only for a connection started from this screen
                    if (isConnecting) mConn.service.displayForegroundNotification();
                    isConnected = true;
                    isConnecting = false;
                    Application.getInstance().isConnecting = false;
                    Application.getInstance().isConnected = true;
                    setupView();
                }
                try {
                    // The delta sizes are formatted by humanReadableByteCountSI. Any failure here
                    // is logged and the old counter text is kept.
                    binding.tvUpVol.setText(OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.txBytes));
                    binding.tvDownVol.setText(OpenVpnService.humanReadableByteCountSI(mConn.deltaStats.rxBytes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            case OpenVpnService.STATE_DISCONNECTED:
                // Read before the flags are cleared. It is true only when a connecting state came
                // after the last connected one.
                boolean failed = Application.getInstance().isConnecting;
                isConnected = false;
                isConnecting = false;
                Application.getInstance().isConnecting = false;
                Application.getInstance().isConnected = false;
                // The counters go back to their placeholder strings.
                binding.tvUpVol.setText(getString(R.string.demo_up_data_text));
                binding.tvDownVol.setText(getString(R.string.demo_down_data_text));
                setupView();
                if (failed) {
                    Toast.makeText(this, "(VPN Server Auth) VPN Server Connection Failed, please try again later.", Toast.LENGTH_LONG).show();
                }
                return;
            // Any other state leaves the screen unchanged.
            default:
                return;
        }
        // Reached only from the four setup states.
        isConnected = false;
        isConnecting = true;
        setupView();
    }

    private void setupView() {
        if (isConnected) {
            binding.tvAppName1.setText("Connected");
            binding.animationView.setBackgroundResource(R.drawable.icon_connected);
        } else if (isConnecting) {
            // The connecting state keeps whichever icon was set last; only the label changes.
            binding.tvAppName1.setText("Connecting");
        } else {
            binding.tvAppName1.setText("Ready");
            binding.animationView.setBackgroundResource(R.drawable.icon_disconnected);
        }
    }

    /**
     * The saved server, or the last one whose list place equals the saved list place, shows its
     * flag; "AUTO", an empty name or any failure shows the world icon.
     */
    private void setLocation() {
        try {
            ArrayList<Server> servers = userDefaults.getServerList();
            // A saved position outside the list throws here, and the catch shows the world icon.
            Server server = servers.get(userDefaults.getSelectedServerPosition());
            for (int i = 0; i < servers.size(); i++) {
                // The last server whose list place matches overrides the one picked by index. For
                // example, with places 4, 7, 7 and a saved place of 7, the third server is shown.
                if (servers.get(i).getListPlaceNumber() == userDefaults.getServerListPosition()) {
                    server = servers.get(i);
                }
            }
            if (StringChecker.isEmpty(server.getDisplayString()) || server.getDisplayString().equalsIgnoreCase("AUTO")) {
                binding.ivLocation.setImageResource(R.drawable.world);
            } else {
                // Glide loads the flag from its URL into the location view, cropped to a circle.
                Glide.with(this)
                        .load(server.getFlagImageUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .into(binding.ivLocation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            binding.ivLocation.setImageResource(R.drawable.world);
        }
    }

    private void selectDefaultServer() {
        // Needs a non-empty list, because get(0) throws otherwise.
        Server server = userDefaults.getServerList().get(0);
        userDefaults.setServerListPosition(server.getListPlaceNumber());
        // The route prefix becomes the first server's display string, so it stays "Auto" only if
        // that string is "Auto".
        userDefaults.setRoutePrefix(server.getDisplayString());
        userDefaults.setSelectedServerPosition(0);
        userDefaults.save();
    }

    /**
     * The row is made unclickable so a second tap cannot start another LocationActivity.
     */
    public void selectLocation(View view) {
        binding.llLocation.setClickable(false);
        open(LocationActivity.class);
    }

    private void open(Class<?> screen) {
        // Every destination replaces this screen, which finishes right after the start. Coming
        // back relies on the destination starting a connect screen again, as FAQActivity does.
        startActivity(new Intent(this, screen));
        finish();
    }

    private boolean checkConnectionState() {
        // True only while a bound service reports STATE_CONNECTED. All setup states count as not
        // connected.
        return mConn != null && mConn.service != null && mConn.service.getConnectionState() == OpenVpnService.STATE_CONNECTED;
    }

    private void showSplitConnectDialog() {
        final Dialog dialog = new Dialog(PremiumConnectActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Neither the back key nor a tap outside closes the dialog; only the OK button does.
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
     * Same destinations as FreeConnectActivity's drawer. Like and share keep this screen open.
     */
    @Override
    public void onDrawerListener(int menuID) {
        // The drawers close first, so they are shut when like or share keeps this screen open.
        binding.drawerLayout.closeDrawers();
        if (menuID == R.id.rl_my_account) {
            open(AccountActivity.class);
        } else if (menuID == R.id.rl_like_us) {
            try {
                // Wrapped because starting an intent that no app can handle throws; the failure is
                // only logged.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.playstore_url))));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (menuID == R.id.rl_share) {
            try {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Java VPN");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\n"
                        + "https://play.google.com/store/apps/details?id=app.java.vpn");
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            } catch (Exception e) {
                Log.wtf(TAG, "share failed: " + e.getMessage());
            }
        } else if (menuID == R.id.rl_tic_tac_toe) {
            open(TicTacToeActivity.class);
        } else if (menuID == R.id.rl_faq) {
            open(FAQActivity.class);
        } else if (menuID == R.id.rl_privacy_policy) {
            open(PrivacyPolicyActivity.class);
        } else if (menuID == R.id.rl_about) {
            open(AboutActivity.class);
        } else if (menuID == R.id.rl_report) {
            open(ReportIssueActivity.class);
        } else if (menuID == R.id.rl_split_tunneling) {
            // The split tunneling list opens only while no connection is up; a connected user gets
            // the dialog instead.
            if (!checkConnectionState()) open(SplitTunnelingActivity.class);
            else showSplitConnectDialog();
        }
    }
}
