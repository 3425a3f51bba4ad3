/*
 * Shows the account tier and expiry date read from UserDefaults, with links to the premium
 * purchase screen or back to the connect screen that matches the tier. A hidden diagnostic path
 * sits behind tap counters: more than five taps across the account-type and expiry rows open a
 * dialog with the stored device ID. More than five taps on that dialog's layout replace it with a
 * second dialog listing device ID, status ID, node IP and base URL. onCreate must set the binding
 * before setupView and HandleMultiClick touch its views.
 */
package app.java.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import app.java.Application;
import app.java.requestHandler.ApiUtils;
import app.java.vpn.R;
import app.java.vpn.databinding.ActivityAccountBinding;
import app.utils.StringChecker;
import app.utils.UserDefaults;

public class AccountActivity extends AppCompatActivity {

    private View view;
    private ActivityAccountBinding binding;
    /**
     * Both rows in HandleMultiClick add to this one total; it goes back to 0 when the device-ID
     * dialog closes or when no device ID is found.
     */
    int deviceIdTapCount = 0;
    /**
     * Counts taps on the device-ID dialog's layout; it goes back to 0 only when the data dialog's
     * OK is pressed or that dialog cannot be shown.
     */
    int fullTapCount = 0;

    private void HandleMultiClick() {

        binding.llAccountType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceIdTapCount = deviceIdTapCount + 1;
                // The sixth tap in total is the first with a count above 5, for example three taps
                // on each row, and it opens the dialog.
                if (deviceIdTapCount > 5) {
                    displayDeviceIDAlert();
                }
            }
        });

        binding.llExpiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceIdTapCount = deviceIdTapCount + 1;
                if (deviceIdTapCount > 5) {
                    displayDeviceIDAlert();
                }
            }
        });
    }

    private void displayDeviceIDAlert() {
        ApiUtils apiUtils = new ApiUtils();
        String deviceID = apiUtils.getDeviceID(getApplicationContext());
        // The presence check uses the device ID from ApiUtils, while the dialog text below shows
        // the device ID stored in the Application's defaults.
        if (!StringChecker.isEmpty(deviceID)) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Neither back nor an outside touch closes this dialog, so it ends only through the OK
            // button or the hidden tap sequence below.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.dialog_device_id_layout);

            AppCompatButton yesBtn = dialog.findViewById(R.id.yes_btn);
            TextView tvDeviceID = dialog.findViewById(R.id.tvDeviceID);
            RelativeLayout mainLayout = dialog.findViewById(R.id.mainLayout);
            tvDeviceID.setText("" + Application.getInstance().defaults.getIntPkDeviceID());
           yesBtn.setOnClickListener(view -> {
                dialog.dismiss();
                deviceIdTapCount = 0;
            });

            mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fullTapCount = fullTapCount + 1;
                    // On the sixth layout tap this dialog is closed and its row counter cleared
                    // before the data dialog opens; fullTapCount stays above 5 until the data
                    // dialog's OK resets it.
                    if (fullTapCount > 5) {
                        dialog.dismiss();
                        deviceIdTapCount = 0;
                        displayFullAlert();
                    }
                }
            });

            dialog.show();

        } else {
            Toast.makeText(this, "Device ID not Found!", Toast.LENGTH_SHORT).show();
            deviceIdTapCount = 0;
        }
    }

    private void displayFullAlert() {
        ApiUtils apiUtils = new ApiUtils();
        String deviceID = apiUtils.getDeviceID(getApplicationContext());
        if (!StringChecker.isEmpty(deviceID)) {
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setContentView(R.layout.dialog_data_layout);

            AppCompatButton yesBtn = dialog.findViewById(R.id.yes_btn);
            TextView tvDeviceID = dialog.findViewById(R.id.tvDeviceID);
            TextView tvStatusID = dialog.findViewById(R.id.tvStatusID);
            TextView tvIP = dialog.findViewById(R.id.tvIP);
            TextView tvURL = dialog.findViewById(R.id.tvURL);
            // Concatenating with "" turns each stored value into text, so a null value is shown as
            // the word null.
            String deviceId = "" + Application.getInstance().defaults.getIntPkDeviceID();
            String statusId = "" + Application.getInstance().defaults.getIntPkBrandsStatusID();
            String nodeIp = "" + Application.getInstance().defaults.getNodeIP();
            String url = "" + Application.getInstance().defaults.getBase_url();

            tvDeviceID.setText(deviceId);
            tvStatusID.setText(statusId);
            tvIP.setText(nodeIp);
            tvURL.setText(url);
            yesBtn.setOnClickListener(view -> {
                dialog.dismiss();
                fullTapCount = 0;
            });

            dialog.show();

        } else {
            Toast.makeText(this, "Device ID not Found!", Toast.LENGTH_SHORT).show();
            fullTapCount = 0;
        }
    }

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

    private void setupView() {
        UserDefaults defaults = new UserDefaults(getApplicationContext());
        // 2 shows trial labels, 3 shows premium labels with the upgrade button text, and every
        // other value shows free labels; only tier 3 changes the button text.
        switch (defaults.getIsFreeOrTrialOrPremium()) {
            case 2:
                binding.tvType.setText(getString(R.string.trial_user));
                binding.btnBuyPremium.setText(getString(R.string.buy_premium));
                break;
            case 3:
                binding.tvType.setText(getString(R.string.premium_user));
                binding.btnBuyPremium.setText(getString(R.string.upgrade_premium));
                break;
            default:
                binding.tvType.setText(getString(R.string.free_user));
                binding.btnBuyPremium.setText(getString(R.string.buy_premium));
        }
        binding.tvExpiry.setText(defaults.getExpiryDate());
    }

    public void goBack(View view) {
        goToMainPage();
    }

    public void goToPremiumPage(View view) {
        Intent intent = new Intent(this, PremiumActivity.class);
        // Passes the name of this screen to PremiumActivity under the "RootPage" key before this
        // activity finishes.
        intent.putExtra("RootPage", "AccountActivity");
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        goToMainPage();
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityAccountBinding.inflate(getLayoutInflater());
        view = binding.getRoot();
        setContentView(view);
        // Both calls read binding, so they must come after its assignment above.
        setupView();
        HandleMultiClick();
    }
}
