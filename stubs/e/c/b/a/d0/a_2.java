// Stand-in for the video engine (obfuscated e.c.b.a.d0.a_2): the DASH chunk source; offers one track per representation of
// the first period's adaptation sets that its selector takes; no media is loaded or decoded.
package e.c.b.a.d0;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public final e.c.b.a.d0.f.d_2 manifest;
    public final e_2 selector;
    public final e.c.b.a.h0.k dataSource;
    public final e.c.b.a.c0.j_2 evaluator;

    public a_2(e.c.b.a.d0.f.d_2 manifest, e_2 selector, e.c.b.a.h0.k dataSource, e.c.b.a.c0.j_2 evaluator) {
        this.manifest = manifest;
        this.selector = selector;
        this.dataSource = dataSource;
        this.evaluator = evaluator;
    }

    private List<e.c.b.a.d0.f.a_2> adaptationSets() {
        List<e.c.b.a.d0.f.a_2> sets = new ArrayList<>();
        if (manifest.c() > 0) {
            for (e.c.b.a.d0.f.a_2 set : manifest.b(0).b) {
                if (set.a == selector.type) {
                    sets.add(set);
                }
            }
        }
        return sets;
    }

    public List<e.c.b.a.c0.i_2> formats() {
        List<e.c.b.a.c0.i_2> formats = new ArrayList<>();
        for (e.c.b.a.d0.f.a_2 set : adaptationSets()) {
            for (e.c.b.a.d0.f.h_2 representation : set.b) {
                formats.add(representation.a);
            }
        }
        return formats;
    }

    public long durationMs() {
        return manifest.durationMs;
    }

    /** The first protected adaptation set's initialisation data (its PSSH box), empty when there is none. */
    public byte[] drmInitData() {
        for (e.c.b.a.d0.f.a_2 set : adaptationSets()) {
            if (set.a() && set.drmInitData != null) {
                return set.drmInitData;
            }
        }
        return new byte[0];
    }
}
