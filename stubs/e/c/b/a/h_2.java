// Stand-in for the video engine (obfuscated e.c.b.a.h_2): the player; keeps its renderers, track selections, play/pause
// state and a simulated clock, and tells its listeners on the main looper; no media is decoded.
package e.c.b.a;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArrayList;

public class h_2 {
    private static final int STATE_IDLE = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_READY = 4;
    private static final int STATE_ENDED = 5;

    private final CopyOnWriteArrayList<c_2> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final HandlerThread playbackThread = new HandlerThread("player");
    private final int[] selected;
    private o[] renderers = new o[0];
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private long positionMs;
    private long clockStartMs = -1;
    private long durationMs = -1;
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            clockStartMs = -1;
            setState(STATE_ENDED);
        }
    };

    private h_2(int rendererCount) {
        selected = new int[rendererCount];
        playbackThread.start();
    }

    /** release */
    public void a() {
        mainHandler.removeCallbacksAndMessages(null);
        listeners.clear();
        playbackThread.quit();
        state = STATE_IDLE;
    }

    /** setPlayWhenReady */
    public void b(final boolean play) {
        if (play == playWhenReady) {
            return;
        }
        positionMs = getCurrentPosition();
        playWhenReady = play;
        clock();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (c_2 listener : listeners) {
                    listener.a(play, state);
                    listener.c();
                }
            }
        });
    }

    /** removeListener */
    public void c(c_2 listener) {
        listeners.remove(listener);
    }

    /** addListener */
    public void j(c_2 listener) {
        listeners.add(listener);
    }

    /** Buffered position: nothing is loaded ahead, so it is the current position. */
    public long d() {
        return getCurrentPosition();
    }

    /** getPlayWhenReady */
    public boolean e() {
        return playWhenReady;
    }

    /** The format of track t of renderer index ri. */
    public r f(int ri, int t) {
        e.c.b.a.c0.i_2 format = renderers[ri].formats().get(t);
        return new r(format.d, format.e_4, format.j);
    }

    /** Buffered percentage: nothing is loaded ahead, so it is the played share of the media. */
    public int g() {
        return durationMs <= 0 ? 0 : (int) (getCurrentPosition() * 100 / durationMs);
    }

    /** The playback looper. */
    public Looper h() {
        return playbackThread.getLooper();
    }

    /** prepare: ready at once, or once the DRM keys are loaded when a renderer uses a DRM session manager. */
    public void i(o... renderers) {
        this.renderers = renderers;
        for (int ri = 0; ri < renderers.length && ri < selected.length; ri++) {
            selected[ri] = renderers[ri].formats().isEmpty() ? -1 : 0;
        }
        state = STATE_PREPARING;
        e.c.b.a.e0.i_2<?> drm = null;
        for (o renderer : renderers) {
            if (renderer.source != null) {
                durationMs = Math.max(durationMs, renderer.source.chunkSource.durationMs());
            }
            if (drm == null && renderer.drm != null) {
                drm = renderer.drm;
                drm.open(renderer.source.chunkSource.drmInitData(), new Runnable() {
                    @Override
                    public void run() {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setState(STATE_READY);
                            }
                        });
                    }
                }, new java.util.function.Consumer<Exception>() {
                    @Override
                    public void accept(final Exception e) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                state = STATE_IDLE;
                                for (c_2 listener : listeners) {
                                    listener.b(new g_2(e));
                                }
                            }
                        });
                    }
                });
            }
        }
        if (drm == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setState(STATE_READY);
                }
            });
        }
    }

    /** getTrackCount */
    public int k(int ri) {
        return ri < renderers.length ? renderers[ri].formats().size() : 0;
    }

    /** sendMessage to a renderer */
    public void l(o renderer, int what, Object message) {
        renderer.handle(what, message);
    }

    /** getSelectedTrack */
    public int m(int ri) {
        return selected[ri];
    }

    /** setSelectedTrack, -1 turns the renderer off */
    public void n(int ri, int t) {
        selected[ri] = t;
        if (t < 0 && ri < renderers.length) {
            renderers[ri].disable();
        }
    }

    /** seekTo */
    public void o(long ms) {
        positionMs = durationMs > 0 ? Math.min(ms, durationMs) : ms;
        if (state == STATE_ENDED) {
            state = STATE_READY;
        }
        clock();
    }

    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.elapsedRealtime() - clockStartMs;
        }
        return durationMs > 0 ? Math.min(position, durationMs) : position;
    }

    public long getDuration() {
        return durationMs;
    }

    private void setState(int newState) {
        state = newState;
        clock();
        for (c_2 listener : listeners) {
            listener.a(playWhenReady, newState);
        }
    }

    /** Runs the simulated clock while playing and ready, and schedules the end of the media. */
    private void clock() {
        mainHandler.removeCallbacks(endOfMedia);
        clockStartMs = -1;
        if (playWhenReady && state == STATE_READY) {
            clockStartMs = SystemClock.elapsedRealtime();
            if (durationMs > 0) {
                mainHandler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs));
            }
        }
    }

    public static class b_2 {
        /** newInstance(rendererCount, minBufferMs, minRebufferMs) */
        public static h_2 a(int rendererCount, int minBufferMs, int minRebufferMs) {
            return new h_2(rendererCount);
        }
    }

    public interface c_2 {
        /** playWhenReady or playback state changed (4 ready, 5 ended) */
        void a(boolean playWhenReady, int playbackState);

        /** playback error */
        void b(g_2 error);

        /** playWhenReady committed */
        void c();
    }
}
