/*
 * Reacts to push notification events from the Taplytics receiver it extends, and only receipt does
 * any work. pushReceived pulls the "custom_keys" extra as a JSON string and parses it with Gson.
 * When its "taplytics" field is the string apprater, it stores true under "appraterInApp" in the
 * private preferences file of the same name, for other code to read. Opening defers to the
 * superclass, and dismissal does nothing.
 */
package com.syvotor;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taplytics.sdk.TLGcmBroadcastReceiver;

public class MyBroadcastReceiver extends TLGcmBroadcastReceiver {

    @Override
    public void pushOpened(Context context, Intent intent) {
        // Ran when a push notification is tapped.
        super.pushOpened(context, intent);
    }

    @Override
    public void pushDismissed(Context context, Intent intent) {
        // Ran when a push notification is dismissed
    }

    @Override
    public void pushReceived(Context context, Intent intent) {
        // Ran when a push notification is received.

        String jsonMsg = new String();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Scans every extra; if "custom_keys" is absent or the bundle is null, jsonMsg keeps
            // its initial value.
            for(String key : bundle.keySet()) {
                if(key.equals("custom_keys")) {
                    jsonMsg = (String) bundle.get(key);
                }
            }
        }

        JsonParser jsonParser = new JsonParser();
        JsonElement jsonElement = jsonParser.parse(jsonMsg);
        // Pushes without custom keys carry no JSON object
        if (!jsonElement.isJsonObject()) {
            return;
        }
        JsonObject jsonObject = jsonElement.getAsJsonObject();

        // toString of a JsonElement keeps the JSON quotes, so a string value apprater prints as
        // "\"apprater\""; a number, object or missing field never matches.
        if(jsonObject.has("taplytics") && jsonObject.get("taplytics").toString().equals("\"apprater\"")) {
            SharedPreferences.Editor editor =
                    context.getSharedPreferences("appraterInApp", Context.MODE_PRIVATE).edit();
            editor.putBoolean(("appraterInApp"), true);
            // commit writes synchronously before pushReceived returns, so the flag is stored when
            // the method ends.
            editor.commit();
        }
    }
}
