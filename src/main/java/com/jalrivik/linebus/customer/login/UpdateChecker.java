package com.jalrivik.linebus.customer.login;

import android.content.Context;

import e.a.a.a_2;
import e.a.a.e_2;

/**
 * Web-page package update: asks the version service for a newer page package, downloads it
 * (RequestTask) and has UpdateManager extract it. The callback, on any thread, says whether an
 * update was installed.
 */
public class UpdateChecker
{
    public interface UpdateCallback
    {
        void onUpdateChecked(boolean hasUpdate);
    }

    private final UpdateManager manager;
    private volatile UpdateCallback callback;

    public UpdateChecker(Context context)
    {
        manager = new UpdateManager(context);
        manager.setListener(new UpdateManager.UpdateCallback() {
            @Override
            public void onResult(boolean success) {
                callback.onUpdateChecked(success);
            }
        });
    }

    public void setCallback(UpdateCallback callback)
    {
        this.callback = callback;
    }

    public void checkForUpdate()
    {
        new Thread() {
            @Override
            public void run() {
                String downloadUrl = null;

                try
                {
                    HttpClient http = new HttpClient();
                    http.setConnectTimeout(10 * 1000);
                    String url = ServerConfig.versionCheckUrl + "?appName=LuckyStar-H5&verNo=" + manager.getVersionName();
                    Logger.logDebugTag("http", url);
                    String ret = http.fetch(url);
                    Logger.logDebugTag("http", url + "=" + ret);
                    e_2 json = a_2.i(ret);

                    if (json.H("status").A("code") == 0 && json.H("result").s("hasNewVersion"))
                    {
                        downloadUrl = json.H("result").I("downloadUrl");
                    }
                }
                catch (Exception ex)
                {
                    Logger.logException(ex.getMessage(), ex);
                }

                if (downloadUrl == null)
                {
                    callback.onUpdateChecked(false);
                }
                else
                {
                    new RequestTask(downloadUrl, manager).execute();
                }
            }
        }.start();
    }
}
