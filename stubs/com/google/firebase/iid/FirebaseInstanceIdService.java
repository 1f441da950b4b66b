// Stand-in for Firebase's FirebaseInstanceIdService: a plain Service whose f() (onTokenRefresh) the app overrides.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    /** onTokenRefresh */
    public void f() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
