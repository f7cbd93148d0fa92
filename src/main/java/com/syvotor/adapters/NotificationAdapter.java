/*
 * Schedules and cancels alarm-driven arrival notifications for a transit route. startNotifcation
 * builds a notification saying the route is duration minutes away and wraps it in a broadcast
 * intent aimed at NotificationPublisher. It then sets a wakeup alarm at the current
 * elapsed-realtime plus the arrival time (the field time, in seconds) minus the lead time.
 * killNotification rebuilds a matching PendingIntent from a key string and cancels it, so it must
 * receive the same string stored as notification_key.
 */
package com.syvotor.adapters;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import androidx.core.app.NotificationCompat;

import com.syvotor.R;
import com.syvotor.common.NotificationPublisher;
import com.syvotor.data.PredictionData;
import com.syvotor.data.PredictionRouteData;

import java.util.concurrent.TimeUnit;

public class NotificationAdapter {
  public long time;
  public Context context;

  public int duration;

  public NotificationAdapter(long time, Context context, int duration) {
    this.time = time;
    this.context = context;
    this.duration = duration;
  }

  /**
   * Adds the gap between arrival and lead to the elapsed-realtime clock; for example, an arrival
   * of 600000 ms and a lead of 300000 ms gives now plus 300000. A lead larger than the arrival
   * gives a time before now.
   */
  public long setAlarmTime(long arrivalInMillis, long leadInMillis) {
    return SystemClock.elapsedRealtime() + (arrivalInMillis - leadInMillis);
  }

  private Notification getNotification(String content, PredictionRouteData route, PredictionData predData) {
    NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "notify_001");
    builder.setSmallIcon(R.drawable.ic_logo);
    builder.setContentTitle(route.getStopTitle());
    builder.setContentText(route.getRouteTitle() + content);
    return builder.build();
  }

  public void startNotifcation(PredictionRouteData pred_route, PredictionData predData, int time) {
    Intent notificationIntent = new Intent(context, NotificationPublisher.class);
    // The request code is the hash of "stopKey-tripTag-time", using the parameter time rather than
    // the field; the same string is stored under notification_key so it can later be handed to
    // killNotification.
    int notificationId = (pred_route.getStopKey() + "-" + predData.getTrip_tag() + "-" + time).hashCode();

    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION_ID, notificationId);
    notificationIntent.putExtra("notification_key", pred_route.getStopKey() + "-" + predData.getTrip_tag() + "-" + time);
    String content = " is " + duration + " minutes away";
    Notification notification = getNotification(content, pred_route, predData);
    notificationIntent.putExtra(NotificationPublisher.NOTIFICATION, notification);
    // With the same request code and target, FLAG_UPDATE_CURRENT reuses an existing PendingIntent
    // and replaces its extras, so scheduling the same key again overwrites the pending
    // notification.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId,
            notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    // Uses the field time (seconds until arrival) and the field duration (minutes of lead); the
    // method's time parameter plays no part in the alarm moment.
    long futureInMillis = setAlarmTime(TimeUnit.SECONDS.toMillis(this.time), TimeUnit.MINUTES.toMillis(duration));
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
  }

  public void killNotification(String key) {
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, NotificationPublisher.class);
    // Cancelling only matches when both the request code and the target class equal those used in
    // startNotifcation; extras are not compared when matching intents.
    intent.putExtra(NotificationPublisher.NOTIFICATION_ID, key.hashCode());
    PendingIntent cancelIntent = PendingIntent.getBroadcast(context, key.hashCode(), intent,
            PendingIntent.FLAG_UPDATE_CURRENT);
    alarmManager.cancel(cancelIntent);
  }
}
