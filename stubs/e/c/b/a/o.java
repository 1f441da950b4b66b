// Stand-in for the video engine (obfuscated e.c.b.a.o): base of the renderers the player takes, keeps its sample source
// and DRM session manager; no media is decoded.
package e.c.b.a;

import java.util.Collections;
import java.util.List;

public abstract class o {
    final e.c.b.a.c0.f_2 source;
    final e.c.b.a.e0.i_2<?> drm;

    protected o(e.c.b.a.c0.f_2 source, e.c.b.a.e0.i_2<?> drm) {
        this.source = source;
        this.drm = drm;
    }

    /** The formats of the tracks this renderer offers, from the manifest its chunk source was built with. */
    List<e.c.b.a.c0.i_2> formats() {
        return source == null ? Collections.<e.c.b.a.c0.i_2>emptyList() : source.chunkSource.formats();
    }

    /** A message sent through the player (e.g. 1 = the output surface). */
    protected void handle(int what, Object message) {
    }

    /** Called when the player turns this renderer's track off. */
    protected void disable() {
    }

    public static class d_2 extends Exception {
        public d_2(String message, Throwable cause) {
            super(message, cause);
        }
    }
}
