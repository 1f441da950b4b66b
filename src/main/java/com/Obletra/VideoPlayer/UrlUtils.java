package com.Obletra.VideoPlayer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils {
    /**
     * Helper function to get a string from an InputStream.
     * @param stream The InputStream
     * @param bufferSize Size of the buffer used for each read.
     * @return String.
     */
    public static String streamToString(InputStream stream, int bufferSize) {
        // On IOException the text read so far is returned, which may be empty. Bytes are decoded
        // with the platform default charset.
        Logger.info("WebServiceHelper","StringToStream called");
        String s = "";
        byte[] buffer = new byte[bufferSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int count;
        try {
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
                // s is rebuilt from every byte read so far, so after the loop it holds the whole
                // stream.
                s = out.toString();
            }
        } catch (IOException ex) {
            Logger.info("WebServiceHelper","StreamToString exception: " + ex.getMessage());
        }

        return s;
    }


    /**
     * Correct a bad base url.
     * @param originalUrl The Url that needs fixing.
     * @param baseUrl The Url from which baseUrl, port, and protocol may be extracted.
     * @return Returns the originalUrl on error,
     * or a new Url with corrections on success.
     */
    public static String correctBaseUrl(String originalUrl, String baseUrl) {
        try {
            URL raw = new URL(originalUrl);
            String host = raw.getHost();
            // getFile keeps the path and query but drops the fragment.
            String path = raw.getFile();
            String protocol = raw.getProtocol();
            // A port of -1 selects the protocol's default port. Without baseUrl, the original
            // URL's port is kept.
            int port = raw.getPort();

            if (baseUrl != null && !baseUrl.isEmpty()) {
                URL base = new URL(baseUrl);
                host = base.getHost();
                protocol = base.getProtocol();
                port = base.getPort();
            }

            URL url = new URL(protocol, host, port, path);
            return url.toString();
        } catch (MalformedURLException ex) {
            Logger.info("WebServiceHelper","correctBaseUrl exception: " + ex.getMessage());
            return originalUrl;
        }
    }

    public static URL createUrl(String url)
    {
        // Returns null on malformed input, so callers must check the result.
        URL result = null;

        try {
            result = new URL(url);
        } catch (MalformedURLException ex) {
            Logger.error("ObletraMediaPlayer", "Url exception: " + ex.getMessage());
        }

        return result;
    }


    public static String getBaseUrl(String url)
    {
        int index = url.indexOf('/', 8);
        String baseUrl = index < 0 ? url : url.substring(0, index);
        return baseUrl;
    }


}
