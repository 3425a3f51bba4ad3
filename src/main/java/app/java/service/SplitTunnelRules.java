package app.java.service;

import android.content.pm.PackageManager;
import android.net.VpnService;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import app.utils.StringChecker;
import app.utils.UserDefaults;

/**
 * Which apps use the VPN: the saved split tunnelling choice where the backend's policy lets the
 * user change it and a choice is saved, otherwise the policy's default. Black-listed apps never
 * use it. The split tunnelling screen shows this rule and the VPN services apply it.
 */
public final class SplitTunnelRules {
    private static final String TAG = "SplitTunnelRules";

    private final List<String> allowAllExcept;
    private final List<String> disallowAllExcept;
    private final List<String> blackListed;
    private final List<String> savedApps;
    private final boolean useSaved;

    /** Reads the policy init stored and the saved choice. */
    public SplitTunnelRules(UserDefaults defaults) {
        allowAllExcept = packages(defaults.getAllowAllAppsInSplitTunnelExcept());
        disallowAllExcept = packages(defaults.getDisallowAllAppsInSplitTunnelExcept());
        blackListed = packages(defaults.getBlackListedApps());
        String saved = defaults.getSplitTunnelSelectedApps();
        useSaved = defaults.getAllowToChangeSplitTunnelSettings() && !StringChecker.isEmpty(saved);
        savedApps = packages(saved);
    }

    /**
     * The policy's default: an app listed in allowAllAppsInSplitTunnelExcept is left out, a
     * non-empty disallowAllAppsInSplitTunnelExcept lets in only the apps it lists, and a
     * black-listed app is always left out.
     */
    public boolean adminSelected(String packageName) {
        return !blackListed.contains(packageName) && !allowAllExcept.contains(packageName)
                && (disallowAllExcept.isEmpty() || disallowAllExcept.contains(packageName));
    }

    /** Whether the app uses the VPN: the saved choice (never a black-listed app) where it applies, else the default. */
    public boolean selected(String packageName) {
        return useSaved ? !blackListed.contains(packageName) && savedApps.contains(packageName) : adminSelected(packageName);
    }

    /**
     * A Builder takes allowed or disallowed apps, not both. Where only listed apps use the VPN
     * (a saved choice, or a non-empty disallowAllAppsInSplitTunnelExcept), each of them that is
     * selected is allowed; if none is left (or installed), only ownPackage is allowed, so no other
     * app's traffic enters the tunnel. Otherwise every app uses it but the black-listed ones and
     * those in allowAllAppsInSplitTunnelExcept, which are disallowed. Packages that are not
     * installed are skipped.
     */
    public static void applyTo(VpnService.Builder builder, UserDefaults defaults, String ownPackage) {
        SplitTunnelRules rules = new SplitTunnelRules(defaults);

        if (rules.useSaved || !rules.disallowAllExcept.isEmpty()) {
            boolean anyAllowed = false;
            for (String packageName : rules.useSaved ? rules.savedApps : rules.disallowAllExcept) {
                if (!rules.selected(packageName)) continue;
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
            Set<String> keptOut = new LinkedHashSet<>(rules.blackListed);
            keptOut.addAll(rules.allowAllExcept);
            for (String packageName : keptOut) {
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
