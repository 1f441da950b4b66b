/*
 * Instance-ID service whose override f first runs the superclass code. It then stores the result
 * of FirebaseInstanceId.b().c() as token and logs only whether that is null, never the value
 * itself.
 */
package com.jalrivik.linebus.customer.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.jalrivik.linebus.customer.login.Logger;

public class FcmFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void f() {
        super.f();

        String token = FirebaseInstanceId.b().c();
        Logger.logInfo("Refreshed token: " + (token != null ? "received" : "null"));
    }
}
