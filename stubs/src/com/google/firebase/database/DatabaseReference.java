// Stand-in for com.google.firebase.database.DatabaseReference (firebase-database is not served
// here): a path in the database; the app calls nothing on it.
package com.google.firebase.database;

public class DatabaseReference {

    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }
}
