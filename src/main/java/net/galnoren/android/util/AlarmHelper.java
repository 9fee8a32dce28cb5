/*
 * Schedules and cancels repeating wake-up alarms that start a service class, and cancels
 * notifications by id. An alarm is identified by its PendingIntent, which is built from the
 * service class and a request code, so scheduling and cancelling must use the same pair. The
 * overloads without an id use code 0.
 */
package net.galnoren.android.util;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class AlarmHelper
{
    public static AlarmManager getAlarmManager(Context context)
    {
        return ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    public static PendingIntent getAlarmIntent(Context context, Class<?> service, int id)
    {
        // FLAG_UPDATE_CURRENT reuses a matching pending intent rather than adding a second one, so
        // rescheduling with the same id replaces the earlier alarm.
        return (PendingIntent.getService(context, id, new Intent(context, service),
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    public static PendingIntent getAlarmIntent(Context context, Class<?> service)
    {
        return (getAlarmIntent(context, service, 0));
    }

    public static void scheduleRepeatingAlarm(Context context, int startDelaySeconds,
                                              double intervalMinutes, Class<?> service,
                                              int id)
    {
        final int second = 1000;
        // The delay product is computed as an int, so delays above about 2,147,483 seconds wrap
        // before widening to long.
        long firstTime = System.currentTimeMillis() + startDelaySeconds * second;

        // The interval is truncated to whole milliseconds, e.g. 1.5 minutes gives 1.5*60*1000 =
        // 90000; inexact timing lets the system shift deliveries.
        getAlarmManager(context).setInexactRepeating(
                AlarmManager.RTC_WAKEUP, firstTime,
                (int) (intervalMinutes * 60 * second), getAlarmIntent(context, service, id));
    }

    public static void scheduleRepeatingAlarm(Context context, int startDelaySeconds,
                                              double intervalMinutes, Class<?> service)
    {
        scheduleRepeatingAlarm(context, startDelaySeconds, intervalMinutes, service, 0);
    }

    public static void scheduleEveryMinute(Context context, Class<?> service)
    {
        scheduleRepeatingAlarm(context, 0, 1, service);
    }

    public static void cancelAlarm(Context context, Class<?> service)
    {
        // Targets code 0 only, so alarms scheduled with another id stay active.
        getAlarmManager(context).cancel(getAlarmIntent(context, service));
    }

    public static void cancelNotification(Context context, int id)
    {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
    }

    public static void cancelAllNotifications(Context context)
    {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
