// Stand-in for Firebase Authentication: a sign-in provider's credential, provider + token.
package com.google.firebase.auth;

public class AuthCredential {

    private final String provider;
    private final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    String key() {
        return provider + ":" + token;
    }
}
