// Stand-in for the video engine (obfuscated e.c.b.a.f_2): the default load control, keeps its allocator; no media is decoded.
package e.c.b.a;

public class f_2 implements k {
    public final e.c.b.a.h0.i_2 allocator;

    public f_2(e.c.b.a.h0.i_2 allocator) {
        this.allocator = allocator;
    }
}
