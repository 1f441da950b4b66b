package com.jalrivik.linebus.customer;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's WebView: keeps every URL it is told to load and, as a WebView does once a page has
 * loaded, tells the page's client that it finished (a javascript: URL loads no page).
 */
@Implements(WebView.class)
public class ShadowLoadingWebView extends ShadowWebView {
    @RealObject
    private WebView view;
    public final List<String> loaded = new ArrayList<>();

    @Implementation
    protected void loadUrl(String url) {
        super.loadUrl(url);
        loaded.add(url);
        if (!url.startsWith("javascript:")) {
            new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(view, url));
        }
    }

    /** The page the view shows: the last URL that was not a javascript: call. */
    public String page() {
        for (int i = loaded.size() - 1; i >= 0; i--) {
            if (!loaded.get(i).startsWith("javascript:")) {
                return loaded.get(i);
            }
        }
        return null;
    }
}
