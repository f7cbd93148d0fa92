/*
 * Runs a started, unbound service that, on Android 10 (API 29) and later, puts itself in the
 * foreground with a location-type notification whose tap opens the splash screen. On older
 * versions onStartCommand posts nothing and only asks to be restarted, and onDestroy tears down
 * the foreground state.
 */
package com.syvotor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.syvotor.RocketmanSplashActivity;
import com.syvotor.R;

public class WidgetForegroundLocationService extends Service {
    /**
     * The same ID names the channel and the notification built on it, so both places must match.
     */
    private static final String NOTIFICATION_SERVICE_CHANNEL_ID =
            "rmWidgetNotification1";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service only runs when started.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The channel has to exist before a notification is posted on it.
            createServiceNotificationChannel();

            final Intent notificationIntent = new Intent(this, RocketmanSplashActivity.class);
            final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);

            final Notification notification =
                    new NotificationCompat.Builder(this, NOTIFICATION_SERVICE_CHANNEL_ID)
                            .setContentTitle(getString(R.string.widget_notification_title))
                            .setContentText(getString(R.string.widget_notification_body))
                            .setSmallIcon(R.drawable.ic_rocket_white)
                            .setContentIntent(pendingIntent)
                            .build();

            // The ID must be non-zero, and the location type has to be declared for this service
            // in the manifest.
            startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        }
        // Asks the system to recreate the service, possibly with a null intent, if it kills the
        // process.
        return START_STICKY;
    }

    private void createServiceNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final NotificationChannel serviceChannel = new NotificationChannel(
                    NOTIFICATION_SERVICE_CHANNEL_ID,
                    getString(R.string.notifications_channel_widget_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            final NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(serviceChannel);
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);
        stopSelf();
        super.onDestroy();
    }
}
