/*
 * Receives calls from JavaScript in a web page and stores user details from them. method reads a
 * "method" name and a "data" string from the text passed to a_2.i. Only "saveUserInfo" is handled,
 * and any other name is ignored. saveUserInfo writes each field to PrefsStore, after first signing
 * out of Google and Facebook when isLogin is 2. The Page given to the constructor is not kept.
 */
package com.jalrivik.linebus.customer.webbridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.l;
import com.jalrivik.linebus.customer.App;
import com.jalrivik.linebus.customer.login.Logger;
import com.jalrivik.linebus.customer.login.PrefsStore;
import com.jalrivik.linebus.customer.view.page.Page;

import e.a.a.a_2;
import e.a.a.e_2;

public class JsBridge {

    private Context context;

    public JsBridge(Context context, Page page) {
        this.context = context;
    }

    @JavascriptInterface
    public void method(String json) {
        Logger.logInfoTag("acme-customer-info", "bridge call received");
        e_2 jsonBody = a_2.i(json);
        String method = jsonBody.I("method");
        // The data travels as text inside the outer message and is passed through a_2.i again in
        // saveUserInfo.
        String dataJson = jsonBody.I("data");
        if ("saveUserInfo".equals(method)) {
            saveUserInfo(dataJson);
        }
    }

    @JavascriptInterface
    private void saveUserInfo(String dataJson) {
        e_2 dataJsonBody = a_2.i(dataJson);
        String id = dataJsonBody.I("id");
        String accessToken = dataJsonBody.I("accessToken");
        String account = dataJsonBody.I("account");
        String firstName = dataJsonBody.I("firstName");
        String lastName = dataJsonBody.I("lastName");
        String phone = dataJsonBody.I("phone");
        String purePhone = dataJsonBody.I("purePhone");
        String email = dataJsonBody.I("email");
        String sessionId = dataJsonBody.I("sessionId");
        String authCode = dataJsonBody.I("authCode");
        int thirdPartyLogin = dataJsonBody.A("thirdPartyLogin");
        int isLogin = dataJsonBody.A("isLogin");
        // The sign-out runs before anything is written, and all values, including isLogin 2, are
        // still saved afterwards.
        if (isLogin == 2) {
            logout();
        }

        // Each value is stored under its own key in PrefsStore, named after the field it came
        // from.
        PrefsStore.getInstance()
                  .putString(context, "id", id);
        PrefsStore.getInstance()
                  .putString(context, "accessToken", accessToken);
        PrefsStore.getInstance()
                  .putString(context, "account", account);
        PrefsStore.getInstance()
                  .putString(context, "firstName", firstName);
        PrefsStore.getInstance()
                  .putString(context, "lastName", lastName);
        PrefsStore.getInstance()
                  .putString(context, "phone", phone);
        PrefsStore.getInstance()
                  .putString(context, "purePhone", purePhone);
        PrefsStore.getInstance()
                  .putString(context, "email", email);
        PrefsStore.getInstance()
                  .putString(context, "sessionId", sessionId);
        PrefsStore.getInstance()
                  .putString(context, "authCode", authCode);
        PrefsStore.getInstance()
                  .putInt(context, "thirdPartyLogin", thirdPartyLogin);
        PrefsStore.getInstance()
                  .putInt(context, "isLogin", isLogin);


    }

    @JavascriptInterface
    private void logout() {
        Logger.logDebug("..........................log out..........................");
        try {

            // The Google sign-out is attempted only when n() on the app's client returns true, and
            // the callback only logs the resulting Status.
            if (App.getInstance()
                    .getGoogleApiClient()
                    .n()) {
                e.c.b.c.b.a.a_2.f.d(App.getInstance()
                          .getGoogleApiClient()).b(new l<Status>() {

                    @Override
                    public void a(Status status) {
                        Logger.logDebugTag("google sign -->", "google登录状态:" + status);
                    }
                });
            }
            // The Facebook call runs whether or not the Google branch ran.
            com.facebook.login.m.e().k();

        } catch (Exception err) {
            // Any exception is logged and swallowed, so saveUserInfo still goes on to store the
            // new values.
            Logger.logException(err.getMessage(), err);
        }

    }
}
