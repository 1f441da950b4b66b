// Stand-in for the video engine (obfuscated e.c.b.a.d0.e_2): the DASH track selector; d(...) video, b() audio, c() text.
// It picks the adaptation sets of its type; no media is decoded.
package e.c.b.a.d0;

import android.content.Context;

public class e_2 {
    /** Adaptation set type this selector takes: 0 video, 1 audio, 2 text. */
    public final int type;

    private e_2(int type) {
        this.type = type;
    }

    public static e_2 b() {
        return new e_2(1);
    }

    public static e_2 c() {
        return new e_2(2);
    }

    public static e_2 d(Context context, boolean filterVideoRepresentations, boolean filterProtectedHdContent) {
        return new e_2(0);
    }
}
