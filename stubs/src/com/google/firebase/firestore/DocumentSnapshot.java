// Stand-in for com.google.firebase.firestore.DocumentSnapshot (firebase-firestore is not served
// here): the fields of one document of firestore.json, or none when it does not exist.
package com.google.firebase.firestore;

import org.json.JSONObject;

public class DocumentSnapshot {

    private final String id;
    private final JSONObject data;

    DocumentSnapshot(String id, JSONObject data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The field as text; null when the document or the field is absent, or the field is not text. */
    public String getString(String field) {
        if (data == null) return null;
        Object value = data.opt(field);
        return value instanceof String ? (String) value : null;
    }

    /** The field as a whole number; null when the document or the field is absent, or it is not a number. */
    public Long getLong(String field) {
        if (data == null) return null;
        Object value = data.opt(field);
        return value instanceof Number ? ((Number) value).longValue() : null;
    }
}
