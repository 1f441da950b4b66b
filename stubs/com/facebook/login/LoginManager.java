// Stand-in for the Facebook SDK LoginManager: no log-in service; j() starts the log-in Intent, and the
// answer handed back to the activity is read from its extras: RESULT_OK with EXTRA_USER_ID (and the
// profile JSON in EXTRA_PROFILE) is a success, RESULT_OK without a user id an error (EXTRA_ERROR),
// anything else a cancel.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager extends m {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_PERMISSIONS = "facebook.permissions";
    public static final String EXTRA_USER_ID = "facebook.userId";
    public static final String EXTRA_PROFILE = "facebook.profile";
    public static final String EXTRA_ERROR = "facebook.error";
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.loginCallback = callback;
    }

    /** logInWithReadPermissions */
    public void j(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK || data == null) {
            callback.onCancel();
            return;
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        if (userId == null) {
            callback.onError(new FacebookException(String.valueOf(data.getStringExtra(EXTRA_ERROR))));
            return;
        }
        JSONObject profile = null;
        try {
            String json = data.getStringExtra(EXTRA_PROFILE);
            profile = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            callback.onError(new FacebookException(e.getMessage()));
            return;
        }
        accessToken = new AccessToken(userId, profile);
        callback.onSuccess(new LoginResult(accessToken));
    }
}
