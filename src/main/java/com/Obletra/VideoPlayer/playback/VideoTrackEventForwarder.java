/*
 * Wraps a q.d_2 listener: each callback logs its arguments, then makes the same call on the
 * wrapped listener if there is one. A null listener is accepted at construction and every method
 * checks for it, so events are then only logged. Numbers are formatted with Locale.US so the log
 * text does not change with the device locale.
 */
package com.Obletra.VideoPlayer.playback;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.view.Surface;

import com.Obletra.VideoPlayer.Logger;

import e.c.b.a.o;
import e.c.b.a.q;

import java.util.Locale;

@TargetApi(16)
class VideoTrackEventForwarder implements q.d_2 {
    private final q.d_2 listener;

    VideoTrackEventForwarder(q.d_2 listener) {
        this.listener = listener;
    }

    @Override
    public void a(Surface surface) {
        Logger.debug("VideoTrackEventListener", "onDrawnToSurface");
        if (listener != null) {
            listener.a(surface);
        }
    }

    @Override
    public void b(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // pixelWidthHeightRatio is a float formatted with %s, so it prints its full toString form.
        Logger.debug("VideoTrackEventListener", String.format(Locale.US, "onVideoSizeChanged - newSize: %dx%d unappliedRotationDegrees: %d pixelWidthHeightRatio: %s", width, height, unappliedRotationDegrees, pixelWidthHeightRatio));
        if (listener != null) {
            listener.b(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    @Override
    public void c(o.d_2 e) {
        // Errors are logged with the throwable before forwarding, so a stack trace is kept even
        // with no listener.
        Logger.errorWithThrowable("VideoTrackEventListener", "onDecoderInitializationError", e);
        if (listener != null) {
            listener.c(e);
        }
    }

    @Override
    public void f(MediaCodec.CryptoException e) {
        Logger.errorWithThrowable("VideoTrackEventListener", "onCryptoError", e);
        if (listener != null) {
            listener.f(e);
        }
    }

    @Override
    public void h(int count, long elapsed) {
        // Dropped frames log at info, above the debug level of the other non-error events.
        Logger.info("VideoTrackEventListener", String.format(Locale.US, "onDroppedFrames - Count: %d elapsed: %d", count, elapsed));
        if (listener != null) {
            listener.h(count, elapsed);
        }
    }

    @Override
    public void i(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
        Logger.debug("VideoTrackEventListener", String.format(Locale.US, "onDecoderInitialized - decoderName: %s elapsedRealtimeMs: %d initializationDurationMs: %d", decoderName, elapsedRealtimeMs, initializationDurationMs));
        if (listener != null) {
            listener.i(decoderName, elapsedRealtimeMs, initializationDurationMs);
        }
    }
}
