// Stand-in for the Facebook SDK GraphRequest: no Graph API; the "me" request answers, on the main
// thread, with the requested fields of the profile that the log-in answer carried (an error if none).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** executeAsync */
    public void i() {
        // Unlike the SDK, no Graph API call is made: the answer waits on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.profile == null) {
                    callback.onCompleted(null, new GraphResponse(new FacebookException("no profile for this access token")));
                    return;
                }
                callback.onCompleted(me(), new GraphResponse(null));
            }
        });
    }

    private JSONObject me() {
        String fields = parameters.getString("fields");
        JSONObject result = new JSONObject();
        try {
            for (Iterator<String> keys = token.profile.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // Without fields every profile key is kept; commas on both ends stop "name"
                // matching "first_name".
                if (fields == null || ("," + fields + ",").contains("," + key + ",")) {
                    result.put(key, token.profile.get(key));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return result;
    }
}
