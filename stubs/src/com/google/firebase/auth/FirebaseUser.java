// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served here):
// the signed-in user, known by its uid.
package com.google.firebase.auth;

public class FirebaseUser {

    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
