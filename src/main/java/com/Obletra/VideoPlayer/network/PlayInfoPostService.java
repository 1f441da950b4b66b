/*
 * Sends playback positions and analytics events as JSON POST bodies without reporting results to
 * the caller. postMobilePlayInfo and postTrackingEvent each build a JSONObject, pick the
 * constructor URL or fall back to s3serverUrl, and run a new PlayInfoPostTask with the URL and
 * body. The task writes the body and reads the response code. When openConnection fails or the
 * code is not 200, it clears the shared enabled flag, after which postMobilePlayInfo drops every
 * later call. postTrackingEvent does not check the flag.
 */
package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;

import com.Obletra.VideoPlayer.AnalyticsEvent;
import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.UrlUtils;
import com.Obletra.VideoPlayer.model.MobilePlayInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayInfoPostService {

    private String playInfoUrl;
    private String trackingUrl;
    /**
     * Starts true and is only ever set to false, from PlayInfoPostTask on the worker thread. Once
     * cleared it stays cleared for this instance.
     */
    private boolean enabled = true;

    /**
     * Either URL may be null. The matching post method then sends to its s3serverUrl argument as
     * given, with no path appended.
     */
    public PlayInfoPostService(String playInfoUrl, String trackingUrl) {
        this.playInfoUrl = playInfoUrl;
        this.trackingUrl = trackingUrl;
    }

    /**
     * Returns at once after any earlier post has cleared enabled. That includes a failed tracking
     * event, because both methods share the flag.
     */
    public void postMobilePlayInfo(String s3serverUrl, MobilePlayInfo mobilePlayInfo) {

        if(!enabled) {
            Logger.debug("PlayInfoPostService", "MobilePlayInfoService - postMobilePlayInfo called with s3serverUrl: " + s3serverUrl + " ignored.");
            return;
        }

        Logger.debug("PlayInfoPostService", "MobilePlayInfoService - postMobilePlayInfo called with s3serverUrl: " + s3serverUrl);

        PlayInfoPostTask postTask = new PlayInfoPostTask();

        // These four keys are the names parseMobilePlayInfo in MobilePlayInfoService reads back.
        JSONObject json = new JSONObject();
        try {
            json.put("ContentUrl", mobilePlayInfo.getContentUrl());
            json.put("DeviceId", mobilePlayInfo.getDeviceId());
            json.put("PlaybackPosition", mobilePlayInfo.getPlaybackPosition());
            json.put("ContentId", mobilePlayInfo.getContentId());
        } catch (JSONException e) {
            Logger.error("PlayInfoPostService", "Error in postMobilePlayInfo - could not create json object ");
            e.printStackTrace();
            return;
        }

        String finalUrl = null;
        if (playInfoUrl != null) {
            finalUrl = playInfoUrl;
        } else {
            finalUrl = s3serverUrl;
        }

        // AsyncTask.execute delivers the URL as params[0] and the JSON body as params[1].
        postTask.execute(finalUrl, json.toString());
    }

    /**
     * Ignores enabled, so tracking events are still sent after a failure. Its own failures still
     * stop postMobilePlayInfo.
     */
    public void postTrackingEvent(String s3serverUrl, AnalyticsEvent event) {
        Logger.info("PlayInfoPostService", "MobilePlayInfoService - postTrackingEvent called with s3serverUrl: " + s3serverUrl);

        String finalUrl = null;
        if (trackingUrl != null) {
            finalUrl = trackingUrl;
        } else {
            finalUrl = s3serverUrl;
        }

        PlayInfoPostTask postTask = new PlayInfoPostTask();

        JSONObject json = new JSONObject();
        try {
            json.put("action", event.getAction());
            json.put("category", event.getCategory());
            json.put("customValue1", event.getCustomValue1());
            json.put("label", event.getLabel());
            json.put("sessionId", event.getSessionId());
            json.put("uri", event.getUri());
            json.put("userAgent", event.getUserAgent());
            json.put("value", event.getValue());
            json.put("portalId", event.getPortalId());
        } catch (JSONException e) {
            Logger.error("PlayInfoPostService", "Error in postTrackingEvent - could not create json object ");
            e.printStackTrace();
            return;
        }

        postTask.execute(finalUrl, json.toString());
    }

    /**
     * Each post creates a new instance because an AsyncTask can be executed only once.
     */
    private class PlayInfoPostTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                String s3serverUrl = params[0];
                String data = params[1];

                Logger.info("PlayInfoPostService","MobilePlayInfoPostService - doInBackground called: " + s3serverUrl + " data: " + data);

                URL url = UrlUtils.createUrl(s3serverUrl);

                if (url == null) {
                    Logger.error("PlayInfoPostService","MobilePlayInfoPostService - doInBackground could not construct URL");
                    throw new Exception("Unable to post MobilePlayInfo!");
                }

                HttpURLConnection urlConnection = null;

                try {
                    // Failures while opening, writing or flushing are logged here. urlConnection
                    // stays null only if openConnection itself threw.
                    urlConnection = (HttpURLConnection) url.openConnection();

                    // POST the JSON body
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setDoOutput(true);
                    urlConnection.setRequestProperty("Content-Type", "application/json");

                    // open the request body stream
                    DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());

                    // write the data to the connection
                    printout.write(data.getBytes("UTF-8"));
                    printout.flush();
                    printout.close();
                } catch (IOException e) {
                    Logger.error("PlayInfoPostService", "openConnection exception: " + e.getMessage());
                }

                try {
                    if(urlConnection != null){
                        // getResponseCode completes the exchange. The response body is never read.
                        int respCode = urlConnection.getResponseCode();
                        if(HttpURLConnection.HTTP_OK != respCode) {
                            // Any code other than 200, such as 201 or 204, disables
                            // postMobilePlayInfo for the rest of this instance's life.
                            enabled = false;
                            Logger.error("PlayInfoPostService","MobilePlayInfoPostService - doInBackground did not receive 200 response, " +
                                    "respCode: " + respCode);
                        }
                    } else {
                        enabled = false;
                        Logger.error("PlayInfoPostService","MobilePlayInfoPostService " +
                                "- doInBackground unable to create urlConnection returning false;");
                    }
                } catch (IOException e) {
                    // An IOException while reading the code is logged without clearing enabled.
                    Logger.error("PlayInfoPostService", "MobilePlayInfoPostService - doInBackground " +
                            "getInputStream exception: " + e.getMessage());
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            } catch (Exception e) {
                // Catches the exception thrown for an unparseable URL. Every path through the task
                // returns null.
                Logger.error("PlayInfoPostService","MobilePlayInfoPostService - doInBackground caught exception: " + e.getMessage());
            }

            return null;
        }
    }
}
