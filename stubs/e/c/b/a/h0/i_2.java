// Stand-in for the video engine (obfuscated e.c.b.a.h0.i_2): the buffer allocator, keeps its segment size; no media is decoded.
package e.c.b.a.h0;

public class i_2 {
    public final int segmentSize;

    public i_2(int segmentSize) {
        this.segmentSize = segmentSize;
    }
}
