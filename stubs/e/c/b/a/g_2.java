// Stand-in for the video engine (obfuscated e.c.b.a.g_2): the playback exception handed to player listeners; no media is decoded.
package e.c.b.a;

public class g_2 extends Exception {
    public g_2(String message) {
        super(message);
    }

    public g_2(Throwable cause) {
        super(cause);
    }
}
