/*
 * Robolectric tests cover four features: the rating dialog that AppRater shows from the launch
 * count in the "apprater" preferences, a push broadcast that arms a one-time in-app rating prompt,
 * an arrival alarm set by NotificationAdapter, and the favourites home-screen widget with the
 * service it starts. ShadowDialog records every dialog shown during a test, so a prompt is
 * detected as growth of that list. setUp stores first_install as false before each test. tearDown
 * signs out the named Firebase app's user and deletes all favourites.
 */
package com.syvotor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.syvotor.adapters.NotificationAdapter;
import com.syvotor.common.FirebaseWrapper;
import com.syvotor.data.FavouriteData;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;
import com.syvotor.search.FavouritesFacade;
import com.syvotor.services.AppRater;
import com.syvotor.services.WidgetForegroundLocationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 and 21: rating prompts, arrival alarms, the favourites widget. */
@RunWith(RobolectricTestRunner.class)
public class RatingAndNotificationsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("first_install", false).commit();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance(FirebaseApp.getInstance(FirebaseWrapper.getFirebaseInstanceName())).signOut();
        FavouritesFacade.deleteAllFavourites();
    }

    private MainActivity launchMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Calls app_launched once as one launch and reports whether that call added a shown dialog.
     * The launch-count tests treat each call as the next launch, as the loop over launches 101 to
     * 199 shows.
     */
    private boolean prompts(MainActivity main) {
        int shown = ShadowDialog.getShownDialogs().size();
        AppRater.app_launched(main);
        return ShadowDialog.getShownDialogs().size() > shown;
    }

    private SharedPreferences rater() {
        return app.getSharedPreferences("apprater", 0);
    }

    @Test
    public void tenthLaunchPromptsAndNoThanksStopsIt() {
        // Starting from 8, the first launch takes the count to 9 with no dialog, and the second
        // reaches 10 and prompts.
        rater().edit().putLong("launch_count", 8).commit();
        launchMain();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        launchMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.nothanksbutton).performClick();
        assertFalse(dialog.isShowing());

        // After No thanks the prompt stays off: a later launch shows no second dialog and leaves
        // the stored count at 99.
        rater().edit().putLong("launch_count", 99).commit();
        launchMain();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(99, rater().getLong("launch_count", 0));
    }

    @Test
    public void laterPromptsAgainAtLaunch100ThenEveryHundred() {
        MainActivity main = launchMain();
        // With requestedAt set below 100, the first call takes the count to 99 without a prompt,
        // and the second reaches 100 and prompts.
        rater().edit().putLong("launch_count", 98).putInt("requestedAt", 10).commit();
        assertFalse(prompts(main));
        assertTrue(prompts(main));
        // Later defers the prompt: none of launches 101 to 199 shows a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.laterbutton).performClick();
        int shown = 0;
        for (int launch = 101; launch < 200; launch++) {
            shown += prompts(main) ? 1 : 0;
        }
        assertEquals(0, shown);
        // A count of 256 has passed 200, so the next launch prompts and stores 200 in requestedAt.
        // From 298, the next call gives 299 without a prompt and the one after gives 300 with one.
        rater().edit().putLong("launch_count", 256).commit();
        assertTrue(prompts(main));
        assertEquals(200, rater().getInt("requestedAt", 0));
        rater().edit().putLong("launch_count", 298).commit();
        assertFalse(prompts(main));
        assertTrue(prompts(main));
    }

    @Test
    public void appraterPushShowsInAppPromptOnce() {
        SharedPreferences inApp = app.getSharedPreferences("appraterInApp", 0);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
        // The copy carries the promo value, while push itself is sent without any extra, so
        // neither a non-apprater value nor a missing key arms the prompt.
        app.sendBroadcast(new Intent(push).putExtra("custom_keys", "{\"taplytics\":\"promo\"}"));
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(inApp.getBoolean("appraterInApp", false));

        // From here push itself carries the apprater value, which sets the appraterInApp flag once
        // received.
        push.putExtra("custom_keys", "{\"taplytics\":\"apprater\"}");
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(inApp.getBoolean("appraterInApp", false));
        launchMain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingInApp)).setRating(4);
        // Setting a rating in the prompt that this launch showed closes it.
        assertFalse(dialog.isShowing());

        // Opening that push does not arm the prompt again.
        app.sendBroadcast(new Intent(push).setAction("taplytics.push.OPEN"));
        shadowOf(Looper.getMainLooper()).idle();
        launchMain();
        // No new dialog appeared on that launch, so the latest one recorded is still the rated
        // prompt.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void alarmPostsArrivalNotification() throws Exception {
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("notify_001"));
        PredictionRouteData route = new PredictionRouteData();
        route.setAgencyTag("metro");
        route.setRouteTag("10");
        route.setRouteTitle("10-Harbour");
        route.setStopTag("1003");
        route.setStopTitle("Central Station");
        PredictionData prediction = new PredictionData();
        prediction.setTrip_tag("t7");
        NotificationAdapter adapter = new NotificationAdapter(600, app, 5);
        // Each call sets an alarm keyed by agency, route, stop, trip tag and the third argument,
        // as the keys used for killNotification and hashCode show. Killing the 900 key leaves one
        // alarm.
        adapter.startNotifcation(route, prediction, 600);
        adapter.startNotifcation(route, prediction, 900);
        adapter.killNotification("metro-10-1003-t7-900");

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Robolectric's clock does not advance on its own, so elapsedRealtime read now equals its
        // value at scheduling, and the alarm is due exactly 300 000 ms later.
        assertEquals(SystemClock.elapsedRealtime() + 300_000, alarm.triggerAtTime);
        // Fires the alarm's PendingIntent by hand, and idling the looper then lets the receiver
        // post the notification.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        // The notification id is the hashCode of the same key string the alarm used.
        Notification posted = shadowOf(notifications).getNotification("metro-10-1003-t7-600".hashCode());
        assertEquals("notify_001", posted.getChannelId());
        assertEquals("Central Station", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("10-Harbour is 5 minutes away", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void widgetListsFavouritesAndStartsService() {
        FavouriteData favourite = new FavouriteData();
        favourite.setAgencyTag("metro");
        favourite.setRouteTag("22");
        favourite.setStopTag("1005");
        favourite.setStopTitle("College St & Park Ave");
        FavouritesFacade.addFavourite(favourite);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating the widget runs the provider, which renders the one stored favourite as a
        // single row and hides the empty view.
        View widget = widgets.getViewFor(widgets.createWidget(FavouritesAppWidgetProvider.class, R.layout.favourites_widget));
        ViewGroup rows = widget.findViewById(R.id.widget_list);
        assertEquals(1, rows.getChildCount());
        assertEquals("22", ((TextView) rows.getChildAt(0).findViewById(R.id.tvWidgetRoute)).getText().toString());
        assertEquals("College St & Park Ave", ((TextView) rows.getChildAt(0).findViewById(R.id.tvWidgetStop)).getText().toString());
        assertEquals(View.GONE, widget.findViewById(R.id.widget_empty).getVisibility());

        // The provider also starts WidgetForegroundLocationService, and its Intent is reused to
        // build and start the service.
        Intent started = shadowOf((android.app.Application) app).getNextStartedService();
        assertEquals(WidgetForegroundLocationService.class.getName(), started.getComponent().getClassName());
        WidgetForegroundLocationService service = Robolectric.buildService(WidgetForegroundLocationService.class, started)
                .create().startCommand(0, 1).get();
        // The content intent of the service's foreground notification must resolve to an activity.
        Intent open = shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent();
        assertNotNull(app.getPackageManager().resolveActivity(open, 0));
    }
}
