// Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore is not
// served here): a collection of firestore.json.
package com.google.firebase.firestore;

public class CollectionReference {

    private final String collection;

    CollectionReference(String collection) {
        this.collection = collection;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(collection, documentPath);
    }
}
