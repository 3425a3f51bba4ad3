/*
 * Starts a VPN connection to the saved server when created, then shows the VPN service's state and
 * traffic counters, with a rating panel that sends feedback to the backend. onCreate sets the
 * defaults field, shows a native ad, calls connectWithVPNServer and then setupViewModels.
 * Connection passes from connectWithVPNServer through connectToServer, which stores the endpoint
 * and picks a profile, to startOpenConnectVPN, which logs an analytics event and hands the profile
 * to GrantPermissionsActivity. While resumed, a VPNConnector sends service updates to
 * updateOpenConnectUI on the UI thread.
 */
package app.java.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.java.Application;
import app.java.admob.AdsManager;
import app.java.model.CommonRequestModel;
import app.java.model.Server;
import app.java.networks.Status;
import app.java.requestHandler.ApiUtils;
import app.java.service.OpenVpnService;
import app.java.viewModels.ReportIssueViewModel;
import app.java.vpn.R;
import app.java.vpn.databinding.ActivityConnectedBinding;
import app.openconnect.VpnProfile;
import app.openconnect.core.ProfileManager;
import app.openconnect.core.VPNConnector;
import app.utils.StringChecker;
import app.utils.UserDefaults;

import com.androidadvance.topsnackbar.TSnackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class ConnectedActivity extends AppCompatActivity {
    /**
     * Replaced by connectWithVPNServer with the selected entry; startOpenConnectVPN reads its
     * display string and pool ID for the analytics event.
     */
    Server server = new Server();
    ReportIssueViewModel viewModel;
    ActivityConnectedBinding binding;
    /**
     * Assigned in onCreate before connectWithVPNServer runs, which startOpenConnectVPN and
     * ReportIssueClicked need because they use this field, while other methods make their own
     * local instances.
     */
    UserDefaults defaults;
    /**
     * Created in each onResume and unbound in onPause; updateOpenConnectUI returns early while it
     * or its service is null.
     */
    private VPNConnector mConn;
    private FirebaseAnalytics mFirebaseAnalytics;

    private void connectWithVPNServer() {
        ArrayList<Server> serverList;

        UserDefaults defaults = new UserDefaults(this.getApplicationContext());

        try {
            serverList = defaults.getServerList();
            // The first entry is the fallback; an empty list throws here, and the catch below ends
            // the attempt without connecting.
            server = serverList.get(0);
            // A stored position past the end, such as 5 with a 3-entry list, is reset to 0 and
            // saved, leaving server on the first entry.
            if (serverList.size() > defaults.getSelectedServerPosition())
                server = serverList.get(defaults.getSelectedServerPosition());
            else {
                defaults.setSelectedServerPosition(0);
                defaults.save();
            }

            setLocation();

            // The endpoint comes from the stored node IP and port, not from the chosen Server
            // object; an empty IP sends the user to the location screen instead.
            String nodeIP = defaults.getNodeIP();
            String nodePort = defaults.getNodePort() + "";
            if (!nodeIP.isEmpty()) {
                connectToServer(nodeIP, nodePort);
            } else {
                showSnackbar(true, "Location Empty. Please select server location");
                goToLocationPage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void goToLocationPage() {
        Intent intent = new Intent(this, LocationActivity.class);
        startActivity(intent);
        finish();
    }

    private void reportIssueObserveViewModel(ReportIssueViewModel viewModel) {
        viewModel.getResponse().observe(this, apiResponse -> {
            // Any non-null response hides both the progress overlay and the rating panel, whether
            // it succeeded or failed; an error also shows a toast.
            if (apiResponse != null) {
                binding.progressLayout.setVisibility(View.GONE);
                binding.clRating.setVisibility(View.GONE);
                if (apiResponse.status == Status.SUCCESS) {
                    Log.wtf("-this", "Report Issue Response : " + apiResponse.data);
                } else if (apiResponse.status == Status.ERROR) {
                    Log.wtf("-this", "Report Issue Response : " + apiResponse.error
                            .getMessage());
                    binding.clRating.setVisibility(View.GONE);
                    Toast.makeText(this, "(BE) Error Reporting Issue", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setLocation() {
        UserDefaults defaults = new UserDefaults(this.getApplicationContext());

        try {
            ArrayList<Server> serverList = defaults.getServerList();
            // Starts from the selected position, then the loop replaces it with the last entry
            // whose list place number equals the stored list position; an index out of range is
            // caught below.
            Server server = serverList.get(defaults.getSelectedServerPosition());

            for (int i = 0; i < serverList.size(); i++) {
                if (serverList.get(i).getListPlaceNumber() == defaults.getServerListPosition()) {
                    server = serverList.get(i);
                }
            }

            if (!StringChecker.isEmpty(server.getDisplayString())) {
                server.getDisplayString().equalsIgnoreCase("AUTO");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startOpenConnectVPN(VpnProfile vp) {

        long initConnectionInMillis = System.currentTimeMillis();
        // The start time is saved to UserDefaults before the event is logged and the permission
        // screen opens.
        defaults.setInitConnectionInMillis(initConnectionInMillis);
        defaults.save();

        Bundle bundle = new Bundle();

        bundle.putString("screen_name", "ConnectedActivity");
        bundle.putString("username", defaults.getUserName());
        bundle.putString("nodeIp", defaults.getNodeIP());
        bundle.putInt("nodePort", defaults.getNodePort());
        bundle.putString("displayString", server.getDisplayString() + "");
        bundle.putString("profile", vp.mName);
        bundle.putString("vpnSessionId", Application.getInstance().vpnSessionId);
        bundle.putString("sessionId", Application.getInstance().sessionId);
        bundle.putString("userId", defaults.getFirebaseAuthUId());
        bundle.putString("intPkDeviceID", defaults.getIntPkDeviceID());
        bundle.putInt("isFreeOrTrialOrPremium", defaults.getIsFreeOrTrialOrPremium());
        bundle.putInt("intPkBrandsStatusID", defaults.getIntPkBrandsStatusID());
        bundle.putString("userRequestSourceIPv4", defaults.getUserRequestSourceIPv4());
        bundle.putString("intPkPoolID", server.getIntPkPoolID() + "");
        bundle.putString("displayString", server.getDisplayString());
        bundle.putString("ispDomain", defaults.getIspDomain());
        bundle.putString("ASN", defaults.getASN());
        bundle.putString("countryName", defaults.getCountryName());

        // The event carries the account, node, session and network details gathered into the
        // bundle above.
        mFirebaseAnalytics.logEvent("vpn_connection_initiated", bundle);

        Intent intent = new Intent(this, GrantPermissionsActivity.class);
        // The profile is passed by its UUID under a key prefixed with this app's package name.
        intent.putExtra(getPackageName() + ".UUID", vp.getUUID().toString());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }

    private void updateOpenConnectUI() {
        if (mConn == null || mConn.service == null) return;

        // connection states reported by OpenVpnService
        switch (mConn.service.getConnectionState()) {
            case OpenVpnService.STATE_AUTHENTICATING:
                Log.wtf("-VPN Status : ", "Authenticating");
                return;
            case OpenVpnService.STATE_AUTHENTICATION_FAILED:
                Log.wtf("-VPN Status : ", "Authentication Failed");
                binding.tvStatus.setText("Authentication Failed");
                return;
            case OpenVpnService.STATE_AUTHENTICATED:
                Log.wtf("-VPN Status : ", "Authenticated");
                binding.tvStatus.setText("Authenticated");
                return;
            case OpenVpnService.STATE_CONNECTING:
                Log.wtf("-VPN Status : ", "Connecting");
                binding.tvStatus.setText("Connecting");
                return;
            case OpenVpnService.STATE_CONNECTED:
                Log.wtf("-VPN Status : ", "Connected");
                binding.tvStatus.setText("Connected");
                try {
                    // Transmitted bytes are shown as upload and received bytes as download, each
                    // formatted by humanReadableByteCountSI from the connector's deltaStats.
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
                binding.tvStatus.setText("Disconnected");
                try {
                    // On disconnect both counters go back to the placeholder strings from
                    // resources.
                    binding.tvUpVol.setText(getResources().getString(R.string.demo_up_data_text));
                    binding.tvDownVol.setText(getResources().getString(R.string.demo_down_data_text));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            default:
                return;
        }
    }

    public void ReportIssueClicked() {
        ApiUtils apiUtils = new ApiUtils();
        CommonRequestModel commonRequestModel = new CommonRequestModel();
        commonRequestModel.setAction("reportissue");
        commonRequestModel.setRequestKey(defaults.getRequestKey());
        commonRequestModel.setDeviceID(apiUtils.getDeviceID(getApplicationContext()));
        commonRequestModel.setBrandName(getString(R.string.brandName).toLowerCase());
        commonRequestModel.setDeviceType(apiUtils.getDeviceType());
        commonRequestModel.setDevicePlatform(apiUtils.getDevicePlatform());
        commonRequestModel.setDeviceVersion(apiUtils.getDeviceVersion());
        commonRequestModel.setAppVersion(apiUtils.getAppVersion(getApplicationContext()));
        commonRequestModel.setBrandCode(apiUtils.getBrandCode());
        // The rating is appended to a fixed prefix with no separator, so 4.0 stars becomes
        // "Connected FeedBack4.0".
        commonRequestModel.setReportIssueString("Connected FeedBack" + binding.ratingBar.getRating());

        // The progress overlay stays visible until the observer receives a non-null response.
        binding.progressLayout.setVisibility(View.VISIBLE);
        viewModel.reportIssue(commonRequestModel);
    }

    void connectToServer(String nodeIP, String nodePort) {

        UserDefaults defaults = new UserDefaults(getApplicationContext());
        defaults.setAnyConnectServer(nodeIP + ":" + nodePort);
        defaults.save();

        VpnProfile vp;
        // Reuses the first stored profile when any exist; otherwise it creates a new profile from
        // the fixed address string.
        if (ProfileManager.getProfiles().size() > 0) {
            vp = ProfileManager.getProfiles().iterator().next();
        } else {
            vp = ProfileManager.create("1.1.1.1");
        }

        startOpenConnectVPN(vp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityConnectedBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        defaults = new UserDefaults(getApplicationContext());
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Fills the label with the bar's starting value, such as 3.5 giving "3.5 Stars"; the
        // listener below rewrites it on each change.
        binding.tvRatingStars.setText(binding.ratingBar.getRating() + " Stars");

        binding.ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> binding.tvRatingStars.setText(rating + " Stars"));

        binding.ivBack.setOnClickListener(view -> onBackPressed());
        binding.ivRatingBar.setOnClickListener(view -> binding.clRating.setVisibility(View.VISIBLE));
        binding.ivClose.setOnClickListener(view -> binding.clRating.setVisibility(View.GONE));
        binding.btnRateUs.setOnClickListener(view -> ReportIssueClicked());

        AdsManager.getInstance().showConnectNativeAd(binding.flNativeAd, binding.flNativeAd,
                getLayoutInflater(), R.layout.ad_media);
        connectWithVPNServer();
        setupViewModels();
    }

    @Override
    protected void onPause() {
        // Releases this resume's connector; onResume makes a new one.
        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mConn = new VPNConnector(this, true) {
            @Override
            public void onUpdate(OpenVpnService service) {
                // Wrapped in runOnUiThread so the view writes in updateOpenConnectUI happen on the
                // UI thread, whatever thread onUpdate runs on.
                runOnUiThread(() -> updateOpenConnectUI());
            }
        };
    }

    public void setupViewModels() {
        // Scoped to this activity by ViewModelProvider, so the same instance lasts across
        // configuration changes and is observed with this activity as lifecycle owner.
        viewModel = new ViewModelProvider(this).get(ReportIssueViewModel.class);
        reportIssueObserveViewModel(viewModel);
    }

    public void showSnackbar(boolean isError, String message) {
        // Posting to the main looper lets showSnackbar be called from any thread.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                TSnackbar snackbar = TSnackbar
                        .make(binding.getRoot(), message, 0);
                snackbar.setActionTextColor(Color.WHITE);
                View snackbarView = snackbar.getView();
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
                // Moves the snackbar 100 pixels down from the top edge of the root view.
                params.setMargins(0, 100, 0, 0);
                snackbarView.setLayoutParams(params);
                if (isError) {
                    snackbarView.setBackgroundColor(Color.parseColor("#F44336"));  //red color for failure
                } else {
                    snackbarView.setBackgroundColor(Color.parseColor("#4CAF50")); //green color for success
                }
                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.YELLOW);
                snackbar.show();
            }
        });
    }
}
