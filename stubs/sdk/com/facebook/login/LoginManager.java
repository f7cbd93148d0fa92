// Stand-in for the Facebook SDK: logs in whoever the result Intent names. logInWithReadPermissions
// starts an Intent (action below) for result with request code 64206; the result handed to
// CallbackManager.onActivityResult goes to the registered callback:
//   RESULT_CANCELED -> onCancel(); extra "stub_facebook_token" (String) -> onSuccess with that
//   access token (with "stub_facebook_email", the account's email, which the signed-in user
//   answers); no such extra -> onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.google.firebase.auth.AuthCredential;

import java.util.Collection;

public class LoginManager {

    private static final String ACTION_LOGIN = "com.facebook.login.STUB_LOGIN";
    private static final String EXTRA_TOKEN = "stub_facebook_token";
    private static final String EXTRA_EMAIL = "stub_facebook_email";
    private static final int LOGIN_REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback((resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra(EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (token == null) {
                callback.onError(new FacebookException("No access token in the login result"));
            } else {
                AuthCredential.putAccountEmail(token, data.getStringExtra(EXTRA_EMAIL));
                callback.onSuccess(new LoginResult(new AccessToken(token)));
            }
            return true;
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN), LOGIN_REQUEST_CODE);
    }

    public void logOut() {
    }
}
