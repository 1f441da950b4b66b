/*
 * Holds one media entry's name, URL, numeric type and enabled flag. It can rewrite the custom URL
 * scheme to a real one, and it can classify the URL as a manifest by its ending.
 */
package com.Obletra.VideoPlayer.model;

import java.util.Locale;

public class MediaSource {
    public String name;
    public String url;
    public int type;
    public Boolean enabled;

    public void applyScheme(String scheme) {
        if (this.url == null) return;

        if (scheme == null) scheme = "http";

        if (this.url.contains("obletra://")) {
            this.url = this.url.replace("obletra://", String.format("%s://", scheme));
        } else {
            this.url = this.url.replace("obletra:/", String.format("%s://", scheme));
        }
    }

    public boolean isManifest() {
        // The query string is dropped and the text lowercased before the suffix test, so
        // "a/b.SMIL?t=1" is tested as "a/b.smil" and matches.
        String tempUrl = this.url.split("\\?")[0].toLowerCase(Locale.US);
        if (tempUrl.endsWith("xml") || tempUrl.endsWith("smil") || tempUrl.endsWith("wvm")) return true;
        else return false;
    }
}
