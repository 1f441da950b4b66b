/*
 * Runs the customer login start-up calls on background threads and reports each outcome to a
 * caller's Handler as a message code. refreshSession first clears the stored login flag. It then
 * replays the stored authCode through loginWithAuthCode, which saves the returned profile fields
 * and sets isLogin back to 1 only on status code 0, and finally fetches an access token to store.
 * fetchConfig separately pulls the app configuration for the current tenant host and hands its tid
 * and push token to ServerConfig. The methods share state only through PrefsStore and
 * ServerConfig, and the failures they catch are logged, not rethrown.
 */
package com.jalrivik.linebus.customer.login;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import e.a.a.a_2;
import e.a.a.d_2;
import e.a.a.e_2;

public class LoginManager
{
    /**
     * Created eagerly; the background threads started below call back into the instance through
     * this field.
     */
    private static LoginManager INSTANCE = new LoginManager();

    /**
     * Posts the stored auth code. When the reply's status code is 0, it copies nine string fields
     * plus the thirdPartyLogin flag into PrefsStore and marks isLogin as 1. A failed request
     * leaves ret null and returns at once, so the isLogin value of 0 that refreshSession wrote
     * earlier stays in place; a non-zero code changes nothing either.
     */
    private void loginWithAuthCode(Context context, String authCode)
    {
        String ret = null;

        try
        {
            e_2 body = new e_2();
            body.put("client", "customerApp");
            body.put("authCode", authCode);
            HttpClient http = new HttpClient();
            http.setConnectTimeout(10 * 1000);
            Logger.logDebugTag("http", ServerConfig.authCodeLoginUrl);
            ret = http.postJson(ServerConfig.authCodeLoginUrl, body);
        }
        catch (Exception ex)
        {
            Logger.logException(ex.getMessage(), ex);
        }

        if (ret == null)
        {
            return;
        }

        try
        {
            e_2 json = a_2.i(ret);
            e_2 statusMap = json.H("status");
            int code = statusMap.A("code");

            if (code == 0)
            {
                e_2 loginResult = json.H("result");
                PrefsStore.getInstance().putString(context, "id", loginResult.I("id"));
                PrefsStore.getInstance().putString(context, "account", loginResult.I("account"));
                PrefsStore.getInstance().putString(context, "firstName", loginResult.I("firstName"));
                PrefsStore.getInstance().putString(context, "lastName", loginResult.I("lastName"));
                PrefsStore.getInstance().putString(context, "phone", loginResult.I("phone"));
                PrefsStore.getInstance().putString(context, "purePhone", loginResult.I("purePhone"));
                PrefsStore.getInstance().putString(context, "email", loginResult.I("email"));
                PrefsStore.getInstance().putString(context, "sessionId", loginResult.I("sessionId"));
                // The authCode in the reply replaces the stored one, and it is this value that the
                // next refreshSession reads and replays.
                PrefsStore.getInstance().putString(context, "authCode", loginResult.I("authCode"));

                // Stored as the int 1 or 0 rather than a boolean, so readers of thirdPartyLogin
                // compare against an int.
                if (loginResult.t("thirdPartyLogin"))
                {
                    PrefsStore.getInstance().putInt(context, "thirdPartyLogin", 1);
                }
                else
                {
                    PrefsStore.getInstance().putInt(context, "thirdPartyLogin", 0);
                }

                // Written last, so isLogin reads 1 only after every profile field above has been
                // stored; a d_2 thrown partway through leaves it at 0.
                PrefsStore.getInstance().putInt(context, "isLogin", 1);
            }
        }
        catch(d_2 ex)
        {
            Logger.logException(ex.getMessage(), ex);
        }
    }

    /**
     * GETs the token endpoint and returns the result string only when the status code is 0. An
     * empty or null reply, a caught failure or a non-zero code all yield null, which
     * refreshSession treats as failure.
     */
    private String fetchAccessToken()
    {
        String ret = null;

        try
        {
            HttpClient http = new HttpClient();
            http.setConnectTimeout(10 * 1000);
            Logger.logDebugTag("http", ServerConfig.authCodeUrl);
            ret = http.fetch(ServerConfig.authCodeUrl);
        }
        catch (Exception ex)
        {
            Logger.logException(ex.getMessage(), ex);
        }

        String accessToken = null;

        if (TextUtils.isEmpty(ret) == false)
        {
            try
            {
                e_2 json = a_2.i(ret);
                e_2 statusMap = json.H("status");
                int code = statusMap.A("code");

                if (code == 0)
                {
                    accessToken = json.I("result");
                }
            }
            catch(d_2 ex)
            {
                Logger.logException(ex.getMessage(), ex);
            }
        }

        return accessToken;
    }

    public static LoginManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Runs on a new thread so the network calls stay off the caller's thread. The Handler gets 0
     * when an access token was obtained and stored, and 1 otherwise. The outcome of the auth-code
     * login has no effect on which message is sent.
     */
    public void refreshSession(final Context context, final Handler handler)
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                // Cleared first so that a skipped or failed re-login leaves the user marked as
                // logged out; loginWithAuthCode sets it back to 1 only on success.
                PrefsStore.getInstance().putInt(context, "isLogin", 0);

                String authCode = PrefsStore.getInstance().getString(context, "authCode");

                if (TextUtils.isEmpty(authCode) == false)
                {
                    INSTANCE.loginWithAuthCode(context, authCode);
                }

                // Requested even when no authCode is stored, so a launch without a previous login
                // still asks for a token.
                String accessToken = INSTANCE.fetchAccessToken();

                if (TextUtils.isEmpty(accessToken))
                {
                    handler.sendEmptyMessage(1);
                }
                else
                {
                    PrefsStore.getInstance().putString(context, "accessToken", accessToken);
                    handler.sendEmptyMessage(0);
                }
            }
        };

        thread.start();
    }

    /**
     * Fetches the app configuration for the current tenant host on a new thread. The Handler
     * receives 2 only when the result holds a non-empty tid and the channel key value is
     * non-empty. Every other outcome, including a missing result entry, sends 1.
     */
    public void fetchConfig(final Context context, final Handler handler)
    {
        Thread thread = new Thread()
        {

            @Override
            public void run()
            {
                String ret = null;

                try
                {
                    HttpClient http = new HttpClient();
                    http.setConnectTimeout(10 * 1000);
                    String url = ServerConfig.appConfigUrl + "?tenantHost=" + ServerConfig.getHost();
                    ret = http.fetch(url);
                    Logger.logDebugTag("http", url + "=" + ret);
                }
                catch (Exception ex)
                {
                    Logger.logException(ex.getMessage(), ex);
                }

                if (ret != null)
                {
                    try
                    {
                        e_2 json = a_2.i(ret);
                        // Checked with get before H so that a reply with no result entry ends with
                        // message 1 straight away.
                        Object o = json.get("result");

                        if (o == null)
                        {
                            handler.sendEmptyMessage(1);
                            return;
                        }

                        e_2 config = json.H("result");

                        if (config != null && !TextUtils.isEmpty(config.I("tid")))
                        {
                            e_2 channelKeyIdsMap = (e_2) config.get("channelKeyIdsMap");
                            // The same fixed key is read again below to set the push token.
                            String channelKeyId = String.valueOf(channelKeyIdsMap.get("sTkIrK7LJUv7wivt"));

                            if (channelKeyId.length() > 0)
                            {
                                // The config is persisted and both tokens are set before message 2
                                // is sent, so a handler reacting to 2 can already read them.
                                PrefsStore.getInstance().putString(context, "config", config.a());
                                ServerConfig.getInstance().setSessionToken(String.valueOf(config.get("tid")));
                                ServerConfig.getInstance().setPushToken(String.valueOf(channelKeyIdsMap.get("sTkIrK7LJUv7wivt")));
                                handler.sendEmptyMessage(2);
                                // Returning here keeps the trailing message 1 from also being sent
                                // after a success.
                                return;
                            }
                        }
                    }
                    catch(d_2 ex)
                    {
                        Logger.logException(ex.getMessage(), ex);
                    }
                }

                // Reached on a null reply, a caught d_2, an empty tid or an empty channel key
                // value.
                handler.sendEmptyMessage(1);
            }
        };

        thread.start();
    }

}
