// Stand-in for Google Sign-In: signs in whoever the result Intent names. The sign-in result Intent
// (handed back by the caller or a test to onActivityResult) carries the extra
//   "stub_google_id_token" (String): the account's ID token;
//   "stub_google_email" (String, optional): the account's email, which the signed-in user answers.
// Without that extra the Task fails with an ApiException (CommonStatusCodes.ERROR).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.AuthCredential;

public class GoogleSignIn {

    private static final String EXTRA_ID_TOKEN = "stub_google_id_token";
    private static final String EXTRA_EMAIL = "stub_google_email";

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return Tasks.forException(new ApiException(
                    new Status(CommonStatusCodes.ERROR, "No account in the sign-in result")));
        }
        AuthCredential.putAccountEmail(idToken, data.getStringExtra(EXTRA_EMAIL));
        return Tasks.forResult(new GoogleSignInAccount(idToken));
    }
}
