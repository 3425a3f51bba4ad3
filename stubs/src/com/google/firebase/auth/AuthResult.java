// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served here): the
// result of a sign-in. The app reads the user through FirebaseAuth.getCurrentUser(), so it
// has no members.
package com.google.firebase.auth;

public interface AuthResult {
}
