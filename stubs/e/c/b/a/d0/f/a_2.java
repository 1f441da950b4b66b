// Stand-in for the video engine (obfuscated e.c.b.a.d0.f.a_2): a manifest adaptation set: `a` type (0 video, 1 audio,
// 2 text, -1 unknown), `b` representations, a() whether it carries ContentProtection.
package e.c.b.a.d0.f;

import java.util.List;

public class a_2 {
    public final int a;
    public final List<h_2> b;
    private final boolean contentProtection;
    /** The PSSH box of its ContentProtection, if the manifest gives one. */
    public final byte[] drmInitData;

    public a_2(int type, List<h_2> representations, boolean contentProtection, byte[] drmInitData) {
        this.a = type;
        this.b = representations;
        this.contentProtection = contentProtection;
        this.drmInitData = drmInitData;
    }

    /** hasContentProtection */
    public boolean a() {
        return contentProtection;
    }
}
