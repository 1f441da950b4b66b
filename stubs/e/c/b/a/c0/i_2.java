// Stand-in for the video engine (obfuscated e.c.b.a.c0.i_2): a representation's format (b mime, c bitrate, d width,
// e_4 height, f frame rate, j language) as read from the manifest; no media is decoded.
package e.c.b.a.c0;

public class i_2 {
    public final String b;
    public final int c;
    public final int d;
    public final int e_4;
    public final float f;
    public final String j;

    public i_2(String mimeType, int bitrate, int width, int height, float frameRate, String language) {
        this.b = mimeType;
        this.c = bitrate;
        this.d = width;
        this.e_4 = height;
        this.f = frameRate;
        this.j = language;
    }
}
