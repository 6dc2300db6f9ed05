/*
 * Posts a system notification from the application context, first creating its channel on Android
 * O and later, where the builder must name a channel.
 */
package com.altero.pugpig.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class PPAppUtils
{
    static final String NOTIFICATION_CHANNEL = "app_notifications";

    /**
     * Posts a notification under the given id: the summary is its title line, the text its body,
     * and the title its ticker.
     */
    public static void showNotification(int id, String title, String summary, String text, PendingIntent intent)
    {
        Context context = Application.context();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // Creating a channel again with the same id does not make a second channel.
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, NOTIFICATION_CHANNEL);
        }
        else
        {
            builder = new Notification.Builder(context);
        }
        // setAutoCancel(true) makes a tap on the notification dismiss it; the system warning icon
        // serves as the small icon.
        builder.setSmallIcon(android.R.drawable.stat_sys_warning)
                .setTicker(title)
                .setContentTitle(summary)
                .setContentText(text)
                .setContentIntent(intent)
                .setAutoCancel(true);
        // Posting again under the same id replaces the earlier notification.
        manager.notify(id, builder.build());
    }
}
