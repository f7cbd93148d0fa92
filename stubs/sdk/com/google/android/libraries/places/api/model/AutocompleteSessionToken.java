// Stand-in for Google Places: a session token; its text is a random UUID.
package com.google.android.libraries.places.api.model;

import java.util.UUID;

public class AutocompleteSessionToken {

    private final String token = UUID.randomUUID().toString();

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }

    @Override
    public String toString() {
        return token;
    }
}
