package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControls.ErrorListener;
import com.Obletra.VideoPlayer.UrlUtils;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks in the background that a media url answers (a HEAD request with a status below 400) and
 * hands true or false to the callback on the main thread. A failure comes back as false, which
 * the caller reports through its ErrorListener, so the listener is not called here as well.
 */
public class UrlValidator {

    public void validate(String url, ErrorListener errorListener, final ResultCallback<Boolean> callback) {
        Logger.debug("UrlValidator", "UrlValidator - validate called with url: " + url);

        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                callback.onResult(result);
            }

            @Override
            protected Boolean doInBackground(String... urls) {
                return answers(urls[0]);
            }
        };

        task.execute(url);
    }

    private static boolean answers(String mediaUrl) {
        URL url = UrlUtils.createUrl(mediaUrl);
        if (url == null) {
            return false;
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("HEAD");
            int respCode = urlConnection.getResponseCode();
            Logger.info("UrlValidator", "UrlValidator - " + mediaUrl + " answered with respCode: " + respCode);
            return respCode < 400;
        } catch (Exception e) {
            Logger.error("UrlValidator", "UrlValidator - request exception: " + e.getMessage());
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }
}
