/*
 * Lazily builds one Volley RequestQueue on the first getInstance call. addToRequestQueue hands
 * requests to that queue.
 */
package com.syvotor.search;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app, built on the application context.
 */
public class RocketmanVolleySingleton {

    private static RocketmanVolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private RocketmanVolleySingleton(Context context) {
        // The application context keeps the long-lived queue from holding an activity passed in by
        // the first caller.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * synchronized stops two first callers from building two queues. After the first call the
     * context argument is ignored.
     */
    public static synchronized RocketmanVolleySingleton getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new RocketmanVolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        mRequestQueue.add(request);
    }
}
