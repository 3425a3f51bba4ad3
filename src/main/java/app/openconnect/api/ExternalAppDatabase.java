package app.openconnect.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The packages of other apps that the user allowed, in ConfirmDialog, to control the VPN. Kept in
 * SharedPreferences, so the choice lasts across starts.
 */
public class ExternalAppDatabase {
    private static final String PREFS_NAME = "external_apps";
    private static final String ALLOWED_APPS = "allowed_apps";

    private final Context mContext;

    public ExternalAppDatabase(Context context) {
        mContext = context;
    }

    public void addApp(String packageName) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A copy: the set returned by getStringSet must not be changed.
        Set<String> apps = new HashSet<>(prefs.getStringSet(ALLOWED_APPS, new HashSet<>()));
        apps.add(packageName);
        prefs.edit().putStringSet(ALLOWED_APPS, apps).apply();
    }
}
