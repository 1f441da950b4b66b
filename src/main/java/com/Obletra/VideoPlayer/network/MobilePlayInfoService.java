/*
 * Fetches a stored playback position for a device and content item over HTTP and hands it to a
 * callback on the UI thread. getMobilePlayInfo saves the device id, content URL and content id in
 * fields, builds the query URL and runs an AsyncTask whose background step calls
 * fetchMobilePlayInfo. That method returns a fresh record at position 0 on a 404, or parses the
 * JSON body with parseMobilePlayInfo. Any failure becomes a null result, which onPostExecute
 * reports through the ErrorListener instead of the callback.
 */
package com.Obletra.VideoPlayer.network;

import android.net.Uri;
import android.os.AsyncTask;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControls.ErrorListener;
import com.Obletra.VideoPlayer.UrlUtils;
import com.Obletra.VideoPlayer.model.MobilePlayInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilePlayInfoService {

    private ErrorListener errorListener;
    /**
     * When this is null at the first getMobilePlayInfo call, it is derived from s3serverUrl and
     * then kept, so later calls with a different server URL reuse the first one.
     */
    private String baseUrl;
    /**
     * Copied from the latest getMobilePlayInfo call and read on the worker thread to fill the
     * default record on a 404. A second call made before the first task runs overwrites them.
     */
    private String deviceId;
    private String contentUrl;
    private int contentId;

    public MobilePlayInfoService(String baseUrl, ErrorListener errorListener) {
        this.baseUrl = baseUrl;
        this.errorListener = errorListener;
    }

    /**
     * Runs on the background thread and either returns a record or throws. doInBackground turns
     * any throw into a null result.
     */
    private MobilePlayInfo fetchMobilePlayInfo(String playInfoUrl) throws Exception {
        Logger.info("MobilePlayInfoService","MobilePlayInfoService - getMobilePlayInfoInBackground called");

        URL url = UrlUtils.createUrl(playInfoUrl);

        if (url == null) {
            Logger.error("MobilePlayInfoService","MobilePlayInfoService - getMobilePlayInfoInBackground could not construct URL");
            throw new Exception("Unable to get MobilePlayInfo!");
        }

        HttpURLConnection urlConnection = null;
        try {
            // An IOException here is only logged. urlConnection stays null, so the else branch
            // below throws.
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Logger.error("MobilePlayInfoService", "openConnection exception: " + e.getMessage());
        }

        String result = null;

        try {
            if(urlConnection != null) {
                int respCode = urlConnection.getResponseCode();
                if(HttpURLConnection.HTTP_NOT_FOUND == respCode) {
                    // no stored play info yet, start from the beginning
                    MobilePlayInfo newInfo = new MobilePlayInfo();
                    // These values come from the latest getMobilePlayInfo call rather than from
                    // the response, because the 404 path reads no body.
                    newInfo.setDeviceId(deviceId);
                    newInfo.setPlaybackPosition(0);
                    newInfo.setContentUrl(contentUrl);
                    newInfo.setContentId(contentId);
                    return newInfo;
                } else if(HttpURLConnection.HTTP_OK != respCode) {
                    Logger.error("MobilePlayInfoService", "MobilePlayInfoService - getMobilePlayInfoInBackground did not receive 200 response, " +
                            "respCode: " + respCode);
                    throw new Exception("Unable to get MobilePlayInfo!");
                }

                InputStream input = new BufferedInputStream(urlConnection.getInputStream());
                result = UrlUtils.streamToString(input, 10000);
                Logger.verbose("MobilePlayInfoService", "getMobilePlayInfoInBackground received response: " + result);
            } else {
                Logger.error("MobilePlayInfoService", "MobilePlayInfoService - unable to create urlConnection returning false;");
                throw new Exception("Unable to get get MobilePlayInfo!");
            }
        } catch (IOException e) {
            Logger.error("MobilePlayInfoService", "MobilePlayInfoService - getMobilePlayInfoInBackground getInputStream exception: " + e.getMessage());
            throw new Exception("Unable to get get MobilePlayInfo!");
        } finally {
            // The finally block disconnects on every path, including the 404 early return and each
            // thrown exception.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // A malformed body makes the JSONObject constructor throw JSONException. It propagates to
        // doInBackground and yields a null result.
        JSONObject jsonObj = new JSONObject(result);
        return parseMobilePlayInfo(jsonObj);
    }

    /**
     * ContentUrl, DeviceId and PlaybackPosition are read in that order, and ContentId only if
     * present. A missing or mistyped field is only logged, so the record keeps the fields set
     * before the failure and defaults for the rest. For example, without DeviceId it has the
     * content URL, a null device id and position 0. The returned record is never null.
     */
    private MobilePlayInfo parseMobilePlayInfo(JSONObject json) {
        Logger.info("MobilePlayInfoService", "parseMobilePlayInfo called");

        MobilePlayInfo info = new MobilePlayInfo();

        try {
            info.setContentUrl(json.getString("ContentUrl"));
            info.setDeviceId(json.getString("DeviceId"));
            info.setPlaybackPosition(json.getInt("PlaybackPosition"));
            // Without ContentId the field stays 0.
            if(json.has("ContentId")) {
                info.setContentId(json.getInt("ContentId"));
            }
        } catch (JSONException e) {
            Logger.errorWithThrowable("MobilePlayInfoService", "Error parsing JSON in parseMobilePlayInfo", e);
        }

        return info;
    }

    /**
     * onPostExecute runs on the thread AsyncTask posts results to, normally the main thread. The
     * callback is invoked there only when a record was produced.
     */
    public void getMobilePlayInfo(String s3serverUrl, String deviceId, String contentUrl, int contentId, final ResultCallback<MobilePlayInfo> callback) {
        this.deviceId = deviceId;
        this.contentUrl = contentUrl;
        this.contentId = contentId;

        Logger.info("MobilePlayInfoService", "MobilePlayInfoService - getMobilePlayInfo called with s3serverUrl: " + s3serverUrl);

        AsyncTask<String, Void, MobilePlayInfo> task = new AsyncTask<String, Void, MobilePlayInfo>() {
            @Override
            protected void onPostExecute(MobilePlayInfo result) {
                super.onPostExecute(result);

                // A null result means fetchMobilePlayInfo threw. The fixed 517 message goes to
                // errorListener with the flags false and true, and the callback is not invoked.
                if (result != null) {
                    callback.onResult(result);
                } else {
                    errorListener.onError("Application Error: Error Code 517." , false, true);
                }
            }

            @Override
            protected MobilePlayInfo doInBackground(String... urls) {
                try {
                    return fetchMobilePlayInfo(urls[0]);
                } catch (Exception e) {
                    Logger.error("MobilePlayInfoService","MobilePlayInfoService - WebGetRequestTask caught exception: " + e.getMessage());
                }

                return null;
            }
        };

        // Only a null baseUrl is filled in. A baseUrl given to the constructor is used as is, with
        // the query appended.
        if (this.baseUrl == null) {
            this.baseUrl = s3serverUrl + "/services/s3services/mobile/playinfo";
        }

        // Example query for deviceId "d1" and contentId 7:
        // "?DeviceId=d1&ContentUrl=<contentUrl>&ContentId=7". The device id and content URL are
        // URL-encoded.
        task.execute(this.baseUrl + "?DeviceId=" + Uri.encode(deviceId) + "&ContentUrl=" + Uri.encode(contentUrl) + "&ContentId=" + contentId);
    }
}
