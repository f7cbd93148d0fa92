// Stand-in for the New Relic agent: makes the plain JSONObject call.
package com.newrelic.agent.android.instrumentation;

import org.json.JSONObject;

public class JSONObjectInstrumentation {

    public static String toString(JSONObject jsonObject) {
        return jsonObject.toString();
    }
}
