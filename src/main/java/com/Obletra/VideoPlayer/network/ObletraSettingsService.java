/*
 * Downloads a JSON array of key/value settings and turns the recognised keys into a PlaybackParams
 * passed to a callback. getObletraSettings resolves the URL and starts an AsyncTask whose
 * background step calls fetchSettings. fetchSettings requires HTTP 200, reads the body and hands
 * the array to parseSettings. Any exception in that chain is logged and becomes null, which
 * onPostExecute routes to the ErrorListener rather than the callback.
 */
package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;
import android.util.Base64;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlaybackParams;
import com.Obletra.VideoPlayer.PlayerControls.ErrorListener;
import com.Obletra.VideoPlayer.UrlUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObletraSettingsService {

    private ErrorListener errorListener;
    /**
     * Filled from s3serverUrl on the first call only if the constructor received null. After that
     * it is reused for every call.
     */
    private String baseUrl;

    public ObletraSettingsService(String baseUrl, ErrorListener errorListener) {
        this.baseUrl = baseUrl;
        this.errorListener = errorListener;
    }

    /**
     * Throws on a null URL, a failed connection, a non-200 code or a read error. The finally block
     * disconnects in each case that has a connection.
     */
    private PlaybackParams fetchSettings(String settingUrl) throws Exception {
        Logger.info("ObletraSettingsService",
                String.format("ObletraSettingsService - getObletraSettingsInBackground called with settingUrl %s", settingUrl));

        URL url = UrlUtils.createUrl(settingUrl);

        if (url == null) {
            Logger.error("ObletraSettingsService", "ObletraSettingsService - getObletraSettingsInBackground could not construct URL");
            throw new Exception("Unable to get Acme settings!");
        }

        HttpURLConnection urlConnection = null;
        try {
            // An IOException here is only logged. The null connection then reaches the else branch
            // below, which throws.
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            Logger.error("ObletraSettingsService", "openConnection exception: " + e.getMessage());
        }

        String result = null;

        try {
            if (urlConnection != null) {
                int respCode = urlConnection.getResponseCode();
                if (HttpURLConnection.HTTP_OK != respCode) {
                    Logger.error("ObletraSettingsService", "ObletraSettingsService - GetObletraSettingsInBackgroud " +
                            "did not receive 200 response. Response code: " + respCode);
                    throw new Exception("Unable to get Acme settings!");
                }

                InputStream input = new BufferedInputStream(urlConnection.getInputStream());
                result = UrlUtils.streamToString(input, 10000);
                Logger.verbose("ObletraSettingsService", "getObletraSettingsInBackground recevied response: " + result);
            } else {
                Logger.error("ObletraSettingsService", "ObletraSettingsService - unable to create urlConnection returning false;");
                throw new Exception("Unable to authenticate");
            }
        } catch (IOException e) {
            Logger.error("ObletraSettingsService", "ObletraSettingsService - getObletraSettingsInBackground getInputStream exception: " + e.getMessage());
            Logger.error("ObletraSettingsService", "Unable to authenticate");
            throw new Exception("Unable to authenticate");
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        // The body must be a JSON array. An object or malformed text makes the constructor throw
        // JSONException, which doInBackground turns into a null result.
        JSONArray jsonArray = new JSONArray(result);

        return parseSettings(jsonArray);
    }

    /**
     * Walks every entry and maps five keys, compared case-insensitively, onto parameter names.
     * Unknown keys are ignored. An entry missing Key or Value raises JSONException, which is
     * logged and skips only that entry.
     */
    private static PlaybackParams parseSettings(JSONArray settings) {
        Logger.info("ObletraSettingsService", "ParseSettings called");

        PlaybackParams params = new PlaybackParams();

        for (int i = 0; i < settings.length(); i++) {
            JSONObject jo = null;
            try {
                jo = (JSONObject) settings.get(i);

                String key = jo.get("Key").toString();
                // WVPortal and WVProxy are stored under the different names Portal and
                // LicenseServerUrl. The other three keys keep their own name as the parameter
                // name.
                if (key.equalsIgnoreCase("WVPortal")) {
                    params.put("Portal", jo.get("Value").toString());
                } else if (key.equalsIgnoreCase("WVProxy")) {
                    params.put("LicenseServerUrl", jo.get("Value").toString());
                } else if (key.equalsIgnoreCase("ObletraPortal")) {
                    // This value arrives Base64-encoded and is stored as its UTF-8 decoded text.
                    // For example, "YWJj" is stored as "abc".
                    byte[] data = Base64.decode(jo.get("Value").toString(), Base64.DEFAULT);
                    try {
                        params.put("ObletraPortal", new String(data, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        Logger.error("ObletraSettingsService", "Error parsing ObletraPortalID in Settings.");
                    }
                } else if (key.equalsIgnoreCase("CencWidevineLicenseUrl")) {
                    params.put("CencWidevineLicenseUrl", jo.get("Value").toString());
                } else if (key.equalsIgnoreCase("CencMarlinLicenseUrl")) {
                    params.put("CencMarlinLicenseUrl", jo.get("Value").toString());
                }
            } catch (JSONException e) {
                Logger.error("ObletraSettingsService", "Error parsing JSON in parseSettings");
            }
        }

        Logger.info("ObletraSettingsService", "Settings retrieved:");
        Logger.info("ObletraSettingsService", params.toDebugString());
        return params;
    }

    /**
     * Unlike the play-info request, the settings URL carries no query parameters, so the same URL
     * is fetched on every call.
     */
    public void getObletraSettings(String s3serverUrl, final ResultCallback<PlaybackParams> callback) {
        Logger.debug("ObletraSettingsService", "ObletraSettingsService - getObletraSettings called with s3serverUrl: " + s3serverUrl);

        AsyncTask<String, Void, PlaybackParams> task = new AsyncTask<String, Void, PlaybackParams>() {
            @Override
            protected void onPostExecute(PlaybackParams result) {
                super.onPostExecute(result);

                // A null result means fetchSettings threw. The same 517 message and flags as in
                // MobilePlayInfoService go to errorListener, and the callback is skipped.
                if (result != null) {
                    callback.onResult(result);
                } else {
                    errorListener.onError("Application Error: Error Code 517.", false, true);
                }
            }

            @Override
            protected PlaybackParams doInBackground(String... urls) {
                try {
                    return fetchSettings(urls[0]);
                } catch (Exception e) {
                    Logger.error("ObletraSettingsService", "ObletraSettingsService - WebRequestTask caught exception: " + e.getMessage());
                }

                return null;
            }
        };

        if (this.baseUrl == null) {
            this.baseUrl = s3serverUrl + "/services/s3services/mobile/settings";
        }

        task.execute(this.baseUrl);
    }
}
