package app.java;

import android.app.ProgressDialog;
import android.content.Context;

public class CommonUtils {

    /**
     * Creates and shows an indeterminate progress dialog with the message, and returns it so the
     * caller can dismiss it.
     */
    public static ProgressDialog showLoadingDialog(String message, Context context, boolean cancelable) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(cancelable);
        progressDialog.show();
        return progressDialog;
    }
}
