// Stand-in for the video engine (obfuscated e.c.b.a.c0.f_2): the chunk sample source, keeps its chunk source, load control,
// buffer size, handler, listener and id; no media is loaded or decoded.
package e.c.b.a.c0;

import android.os.Handler;

import java.io.IOException;

public class f_2 {
    public final e.c.b.a.d0.a_2 chunkSource;
    public final e.c.b.a.k loadControl;
    public final int bufferSize;
    public final Handler handler;
    public final g_2 listener;
    public final int sourceId;

    public f_2(e.c.b.a.d0.a_2 chunkSource, e.c.b.a.k loadControl, int bufferSize, Handler handler, g_2 listener, int sourceId) {
        this.chunkSource = chunkSource;
        this.loadControl = loadControl;
        this.bufferSize = bufferSize;
        this.handler = handler;
        this.listener = listener;
        this.sourceId = sourceId;
    }

    public interface g_2 {
        /** downstream format changed */
        void a(int sourceId, i_2 format, int trigger, long mediaTimeMs);

        /** load completed */
        void b(int sourceId, long bytesLoaded, int type, int trigger, i_2 format,
               long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs);

        /** load started */
        void c(int sourceId, long length, int type, int trigger, i_2 format, long mediaStartTimeMs, long mediaEndTimeMs);

        /** load canceled */
        void d(int sourceId, long bytesLoaded);

        /** load error */
        void e(int sourceId, IOException e);

        /** upstream discarded */
        void f(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs);
    }
}
