// Stand-in for the support library's NotificationCompat (obfuscated name android.support.v4.app.z used by
// the app); its Builder c_2 is handed on to android.app.Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class z {
    public static class c_2 {
        private final Notification.Builder builder;

        public c_2(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** setTicker */
        public c_2 p(CharSequence ticker) { builder.setTicker(ticker); return this; }

        /** setSmallIcon */
        public c_2 m(int icon) { builder.setSmallIcon(icon); return this; }

        /** setContentTitle */
        public c_2 h(CharSequence title) { builder.setContentTitle(title); return this; }

        /** setAutoCancel */
        public c_2 c(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        /** setContentText */
        public c_2 g(CharSequence text) { builder.setContentText(text); return this; }

        /** setWhen */
        public c_2 q(long when) { builder.setWhen(when); return this; }

        /** setDefaults */
        public c_2 i(int defaults) { builder.setDefaults(defaults); return this; }

        /** setContentIntent */
        public c_2 f(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        /** build */
        public Notification a() { return builder.build(); }
    }
}
