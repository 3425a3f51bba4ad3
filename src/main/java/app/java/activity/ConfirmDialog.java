/*
 * Asks the user whether the app that started this activity may use the VPN API, and records
 * approval in ExternalAppDatabase. onResume resolves the caller's package and builds an alert with
 * its icon, label and a checkbox. OK stays disabled until onCheckedChanged sees the box checked.
 * onClick and onBackPressed set the result returned to the caller and finish.
 */
package app.java.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.java.vpn.R;
import app.openconnect.api.ExternalAppDatabase;

public class ConfirmDialog extends Activity
        implements CompoundButton.OnCheckedChangeListener, DialogInterface.OnClickListener {
    private AlertDialog mAlert;
    private Button mButton;
    private String mPackage;

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean checked) {
        // Relies on mButton, which is assigned only once the dialog has been shown.
        mButton.setEnabled(checked);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Only the positive button stores the package; the negative button and back both
            // report RESULT_CANCELED.
            new ExternalAppDatabase(this).addApp(mPackage);
            setResult(RESULT_OK);
            finish();
        }
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            // Called package can be null
            mPackage = getCallingPackage();
            // getCallingPackage gives null when the activity was started without a request for a
            // result, so there is no caller to approve.
            if (mPackage == null) {
                finish();
                return;
            }
            PackageManager pm = getPackageManager();

            // Called package can be wrong
            ApplicationInfo app = pm.getApplicationInfo(mPackage, 0);

            View view = View.inflate(this, R.layout.api_confirm, null);
            ((ImageView) view.findViewById(R.id.icon)).
                    setImageDrawable(app.loadIcon(pm));
            ((TextView) view.findViewById(R.id.prompt)).setText
                    (getString(R.string.prompt, app.loadLabel(pm), getString(R.string.app)));
            ((CompoundButton) view.findViewById(R.id.check)).
                    setOnCheckedChangeListener(this);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(view);
            builder.setIconAttribute(android.R.attr.alertDialogIcon);
            builder.setTitle(android.R.string.dialog_alert_title);
            builder.setPositiveButton(android.R.string.ok, this);
            builder.setNegativeButton(android.R.string.cancel, this);
            mAlert = builder.create();

            // Disable button till checked
            mAlert.setCanceledOnTouchOutside(false);
            // The positive button exists only after show, so it is fetched and disabled in the
            // show listener rather than right after create.
            mAlert.setOnShowListener(d -> {
                mButton = mAlert.getButton(DialogInterface.BUTTON_POSITIVE);
                mButton.setEnabled(false);
            });
            mAlert.show();
        } catch (Exception e) {
            // Covers getApplicationInfo failing for an unknown package name, and any other error,
            // by closing without a dialog.
            finish();
        }
    }
}
