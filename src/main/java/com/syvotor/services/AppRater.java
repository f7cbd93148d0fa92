/*
 * Decides on each launch whether to ask the user to rate the app. It keeps a launch counter, the
 * last prompt threshold and an opt-out flag in the private "apprater" preferences. app_launched
 * counts the launch and picks a threshold. showRateDialog shows a three-button dialog, and for
 * rate or no thanks it writes the opt-out flag through the same editor. Prompts fall at launch 10,
 * at launch 100 and then at every further 100 launches until the user opts out.
 */
package com.syvotor.services;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.browser.customtabs.CustomTabsIntent;

import com.syvotor.R;

public class AppRater {

        private final static String APP_TITLE = "Rocketman";// App Name
        private final static String APP_PNAME = "com.syvotor";// Package Name

        public static void app_launched(Activity mContext) {
            SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
            // Once the user has rated or declined, the launch counter also stops advancing,
            // because nothing below runs.
            if (prefs.getBoolean("dontshowagain", false)) {
                return;
            }

            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Launch count at which the rating dialog was last requested
            int lastReqApp = prefs.getInt("requestedAt", 0);

            // lastReqApp is 0 only before any prompt, so this fires once, at launch 10. It stores
            // 10 so that launches 11 to 99 skip it.
            if(launch_count >= 10 && launch_count < 100 && lastReqApp == 0) {
                lastReqApp = 10;
                showRateDialog(mContext,editor);
            }

            // After the launch-10 prompt this fires once, at launch 100, and stores 100, so
            // launches 101 to 199 skip it.
            if(launch_count >= 100 && launch_count < 200 && lastReqApp < 100) {
                lastReqApp = 100;
                showRateDialog(mContext, editor);
            }

            // From launch 200 on, a prompt needs 100 launches since the stored one. With 100
            // stored, launch 200 prompts and stores 200 (200/100*100), launch 250 skips, and
            // launch 300 prompts.
            if (launch_count >= 200 && launch_count - lastReqApp >= 100) {
                lastReqApp = (int) (launch_count / 100) * 100;
                showRateDialog(mContext, editor);
            }

            // The counter and threshold are committed after the dialog is shown; a later button
            // press commits its flag through this same editor.
            editor.putInt("requestedAt",lastReqApp);
            // Commit changes
            editor.commit();
        }

        /**
         * Rate now opens the store page in a Custom Tab. Later only closes the dialog, leaving the
         * prompt schedule unchanged. With a null editor, no opt-out is saved.
         */
        public static void showRateDialog(final Activity mContext,final SharedPreferences.Editor editor) {
            final Dialog dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.showrate);

            Button ratebutton = dialog.findViewById(R.id.ratenowbutton);
            Button laterbutton = dialog.findViewById(R.id.laterbutton);
            Button nothanksbutton = dialog.findViewById(R.id.nothanksbutton);

            ratebutton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(mContext, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME));
                    dialog.dismiss();
                }
            });
            laterbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            nothanksbutton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (editor != null) {
                        editor.putBoolean("dontshowagain", true);
                        editor.commit();
                    }
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }
