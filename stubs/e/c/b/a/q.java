// Stand-in for the video engine (obfuscated e.c.b.a.q): the video renderer, keeps its source, DRM manager and surface; no media is decoded.
package e.c.b.a;

import android.content.Context;
import android.media.MediaCodec;
import android.os.Handler;
import android.view.Surface;

/**
 * Keeps source, DRM manager, handler and listener, and stores the Surface sent as message 1; the
 * other constructor arguments are ignored.
 */
public class q extends o {
    public final Handler handler;
    public final d_2 listener;
    public Surface surface;

    public q(Context context, e.c.b.a.c0.f_2 source, n selector, int scalingMode) {
        this(context, source, selector, scalingMode, 0, null, false, null, null, -1);
    }

    public q(Context context, e.c.b.a.c0.f_2 source, n selector, int scalingMode, long allowedJoiningTimeMs,
             e.c.b.a.e0.i_2<?> drm, boolean playClearSamplesWithoutKeys, Handler handler, d_2 listener, int maxDroppedFrameCountToNotify) {
        super(source, drm);
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    protected void handle(int what, Object message) {
        if (what == 1) {
            surface = (Surface) message;
        }
    }

    public interface d_2 {
        void a(Surface surface);

        void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void c(o.d_2 e);

        void f(MediaCodec.CryptoException e);

        void h(int count, long elapsed);

        void i(String decoderName, long elapsedRealtimeMs, long initializationDurationMs);
    }
}
