// Stand-in for Firebase Authentication: one instance per FirebaseApp name, users kept in memory.
// A user is identified by the credentials (provider + token) linked to it. Tasks complete at once.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {

    private static final Map<String, FirebaseAuth> instances = new HashMap<>();

    /** Credential key (provider + token) -> the user holding that credential. */
    final Map<String, FirebaseUser> credentialOwners = new HashMap<>();
    FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        FirebaseAuth auth = instances.get(app.getName());
        if (auth == null) {
            auth = new FirebaseAuth();
            instances.put(app.getName(), auth);
        }
        return auth;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(this, true);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = credentialOwners.get(credential.key());
        if (user == null) {
            user = new FirebaseUser(this, false);
            credentialOwners.put(credential.key(), user);
        }
        user.takeEmail(credential);
        currentUser = user;
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        currentUser = null;
    }
}
