// Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore is not served
// here). Documents are read from firestore.json on the class path (stubs/resources):
// { "<collection>": { "<document>": { "<field>": value, ... } } }. Read-only, no network.
package com.google.firebase.firestore;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
