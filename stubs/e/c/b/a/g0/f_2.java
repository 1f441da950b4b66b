// Stand-in for the video engine (obfuscated e.c.b.a.g0.f_2): the receiver of the current subtitle cues.
package e.c.b.a.g0;

import java.util.List;

public interface f_2 {
    void a(List<a_2> cues);
}
