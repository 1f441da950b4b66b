package com.Obletra.VideoPlayer.network;

import android.os.AsyncTask;

import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.PlayerControls.ErrorListener;
import com.Obletra.VideoPlayer.UrlUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * Downloads and parses an XML playlist (its video and textstream elements) in the background and
 * hands the Document to the callback on the main thread. A failure comes back as null, which the
 * caller reports through its ErrorListener, so the listener is not called here as well.
 */
public class XmlFetcher extends AsyncTask<Void, Void, Document> {

    private String url;
    private ResultCallback<Document> callback;

    public XmlFetcher(String url, ErrorListener errorListener, ResultCallback<Document> callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    protected Document doInBackground(Void... params) {
        URL xmlUrl = UrlUtils.createUrl(url);
        if (xmlUrl == null) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) xmlUrl.openConnection();
            int respCode = urlConnection.getResponseCode();
            if (HttpURLConnection.HTTP_OK != respCode) {
                Logger.error("XmlFetcher", "XmlFetcher - did not receive 200 response, respCode: " + respCode);
                return null;
            }

            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new BufferedInputStream(urlConnection.getInputStream()));
        } catch (Exception e) {
            Logger.error("XmlFetcher", "XmlFetcher - fetch or parse exception: " + e.getMessage());
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Document document) {
        super.onPostExecute(document);
        callback.onResult(document);
    }
}
