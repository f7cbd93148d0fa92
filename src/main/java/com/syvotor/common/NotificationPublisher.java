/*
 * Posts the Notification carried in its intent, then removes that notification's key from a JSON
 * string list kept in the default shared preferences. removeElementInArrayList reads the list
 * through getArrayList and writes it back through save, and both use the "notifications"
 * preference key.
 */
package com.syvotor.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NotificationPublisher extends BroadcastReceiver {

    public static String NOTIFICATION_ID = "notification-id";
    public static String NOTIFICATION = "notification";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = intent.getParcelableExtra(NOTIFICATION);
        // When the id extra is missing it defaults to 0, and notifications posted with the same id
        // replace each other.
        int id = intent.getIntExtra(NOTIFICATION_ID, 0);
        notificationManager.notify(id, notification);
        String key = intent.getStringExtra("notification_key");
        removeElementInArrayList(key, context);

    }


    public void removeElementInArrayList(String key, Context context){
        ArrayList<String> arrayList = getArrayList(context);
        // When nothing is stored yet, an empty list is saved instead, so later reads find valid
        // JSON.
        if(arrayList == null){
            arrayList = new ArrayList<String>();
        }else{
            // This removes only the first equal entry, and a key that is not in the list leaves it
            // unchanged.
            arrayList.remove(key);
        }

        save(arrayList, context);
    }

    public void save(ArrayList<String> arrayList, Context context){
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();

        Gson gson = new Gson();
        // gson is a new Gson, so the instanceof test holds and the GsonInstrumentation branch
        // runs.
        String json = !(gson instanceof Gson) ? gson.toJson(arrayList) : GsonInstrumentation.toJson(gson, arrayList);

        editor.putString("notifications", json);

        // apply writes in the background, so the write may not be finished when this method
        // returns.
        editor.apply();
    }

    public ArrayList<String> getArrayList(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        Gson gson = new Gson();
        String json = settings.getString("notifications", null);
        Type type = new TypeToken<ArrayList<String>>() {}.getType();
        return !(gson instanceof Gson) ? gson.fromJson(json, type) : GsonInstrumentation.fromJson(gson, json, type);

    }
}
