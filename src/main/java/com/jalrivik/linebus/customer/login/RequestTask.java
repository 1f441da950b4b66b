package com.jalrivik.linebus.customer.login;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a web-page package into ServerConfig.cacheDir, then hands the file name to the
 * listener on the UI thread: action 1 (extract) when saved, -1 when the download failed.
 */
class RequestTask extends AsyncTask<Void, Void, String>
{
    interface RequestListener
    {
        void onDownloadAction(int action, String fileName);
    }

    private final String url;
    private final RequestListener listener;

    RequestTask(String url, RequestListener listener)
    {
        this.url = url;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        String fileName = url.substring(url.lastIndexOf('/') + 1);

        try
        {
            new File(ServerConfig.cacheDir).mkdirs();
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(ServerConfig.cacheDir + fileName);
            byte[] buf = new byte[8192];
            int n;

            while ((n = in.read(buf)) != -1)
            {
                out.write(buf, 0, n);
            }

            out.close();
            in.close();
            conn.disconnect();
            return fileName;
        }
        catch (Exception ex)
        {
            Logger.logException(ex.getMessage(), ex);
            return null;
        }
    }

    @Override
    protected void onPostExecute(String fileName)
    {
        listener.onDownloadAction(fileName == null ? -1 : 1, fileName);
    }
}
