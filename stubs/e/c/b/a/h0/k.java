// Stand-in for the video engine (obfuscated e.c.b.a.h0.k): the HTTP data source the chunk sources take; keeps its user agent,
// content-type filter and bandwidth meter; no media is loaded.
package e.c.b.a.h0;

import java.util.function.Predicate;

public class k {
    public final String userAgent;
    public final Predicate<String> contentTypePredicate;
    public final j_2 bandwidthMeter;

    public k(String userAgent, Predicate<String> contentTypePredicate) {
        this(userAgent, contentTypePredicate, null);
    }

    public k(String userAgent, Predicate<String> contentTypePredicate, j_2 bandwidthMeter) {
        this.userAgent = userAgent;
        this.contentTypePredicate = contentTypePredicate;
        this.bandwidthMeter = bandwidthMeter;
    }
}
