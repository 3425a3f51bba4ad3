package app.java.admob;

/**
 * Result of a full screen ad request: shown, failed (nothing was shown), or dismissed by the user.
 */
public interface OpenAdCallback {

    void onShow();

    void onFailed();

    void onDismiss();
}
