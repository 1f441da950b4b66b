// Stand-in for the video engine (obfuscated e.c.b.a.d0.f.d_2): a parsed DASH manifest (MPD): its periods and duration.
package e.c.b.a.d0.f;

import java.util.List;

public class d_2 {
    /** mediaPresentationDuration in ms, -1 when the manifest gives none. */
    public final long durationMs;
    private final List<f_2> periods;

    public d_2(long durationMs, List<f_2> periods) {
        this.durationMs = durationMs;
        this.periods = periods;
    }

    /** period count */
    public int c() {
        return periods.size();
    }

    /** period i */
    public f_2 b(int i) {
        return periods.get(i);
    }
}
