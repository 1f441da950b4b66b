// Stand-in for the video engine (obfuscated e.c.b.a.m): the audio renderer, keeps its source and DRM manager; no media is decoded.
package e.c.b.a;

import android.media.MediaCodec;
import android.os.Handler;

public class m extends o {
    public final Handler handler;
    public final d_2 listener;

    public m(e.c.b.a.c0.f_2 source, n selector) {
        this(source, selector, null, false, null, null);
    }

    public m(e.c.b.a.c0.f_2 source, n selector, e.c.b.a.e0.i_2<?> drm, boolean playClearSamplesWithoutKeys,
             Handler handler, d_2 listener) {
        super(source, drm);
        this.handler = handler;
        this.listener = listener;
    }

    public interface d_2 {
        void c(o.d_2 e);

        void d(e.c.b.a.b0.b_2.f_2 e);

        void e(e.c.b.a.b0.b_2.h_2 e);

        void f(MediaCodec.CryptoException e);

        void g(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs);

        void i(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }
}
