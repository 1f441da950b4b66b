// Stand-in for the video engine (obfuscated e.c.b.a.d0.f.f_2): a manifest period with its adaptation sets (`b`).
package e.c.b.a.d0.f;

import java.util.List;

public class f_2 {
    public final String id;
    public final List<a_2> b;

    public f_2(String id, List<a_2> adaptationSets) {
        this.id = id;
        this.b = adaptationSets;
    }
}
