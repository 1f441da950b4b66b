/*
 * Sends DRM license requests as HTTP POSTs and returns the response body, and hands provisioning
 * requests to t.i with a URL built from the request. The license path falls back to licenseUrl
 * when the request has no URL, sends portalKey as a request header, and can post an error message
 * to handler. postRequest is the shared helper: it sets headers, writes the body, then reads
 * either the normal or the error stream into a LicenseResponse.
 */
package com.Obletra.VideoPlayer.playback;

import android.annotation.TargetApi;
import android.os.Handler;
import android.text.TextUtils;

import com.Obletra.VideoPlayer.Logger;

import e.c.b.a.i0.t;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

@TargetApi(18)
public class HttpMediaDrmCallback implements e.c.b.a.e0.h_2 {
    private String licenseUrl;
    private String portalKey;
    private Handler handler;

    public HttpMediaDrmCallback(String url, String portalKey, Handler handler) {
        this.licenseUrl = url;
        this.portalKey = portalKey;
        this.handler = handler;
    }

    /**
     * Returns a failure flag (status 400 or above) with the body; the finally block disconnects
     * even when writing or reading throws.
     */
    private static LicenseResponse postRequest(String url, byte[] data, Map<String, String> headers) throws IOException {
        final boolean isFailure;
        InputStream inputStream;

        HttpURLConnection urlConnection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (headers != null) {
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    urlConnection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                }
            }
            // With null data no output stream is opened and the POST goes out with no body.
            urlConnection.setDoOutput(data != null);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);

            if (data != null) {
                OutputStream out = urlConnection.getOutputStream();
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }

            // The status picks the stream because getInputStream throws for error statuses; a 404,
            // for example, sets isFailure and reads getErrorStream instead.
            isFailure = urlConnection.getResponseCode() >= 400;
            inputStream = isFailure ? urlConnection.getErrorStream() : urlConnection.getInputStream();
            // A failure with an empty body has no error stream.
            if (inputStream == null) {
                return new LicenseResponse(isFailure, new byte[0]);
            }
            try {
                ByteArrayOutputStream responseData = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    responseData.write(buffer, 0, bytesRead);
                }
                return new LicenseResponse(isFailure, responseData.toByteArray());
            } finally {
                inputStream.close();
            }
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public byte[] a(UUID uuid, e.c.b.a.e0.d_2.c_2 request) throws IOException {
        Logger.info("MediaDrmCallback", "executeProvisionRequest() called");

        // Joins with & rather than ?, so the string from request.a() must already hold a query;
        // the bytes of request.b() are decoded with the platform default charset.
        String url = request.a() + "&signedRequest=" + new String(request.b(), Charset.defaultCharset());
        Logger.debug("MediaDrmCallback", "Provision request url: " + url);
        return t.i(url, null, null);
    }

    @Override
    public byte[] b(UUID uuid, e.c.b.a.e0.d_2.a_2 request) throws IOException {
        String url = request.a();
        if (!uuid.equals(e.c.b.a.e0.i_2.r)) {
            Logger.verbose("MediaDrmCallback", "Non Widevine request received.");
        }
        // A null or empty request URL falls back to the licenseUrl given to the constructor.
        if (TextUtils.isEmpty(url)) {
            url = licenseUrl;
        }

        Map<String, String> requestProperties = new HashMap<>();

        requestProperties.put("SWANKPORTAL", portalKey);
        Logger.verbose("MediaDrmCallback", String.format("Widevine License Url: %s", url));

        LicenseResponse licenseResponse = postRequest(url, request.b(), requestProperties);

        // When isSuccess() is true, message 4 goes to handler with a g_2 built from the positive
        // status code, or from 699 when the code is zero or less; the body is returned below in
        // every case.
        if (licenseResponse.isSuccess()) {
            int obletraStatusCode = licenseResponse.getStatusCode();

            if (obletraStatusCode > 0) {
                Logger.debug("MediaDrmCallback", String.format("ObletraStatusCode value is %d", obletraStatusCode));
                handler.obtainMessage(4,
                        new e.c.b.a.g_2(String.format("Error Starting Video: Error Code %d", obletraStatusCode))).sendToTarget();
            } else {
                Logger.debug("MediaDrmCallback", "ObletraStatusCode value is unknown. 699.");
                handler.obtainMessage(4,
                        new e.c.b.a.g_2("Error Starting Video: Error Code 699")).sendToTarget();
            }
        }
        return licenseResponse.getData();
    }
}
