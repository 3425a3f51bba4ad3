/*
 * Gives subclasses one shared progress dialog, which showLoading creates through CommonUtils and
 * hideLoading dismisses when it is visible.
 */
package app.java.activity;

import android.app.ProgressDialog;

import androidx.appcompat.app.AppCompatActivity;

import app.java.CommonUtils;

public class BaseActivity extends AppCompatActivity {
    ProgressDialog progressDialog;

    protected void showLoading(String message) {
        // A new dialog is made only when none exists or the last one is hidden, so repeated calls
        // do not stack dialogs.
        if ((progressDialog != null && !progressDialog.isShowing()) || progressDialog == null) {
            progressDialog = CommonUtils.showLoadingDialog(
                    message, this, false);
        }
    }

    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
