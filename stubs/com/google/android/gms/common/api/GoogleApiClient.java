// Stand-in for play-services GoogleApiClient: no service behind it; connect() marks it connected,
// n() = isConnected, signOuts counts sign-outs made through it.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * connect() marks the client connected at once and calls no callbacks, unlike play services, where
 * connecting is asynchronous.
 */
public class GoogleApiClient {
    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(e.c.b.c.e.b_2 result);
    }

    public final List<Object> apis = new ArrayList<>();
    public int signOuts;
    private boolean connected;

    public void connect() {
        connected = true;
    }

    public boolean n() {
        return connected;
    }

    public static class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        public Builder(Context context) {
        }

        public Builder addApi(Object api) {
            client.apis.add(api);
            return this;
        }

        public GoogleApiClient build() {
            return client;
        }
    }
}
