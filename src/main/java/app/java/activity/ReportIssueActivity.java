/*
 * Collects a free-text issue report and sends it through ReportIssueViewModel, with the device and
 * brand fields that the backend requests carry. sendReport checks the text, locks the send button
 * and shows a progress bar. The observer registered in onCreate unlocks them when the answer
 * arrives and reports success or failure. Back navigation returns to the tier's connect screen and
 * closes this one.
 */
package app.java.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import app.java.model.CommonRequestModel;
import app.java.networks.Status;
import app.java.requestHandler.ApiUtils;
import app.java.viewModels.ReportIssueViewModel;
import app.java.vpn.R;
import app.utils.UserDefaults;

import retrofit2.Response;

/**
 * Sends the typed text to the backend as a "reportissue" request. An empty field sends nothing.
 */
public class ReportIssueActivity extends AppCompatActivity {

    ReportIssueViewModel viewModel;
    EditText etIssue;
    Button btnSend;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_issue);

        etIssue = findViewById(R.id.etIssue);
        btnSend = findViewById(R.id.btnSendIssue);
        progressBar = findViewById(R.id.pbReport);
        // Each tap goes through sendReport, which checks the text before anything is sent.
        btnSend.setOnClickListener(v -> sendReport());

        viewModel = new ViewModelProvider(this).get(ReportIssueViewModel.class);
        // Observed before the first send, so no answer is missed.
        reportIssueObserveViewModel(viewModel);
    }

    /**
     * The send button stays disabled until the response arrives, so one tap sends one report. The
     * text is kept on failure so the user can send it again.
     */
    private void reportIssueObserveViewModel(ReportIssueViewModel viewModel) {
        viewModel.getResponse().observe(this, response -> {
            // A null value leaves the button locked and the progress bar showing.
            if (response == null) return;
            // Any non-null answer, success or failure, unlocks the form.
            progressBar.setVisibility(View.GONE);
            btnSend.setEnabled(true);
            // any HTTP answer comes as SUCCESS; only a 2xx one means the report was taken
            if (response.status == Status.SUCCESS && ((Response<?>) response.data).isSuccessful()) {
                etIssue.setText("");
                Toast.makeText(this, R.string.report_sent, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.report_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void sendReport() {
        // Trimmed first, so text made only of spaces, such as "   ", becomes "" and is refused
        // with a toast.
        String text = etIssue.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, R.string.report_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        UserDefaults defaults = new UserDefaults(getApplicationContext());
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
        commonRequestModel.setIntPkBrandsStatusID(defaults.getIntPkBrandsStatusID());
        // The version code gets the same app version string as setAppVersion.
        commonRequestModel.setVersionCode(apiUtils.getAppVersion(getApplicationContext()));
        commonRequestModel.setBrandCode(apiUtils.getBrandCode());
        commonRequestModel.setReportIssueString(text);

        // Locked before the request, so a second tap cannot send a duplicate until the observer
        // unlocks the button.
        btnSend.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        viewModel.reportIssue(commonRequestModel);
    }

    /**
     * Tier value 3 opens the premium connect screen, otherwise the free one. This screen is then
     * finished.
     */
    private void goToMainPage() {
        UserDefaults defaults = new UserDefaults(getApplicationContext());
        Intent intent;
        if (defaults.getIsFreeOrTrialOrPremium() == 3) {
            intent = new Intent(this, PremiumConnectActivity.class);
        } else {
            intent = new Intent(this, FreeConnectActivity.class);
        }
        startActivity(intent);
        finish();
    }

    public void goBack(View view) {
        goToMainPage();
    }

    @Override
    public void onBackPressed() {
        // The tier's connect screen is started first, and then the default back handling closes
        // this screen.
        goToMainPage();
        super.onBackPressed();
    }
}
