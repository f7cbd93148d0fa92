package com.syvotor.search;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley request queue for the whole app, built on the application context.
 */
public class RocketmanVolleySingleton {

    private static RocketmanVolleySingleton mInstance;
    private final RequestQueue mRequestQueue;

    private RocketmanVolleySingleton(Context context) {
        // Built as Volley.newRequestQueue does on API 9 and later, without naming its Apache HTTP
        // fallback, which the platform no longer ships.
        mRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        mRequestQueue.start();
    }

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
