// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a plain Service; a message handed to
// g(c_2) (onMessageReceived) reaches the app's override. No push channel exists here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** onMessageReceived */
    public void g(c_2 message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
