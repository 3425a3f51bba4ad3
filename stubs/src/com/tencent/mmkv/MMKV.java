/*
 * Stand-in for com.tencent.mmkv.MMKV (Tencent's key-value store). The real library is native
 * Android code that cannot load on a JVM. Here each mmkvWithID id is one SharedPreferences file
 * of the app, written at once, so values survive a restart. Only the members the app calls.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {

    /** Accepted for the same calls; SharedPreferences has no cross-process mode to switch on. */
    public static final int MULTI_PROCESS_MODE = 2;

    private final SharedPreferences preferences;

    private MMKV(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static MMKV mmkvWithID(String mmapID, int mode) {
        return new MMKV(application().getSharedPreferences("mmkv_" + mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }

    /** null when the key was never written. */
    public String decodeString(String key) {
        return preferences.getString(key, null);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * The app's stores are opened from field initializers, before any call could hand over a
     * Context, so the running application is looked up.
     */
    private static Context application() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            if (app != null) return app;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("MMKV: no running application", e);
        }
        throw new IllegalStateException("MMKV: no running application");
    }
}
