/*
 * Shows the screen after a VPN disconnect. On create it shows the time since the stored connection
 * start as minutes:seconds, wires the back buttons and the rating panel toggles, loads a native
 * ad, and sets up the report-issue view model. While the activity is resumed, a VPNConnector's
 * onUpdate callback refreshes the status text from the service's connection state, and onPause
 * releases that connector. Submitting a rating sends a report request and shows a progress
 * overlay; the observer hides the overlay and the rating panel once a response arrives.
 */
package app.java.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.java.Application;
import app.java.admob.AdsManager;
import app.java.model.CommonRequestModel;
import app.java.networks.ApiResponse;
import app.java.networks.Status;
import app.java.requestHandler.ApiUtils;
import app.java.service.OpenVpnService;
import app.java.viewModels.ReportIssueViewModel;
import app.java.vpn.R;
import app.java.vpn.databinding.ActivityDisconnectBinding;
import app.openconnect.core.VPNConnector;
import app.utils.UserDefaults;

public class DisconnectActivity extends AppCompatActivity {

    ActivityDisconnectBinding binding;
    /**
     * Null until the first onResume and replaced on every resume, so updateOpenConnectUI returns
     * early before any connector exists.
     */
    private VPNConnector mConn;
    UserDefaults defaults;
    ReportIssueViewModel reportIssueViewModel;

    /**
     * The observer is tied to this activity's lifecycle. Any non-null response hides both the
     * rating panel and the progress overlay, whatever its status. Success is only logged; an error
     * is logged and also shown as a toast.
     */
    private void reportIssueObserveViewModel(ReportIssueViewModel reportIssueViewModel) {

        reportIssueViewModel.getResponse().observe(this, response->{
            if (response != null) {
                binding.clRating.setVisibility(View.GONE);
                binding.progressLayout.setVisibility(View.GONE);

                if(response.status == Status.SUCCESS) {

                    Log.wtf("-this", "Report Issue Response : " + response.data);

                } else if (response.status == Status.ERROR) {
                    Log.wtf("-this", "Report Issue Response : " + response.error.getMessage());
                    Toast.makeText(this, "(BE) Error Reporting Issue", Toast.LENGTH_SHORT).show();
                }
            }

        });

    }

    private void updateOpenConnectUI() {
        String state = "";

        // The connector is null before the first resume, and its service is null until it is
        // bound, so there is nothing to show yet.
        if (mConn == null) return;

        OpenVpnService service = mConn.service;
        if (service == null) return;

        switch (service.getConnectionState()) {

            case OpenVpnService.STATE_AUTHENTICATING:
                state = "Authenticating";
                break;

            case OpenVpnService.STATE_AUTHENTICATION_FAILED:
                state = "Authentication Failed";
                break;

            case OpenVpnService.STATE_AUTHENTICATED:
                state = "Authenticated";
                break;

            case OpenVpnService.STATE_CONNECTING:
                state = "Connecting";
                break;

            case OpenVpnService.STATE_CONNECTED:
                state = "Connected";
                break;

            case OpenVpnService.STATE_DISCONNECTED:
                state = "Disconnected";
                break;

            // An unknown state returns here, so the log and setText below run only for the six
            // listed states.
            default:
                // unknown states leave the status text unchanged
                return;
        }

        Log.wtf("-VPN Status : ", state);
        binding.tvStatus.setText(state);

    }

    /**
     * Uses defaults from onCreate and the view model from setupViewModels, so it must only run
     * after onCreate has finished; the button click that calls it cannot happen earlier.
     */
    public void ReportIssueClicked() {

        ApiUtils apiUtils = new ApiUtils();

        CommonRequestModel commonRequestModel = new CommonRequestModel();

        commonRequestModel.setAction("reportissue");
        commonRequestModel.setRequestKey(defaults.getRequestKey());
        commonRequestModel.setDeviceID(apiUtils.getDeviceID(this.getApplicationContext()));
        commonRequestModel.setBrandName(getString(R.string.brandName).toLowerCase());
        commonRequestModel.setDeviceType(apiUtils.getDeviceType());
        commonRequestModel.setDevicePlatform(apiUtils.getDevicePlatform());
        commonRequestModel.setDeviceVersion(apiUtils.getDeviceVersion());
        commonRequestModel.setAppVersion(apiUtils.getAppVersion(this.getApplicationContext()));
        commonRequestModel.setBrandCode(apiUtils.getBrandCode());
        // The float rating is appended with no separator; for example, a rating of 4.0 gives
        // "DisConnected FeedBack4.0".
        commonRequestModel.setReportIssueString("DisConnected FeedBack" + binding.ratingBar.getRating());

        // The overlay stays visible until the observer receives a non-null response.
        binding.progressLayout.setVisibility(View.VISIBLE);

        reportIssueViewModel.reportIssue(commonRequestModel);


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityDisconnectBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        defaults = new UserDefaults(getApplicationContext());

        long currentTimeUnix = System.currentTimeMillis();
        // Reads the connection start from the Application singleton's defaults, not the local
        // defaults field; both times are in milliseconds, so the division turns the difference
        // into whole seconds.
        long duration = currentTimeUnix - Application.getInstance().defaults.getConnectionUnixTime();
        duration = duration/1000;

        // Example: 125000 ms gives 125 s, then mins 2 and seconds 5, shown as "2:5"; seconds are
        // not zero-padded.
        long mins = duration/60;
        int seconds = (int) (duration % 60);
        String durationString = mins + ":" + seconds;

        binding.tvDuration.setText(durationString);

        binding.btnGoBack.setOnClickListener(view -> {

            onBackPressed();

        });

        binding.ivBack.setOnClickListener(view -> {

            onBackPressed();

        });

        binding.ivRatingBar.setOnClickListener(view -> {

            binding.clRating.setVisibility(View.VISIBLE);

        });

        binding.ivClose.setOnClickListener(view -> {

            binding.clRating.setVisibility(View.GONE);

        });

        binding.btnRateUs.setOnClickListener(view -> {

            ReportIssueClicked();

        });

        FrameLayout frameLayout = binding.flNativeAd;
        // The same FrameLayout is passed as both of the first two arguments.
        AdsManager.getInstance().showDisConnectNativeAd(frameLayout ,frameLayout, getLayoutInflater(), R.layout.ad_media);

        setupViewModels();

    }

    @Override
    protected void onPause() {
        // Releases this resume's connector; onResume builds a new one.
        if (mConn != null) {
            mConn.stopActiveDialog();
            mConn.unbind();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume creates a fresh connector, which onPause stops and unbinds. onUpdate ignores
        // its argument, and updateOpenConnectUI re-reads mConn.service. runOnUiThread makes sure
        // the binding views are changed on the UI thread, whichever thread calls onUpdate.
        mConn = new VPNConnector(this, true){
            @Override
            public void onUpdate(OpenVpnService service) {
                runOnUiThread(() -> {
                    updateOpenConnectUI();
                });
            }
        };

    }

    public void setupViewModels(){

        // The provider is scoped to this activity, so a recreated activity gets the same view
        // model back and observes its response again.
        reportIssueViewModel = new ViewModelProvider(this).get(ReportIssueViewModel.class);

        reportIssueObserveViewModel(reportIssueViewModel);

    }

}
