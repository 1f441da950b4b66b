// Stand-in for the video engine (obfuscated e.c.b.a.n): the codec selector, `a` the default one; no media is decoded.
package e.c.b.a;

public class n {
    public static final n a = new n();
}
