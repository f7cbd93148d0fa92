// Stand-in for Firebase Authentication: a sign-in provider's credential, provider + token. Its
// account's email is the one the Google or Facebook sign-in stand-in read with the token.
package com.google.firebase.auth;

import java.util.HashMap;
import java.util.Map;

public class AuthCredential {

    /** Token -> email of its account, as the sign-in stand-ins' result Intents name them. */
    private static final Map<String, String> accountEmails = new HashMap<>();

    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    /** Called by the sign-in stand-ins with the account a result Intent names. */
    public static synchronized void putAccountEmail(String token, String email) {
        accountEmails.put(token, email);
    }

    synchronized String email() {
        return accountEmails.get(token);
    }

    String key() {
        return provider + ":" + token;
    }
}
