// Stand-in for Cloud Firestore: reads and writes one document of the in-memory store. set() takes a
// Map of fields; update() fails when the document does not exist.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore db;
    private final String path;

    DocumentReference(FirebaseFirestore db, String path) {
        this.db = db;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        Map<String, Object> data = db.documents.get(path);
        return Tasks.forResult(new DocumentSnapshot(data == null ? null : new HashMap<>(data)));
    }

    /**
     * A non-Map argument throws ClassCastException here; Firestore also accepts plain objects.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        db.documents.put(path, new HashMap<>((Map<String, Object>) data));
        return Tasks.forResult(null);
    }

    public Task<Void> update(Map<String, Object> data) {
        Map<String, Object> current = db.documents.get(path);
        if (current == null) {
            return Tasks.forException(new FirebaseException("NOT_FOUND: No document to update: " + path));
        }
        Map<String, Object> updated = new HashMap<>(current);
        // Dotted keys become literal top-level fields here, not nested field paths as in
        // Firestore.
        updated.putAll(data);
        db.documents.put(path, updated);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        db.documents.remove(path);
        return Tasks.forResult(null);
    }
}
