/*
 * Shows a dialog asking for a star rating or a tap through to the store. Each step is reported to
 * Taplytics as an "In App Rating" event whose action attribute is view, rate, click or close.
 * app_launched logs a view and shows the dialog on every call, with no launch counting or opt-out.
 * showRateDialog wires up the rating bar and two buttons; each one logs its action and then
 * dismisses the dialog.
 */
package com.syvotor.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.browser.customtabs.CustomTabsIntent;

import com.syvotor.R;
import com.taplytics.sdk.Taplytics;

import org.json.JSONException;
import org.json.JSONObject;

public class AppRaterInApp {

    private final static String APP_TITLE = "Rocketman";// App Name
    private final static String APP_PNAME = "com.syvotor";// Package Name

    public static void app_launched(Activity mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("appraterInApp", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = prefs.edit();
        JSONObject attributes = new JSONObject();

        // A JSONException here is only printed, so the event is still sent with whatever
        // attributes were set.
        try {
            attributes.put("action","view");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Taplytics.logEvent("In App Rating",null,attributes);

        showRateDialog(mContext,editor);
    }

    public static void showRateDialog(final Activity mContext,final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.showrate_inapp);
        Button rateNowButton = dialog.findViewById(R.id.ratenowbutton);
        Button laterButton = dialog.findViewById(R.id.laterbutton);
        RatingBar ratingBar = dialog.findViewById(R.id.ratingInApp);
        // Any change in stars logs the new rating with the rate action and closes the dialog at
        // once, so one rating is recorded per showing.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                JSONObject attributes = new JSONObject();

                try {
                    attributes.put("action","rate");
                    attributes.put("rating",rating);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Taplytics.logEvent("In App Rating",null,attributes);

                dialog.dismiss();
            }
        });

        // Logs the click, then opens the store listing for APP_PNAME in a Custom Tab.
        rateNowButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                JSONObject attributes = new JSONObject();

                try {
                    attributes.put("action","click");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Taplytics.logEvent("In App Rating",null,attributes);

                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                customTabsIntent.launchUrl(mContext, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME));
                dialog.dismiss();
            }
        });
        // Logs close and dismisses the dialog; nothing is stored, so the next call shows the
        // dialog again.
        laterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                JSONObject attributes = new JSONObject();

                try {
                    attributes.put("action","close");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Taplytics.logEvent("In App Rating",null,attributes);

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
