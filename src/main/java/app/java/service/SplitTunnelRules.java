package app.java.service;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import app.utils.StringChecker;
import app.utils.UserDefaults;

/**
 * Applies the saved split tunnelling choice to a tunnel being built. With a saved choice only the
 * chosen apps use the VPN; without one every app does. Black-listed apps never use it.
 */
public final class SplitTunnelRules {
    private static final String TAG = "SplitTunnelRules";

    private SplitTunnelRules() {
    }

    /**
     * A saved choice allows each chosen app that is not black-listed. If none of them is left (or
     * installed), only ownPackage is allowed, so no other app's traffic enters the tunnel. With no
     * saved choice, each black-listed app is disallowed. Packages that are not installed are
     * skipped.
     */
    public static void applyTo(VpnService.Builder builder, UserDefaults defaults, String ownPackage) {
        List<String> blackListed = packages(defaults.getBlackListedApps());
        String selected = defaults.getSplitTunnelSelectedApps();

        if (!StringChecker.isEmpty(selected)) {
            boolean anyAllowed = false;
            for (String packageName : packages(selected)) {
                if (blackListed.contains(packageName)) continue;
                try {
                    builder.addAllowedApplication(packageName);
                    anyAllowed = true;
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "not installed: " + packageName);
                }
            }
            if (!anyAllowed) {
                try {
                    builder.addAllowedApplication(ownPackage);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "not installed: " + ownPackage);
                }
            }
        } else {
            for (String packageName : blackListed) {
                try {
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.w(TAG, "not installed: " + packageName);
                }
            }
        }
    }

    /** The package names in JSON array text; none for "" or text that is not such an array. */
    private static List<String> packages(String jsonArrayText) {
        List<String> packages = new ArrayList<>();
        if (StringChecker.isEmpty(jsonArrayText)) return packages;
        try {
            JSONArray array = new JSONArray(jsonArrayText);
            for (int i = 0; i < array.length(); i++) packages.add(array.getString(i));
        } catch (JSONException e) {
            Log.w(TAG, "not a JSON array: " + jsonArrayText);
        }
        return packages;
    }
}
