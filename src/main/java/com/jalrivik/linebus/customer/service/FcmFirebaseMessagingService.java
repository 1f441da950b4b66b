/*
 * Receives Firebase messages and turns their notification part into a system notification. The g
 * override logs values read from the message and calls showNotification when M() is non-null,
 * passing M().b() as the title and M().a() as the body. showNotification creates a channel on API
 * 26 and later, points a PendingIntent at MainActivity and builds the notification with the same
 * channel id.
 */
package com.jalrivik.linebus.customer.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.z;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.c_2;
import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.activity.MainActivity;
import com.jalrivik.linebus.customer.login.Logger;

public class FcmFirebaseMessagingService extends FirebaseMessagingService {

    private void showNotification(String title, String body) {
        Context context = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(FcmFirebaseMessagingService.this, MainActivity.class);

        // NotificationChannel exists only from API 26, and on those versions a notification needs
        // a channel to be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {  // API 26 and above
            String id = "sTkIrK7LJUv7wivt";
            // Creating a channel whose id already exists adds no second channel, so running this
            // for every message keeps one. The builder below must use this same id.
            NotificationChannel channel = new NotificationChannel(id,
                    "channel_" + id, NotificationManager.IMPORTANCE_DEFAULT);

            channel.setDescription("channel通道");
            channel.enableLights(false);
            channel.enableVibration(false);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single PendingIntent for every
        // notification.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        z.c_2 builder = new z.c_2(context, "sTkIrK7LJUv7wivt");

        builder.p(title);
        builder.m(R.drawable.station_left);
        builder.h(title);
        builder.c(true);
        builder.g(body);
        builder.q(System.currentTimeMillis());
        builder.i(3);
        builder.f(pendingNotificationIntent);

        if (notificationManager != null) {
            // The fixed id 0 with no tag makes each new notification replace the one before it.
            notificationManager.notify(0, builder.a());
        }
    }

    @Override
    public void g(c_2 remoteMessage) {
        super.g(remoteMessage);

        Logger.logInfo("remoteMessageFrom: " + remoteMessage.K());

        // The payload is logged only when it has entries.
        if (remoteMessage.G().size() > 0) {
            Logger.logInfo("Message data payload: " + remoteMessage.G());
        }

        // A message whose M() is null is only logged and shows nothing.
        if (remoteMessage.M() != null) {
            Logger.logInfo("Message Notification title: " + remoteMessage.M().b());
            Logger.logInfo("Message Notification Body: " + remoteMessage.M().a());

            // 弹出Notification提示
            showNotification(remoteMessage.M().b(), remoteMessage.M().a());
        }
    }
}
