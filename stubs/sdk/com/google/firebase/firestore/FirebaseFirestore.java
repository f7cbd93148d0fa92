// Stand-in for Cloud Firestore: a small in-memory store, one per FirebaseApp name, documents kept by
// path "collection/id". Reads and writes complete at once with real Tasks.
package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseFirestore {

    private static final Map<String, FirebaseFirestore> instances = new HashMap<>();

    final Map<String, Map<String, Object>> documents = new ConcurrentHashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance(FirebaseApp app) {
        FirebaseFirestore db = instances.get(app.getName());
        if (db == null) {
            db = new FirebaseFirestore();
            instances.put(app.getName(), db);
        }
        return db;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }
}
