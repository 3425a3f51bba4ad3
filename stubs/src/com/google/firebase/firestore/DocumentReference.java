// Stand-in for com.google.firebase.firestore.DocumentReference (firebase-firestore is not served
// here): get() reads the document from firestore.json on the class path.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DocumentReference {

    private static final String DATA_FILE = "/firestore.json";

    private final String collection;
    private final String document;

    DocumentReference(String collection, String document) {
        this.collection = collection;
        this.document = document;
    }

    /**
     * A snapshot of the document (one that does not exist when the file lacks it); a failed task
     * when the data file is missing or is not JSON.
     */
    public Task<DocumentSnapshot> get() {
        try {
            JSONObject root = new JSONObject(readDataFile());
            JSONObject collectionObject = root.optJSONObject(collection);
            JSONObject data = collectionObject == null ? null : collectionObject.optJSONObject(document);
            return Tasks.forResult(new DocumentSnapshot(document, data));
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String readDataFile() throws IOException {
        try (InputStream in = DocumentReference.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) throw new IOException(DATA_FILE + " is not on the class path");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
