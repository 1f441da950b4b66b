// Stand-in for the video engine (obfuscated e.c.b.a.b0.b_2): the audio output, here only its two exception types; no media is decoded.
package e.c.b.a.b0;

public class b_2 {
    /** The audio output could not be set up. */
    public static class f_2 extends Exception {
        public f_2(String message) {
            super(message);
        }
    }

    /** Writing to the audio output failed. */
    public static class h_2 extends Exception {
        public h_2(String message) {
            super(message);
        }
    }
}
