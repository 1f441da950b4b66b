// Stand-in for the video engine (obfuscated e.c.b.a.h0.j_2): the default bandwidth meter, keeps its handler and listener;
// no media is loaded, so it takes no samples.
package e.c.b.a.h0;

import android.os.Handler;

public class j_2 implements d_2 {
    public final Handler handler;
    public final a_2 listener;

    public j_2(Handler handler, a_2 listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
