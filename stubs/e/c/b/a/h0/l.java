// Stand-in for the video engine (obfuscated e.c.b.a.h0.l): the URI data source the manifest fetcher reads through; opens
// the URL (HTTP with the user agent, or any scheme java.net.URL serves).
package e.c.b.a.h0;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class l {
    private final String userAgent;

    public l(Context context, String userAgent) {
        this.userAgent = userAgent;
    }

    /** Opens the URL; an HTTP error status gives an IOException. */
    public InputStream open(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        connection.setRequestProperty("User-Agent", userAgent);
        return connection.getInputStream();
    }
}
