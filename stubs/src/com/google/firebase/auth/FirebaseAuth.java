// Stand-in for com.google.firebase.auth.FirebaseAuth (firebase-auth is not served here).
// Anonymous sign-in only: it makes a user with a random uid and keeps the uid in the app's
// SharedPreferences, so the same user is signed in after a restart. No network.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.SecureRandom;

public class FirebaseAuth {

    private static final String PREFS_NAME = "firebase_auth_stand_in";
    private static final String KEY_UID = "uid";
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static FirebaseAuth instance;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The signed-in user, or null before the first sign-in. */
    public FirebaseUser getCurrentUser() {
        String uid = preferences().getString(KEY_UID, null);
        return uid == null ? null : new FirebaseUser(uid);
    }

    /** Signs in as an anonymous user: the current one, or a new one with a fresh 28-character uid. */
    public Task<AuthResult> signInAnonymously() {
        if (getCurrentUser() == null) {
            SecureRandom random = new SecureRandom();
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 28; i++) uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            preferences().edit().putString(KEY_UID, uid.toString()).commit();
        }
        return Tasks.forResult(new AuthResult() {
        });
    }

    private static SharedPreferences preferences() {
        return ActivityThread.currentApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
