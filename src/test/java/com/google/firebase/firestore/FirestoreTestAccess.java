package com.google.firebase.firestore;

import com.google.firebase.FirebaseApp;

import java.util.Map;

/** Test access to the Firestore stand-in: the documents it keeps for an app, by path "collection/id". */
public class FirestoreTestAccess {

    public static Map<String, Map<String, Object>> documents(FirebaseApp app) {
        return FirebaseFirestore.getInstance(app).documents;
    }
}
