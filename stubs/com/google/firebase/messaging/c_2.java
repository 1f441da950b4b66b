// Stand-in for Firebase Cloud Messaging's RemoteMessage (obfuscated name c_2 used by the app): sender, data
// payload and an optional notification part (title and body), built by whoever delivers the message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final String from;
    private final Map<String, String> data;
    private final b_2 notification;

    /** A notification part exists when a title or a body is given. */
    public c_2(String from, Map<String, String> data, String title, String body) {
        this.from = from;
        this.data = data == null ? new HashMap<>() : data;
        this.notification = title == null && body == null ? null : new b_2(title, body);
    }

    /** getFrom */
    public String K() {
        return from;
    }

    /** getData */
    public Map<String, String> G() {
        return data;
    }

    /** getNotification */
    public b_2 M() {
        return notification;
    }

    /** RemoteMessage.Notification */
    public static class b_2 {
        private final String title;
        private final String body;

        b_2(String title, String body) {
            this.title = title;
            this.body = body;
        }

        /** getBody */
        public String a() {
            return body;
        }

        /** getTitle */
        public String b() {
            return title;
        }
    }
}
