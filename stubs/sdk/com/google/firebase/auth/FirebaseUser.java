// Stand-in for Firebase Authentication: a user kept in memory by its FirebaseAuth. Its ID token is
// "stub-id-token-" + uid. Its email is that of the last credential with one it signed in or linked
// with (null for an anonymous user).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import java.util.UUID;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid = UUID.randomUUID().toString().replace("-", "");
    private boolean anonymous;
    private String email;

    FirebaseUser(FirebaseAuth auth, boolean anonymous) {
        this.auth = auth;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    /** Keeps the email of a credential signed in or linked with, when it names one. */
    void takeEmail(AuthCredential credential) {
        if (credential.email() != null) {
            email = credential.email();
        }
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("stub-id-token-" + uid));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseUser owner = auth.credentialOwners.get(credential.key());
        if (owner != null && owner != this) {
            return Tasks.forException(new FirebaseException(
                    "This credential is already associated with a different user account."));
        }
        auth.credentialOwners.put(credential.key(), this);
        takeEmail(credential);
        anonymous = false;
        return Tasks.forResult(new AuthResult(this));
    }

    public Task<Void> reauthenticate(AuthCredential credential) {
        if (auth.credentialOwners.get(credential.key()) != this) {
            return Tasks.forException(new FirebaseException(
                    "The supplied credentials do not correspond to the previously signed in user."));
        }
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        auth.credentialOwners.values().removeIf(user -> user == this);
        if (auth.currentUser == this) {
            auth.currentUser = null;
        }
        return Tasks.forResult(null);
    }
}
