// Stand-in for the video engine (obfuscated e.c.b.a.d0.f.h_2): a manifest representation with its format (`a`).
package e.c.b.a.d0.f;

public class h_2 {
    public final e.c.b.a.c0.i_2 a;

    public h_2(e.c.b.a.c0.i_2 format) {
        this.a = format;
    }
}
