package com.jalrivik.linebus.customer;

import android.app.Application;

import com.google.android.gms.analytics.k;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The application: holds the Google sign-in client, the Google Analytics tracker and Firebase
 * Analytics that the screens and the web bridges use.
 */
public class App extends Application {
    private static App instance;
    private GoogleApiClient googleApiClient;
    private k tracker;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(e.c.b.c.b.a.a_2.f)
                .build();
        googleApiClient.connect();

        tracker = new k();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public k getTracker() {
        return tracker;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return FirebaseAnalytics.getInstance(this);
    }
}
