/*
 * Drives the push-message service and the token-refresh service inside Robolectric and checks what
 * each leaves behind: a posted notification, its channel and the activity it opens, or a log line.
 * Two c_2 messages are handed to the same service through g, one after the other, so the empty
 * notification list after the first call is the baseline the second call is measured against.
 */
package com.jalrivik.linebus.customer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.c_2;
import com.jalrivik.linebus.customer.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

/** Push: messages handed to the messaging service, and a token refresh. */
@RunWith(RobolectricTestRunner.class)
public class FcmFirebaseMessagingServiceTest {

    @Test
    public void aNotificationPartBecomesANotificationThatOpensMain() {
        FcmFirebaseMessagingService service = Robolectric.buildService(FcmFirebaseMessagingService.class).create().get();
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);

        service.g(new c_2("sender-1", Map.of("route", "5"), null, null));
        // The first message carries only a map, with null in both text slots, and after it the
        // shadow manager still holds no notification.
        assertEquals(0, shadowOf(manager).size());

        service.g(new c_2("sender-1", null, "Bus delayed", "Line 5 leaves at 10:15"));
        // Index 0 is the notification from the second call, since the first call posted none.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("sTkIrK7LJUv7wivt", notification.getChannelId());
        assertEquals("sTkIrK7LJUv7wivt", manager.getNotificationChannel("sTkIrK7LJUv7wivt").getId());
        assertEquals("Bus delayed", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Line 5 leaves at 10:15", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent returns the intent wrapped in the PendingIntent, so its component shows
        // which activity a tap on the notification opens.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void tokenRefreshReadsTheToken() {
        Robolectric.buildService(FcmFirebaseInstanceIDService.class).create().get().f();
        // Only the shadow log is checked, and a line must match this text exactly.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Refreshed token: received".equals(log.msg)));
    }
}
