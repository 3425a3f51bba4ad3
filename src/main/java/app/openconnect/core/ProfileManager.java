package app.openconnect.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import app.java.Application;
import app.openconnect.VpnProfile;

/**
 * Keeps the VPN profiles in SharedPreferences (UUID to name), so a profile made once is found
 * again after a restart and the screens reuse it instead of creating another.
 */
public class ProfileManager {
    private static final String PREFS_NAME = "vpn_profiles";

    private static SharedPreferences prefs() {
        return Application.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Collection<VpnProfile> getProfiles() {
        ArrayList<VpnProfile> profiles = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            profiles.add(new VpnProfile(String.valueOf(entry.getValue()), UUID.fromString(entry.getKey())));
        }
        return profiles;
    }

    public static VpnProfile create(String name) {
        VpnProfile profile = new VpnProfile(name);
        prefs().edit().putString(profile.getUUID().toString(), name).commit();
        return profile;
    }

    /**
     * The stored profile with this UUID, or null when there is none.
     */
    public static VpnProfile get(String uuid) {
        String name = uuid == null ? null : prefs().getString(uuid, null);
        return name == null ? null : new VpnProfile(name, UUID.fromString(uuid));
    }
}
