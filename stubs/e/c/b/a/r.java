// Stand-in for the video engine (obfuscated e.c.b.a.r): a track's media format (i width, j height, v language); no media is decoded.
package e.c.b.a;

public class r {
    public final int i;
    public final int j;
    public final String v;

    public r(int width, int height, String language) {
        this.i = width;
        this.j = height;
        this.v = language;
    }
}
