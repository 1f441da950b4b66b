// Stand-in for the video engine (obfuscated e.c.b.a.h0.d_2): the bandwidth meter type and its listener a_2.
package e.c.b.a.h0;

public interface d_2 {
    interface a_2 {
        /** bandwidth sample */
        void a(int elapsedMs, long bytes, long bitrateEstimate);
    }
}
