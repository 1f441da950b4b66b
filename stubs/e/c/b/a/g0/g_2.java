// Stand-in for the video engine (obfuscated e.c.b.a.g0.g_2): the text renderer; keeps its source and cue receiver, and
// clears the cues on the receiver's looper when its track is turned off; no subtitles are decoded.
package e.c.b.a.g0;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class g_2 extends e.c.b.a.o {
    private final f_2 textRenderer;
    private final Handler handler;
    public final e.c.b.a.g0.k.e_2[] parsers;

    public g_2(e.c.b.a.c0.f_2 source, f_2 textRenderer, Looper looper, e.c.b.a.g0.k.e_2... parsers) {
        super(source, null);
        this.textRenderer = textRenderer;
        this.handler = new Handler(looper);
        this.parsers = parsers;
    }

    @Override
    protected void disable() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                textRenderer.a(Collections.<a_2>emptyList());
            }
        });
    }
}
