/*
 * Performs the version check off the UI thread and posts its outcome through the context, which
 * has to be an Activity. The request carries the current version number from AppUtil. A reply with
 * status code 0 becomes a ShowUpdateRunnable, a d_2 while reading the reply shows the
 * network-error dialog, and a null reply shows the fallback error dialog.
 */
package com.jalrivik.linebus.customer.login;

import android.app.Activity;
import android.content.Context;

import e.a.a.a_2;
import e.a.a.d_2;
import e.a.a.e_2;

class VersionCheckThread extends Thread
{
    final UpdateChecker2 checker;
    final Context context;

    VersionCheckThread(UpdateChecker2 checker, Context context)
    {
        this.checker = checker;
        this.context = context;
    }

    @Override
    public void run()
    {
        String ret = null;

        try
        {
            HttpClient http = new HttpClient();
            http.setConnectTimeout(10 * 1000);
            Logger.logDebugTag("http", ServerConfig.versionCheckUrl + "?appName=LuckyStar-Android&verNo=" + AppUtil.getVerNo(context));
            ret = http.fetch(ServerConfig.versionCheckUrl + "?appName=LuckyStar-Android&verNo=" + AppUtil.getVerNo(context));
            Logger.logDebugTag("http", ServerConfig.versionCheckUrl + "=" + ret);
        }
        catch (Exception ex)
        {
            Logger.logException(ex.getMessage(), ex);
        }

        // A non-zero status code posts nothing, so neither a dialog nor the SkipListener follows
        // in that case.
        if (ret != null)
        {
            try
            {
                e_2 json = a_2.i(ret);
                e_2 statusMap = (e_2)json.get("status");
                int code = ((Integer)statusMap.get("code")).intValue();

                if (code == 0)
                {
                    e_2 resultMap = (e_2)json.get("result");
                    // The flags and downloadUrl are read only on success, and handleUpdateResult
                    // uses forceUpdate and the URL only when hasNewVersion is true.
                    boolean hasNewVersion = resultMap.s("hasNewVersion");
                    boolean forceUpdate = resultMap.s("forceUpdate");
                    String url = resultMap.I("downloadUrl");

                    ((Activity)context).runOnUiThread(new ShowUpdateRunnable(this, hasNewVersion, forceUpdate, url));
                }
            }
            catch (d_2 ex)
            {
                ((Activity)context).runOnUiThread(new ShowNetworkErrorRunnable(this));
            }
        }
        else
        {
            ((Activity)context).runOnUiThread(new ShowNetworkErrorFallbackRunnable(this));
        }
    }
}
