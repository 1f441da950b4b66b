// Stand-in for the video engine (obfuscated e.c.b.a.e0.j_2): the "DRM scheme unsupported" exception.
package e.c.b.a.e0;

public class j_2 extends Exception {
    public j_2(String message) {
        super(message);
    }
}
