/*
 * Wraps an audio renderer listener so that each audio event is first logged and then passed on
 * unchanged to the wrapped listener, if one was given. The error callbacks log the throwable at
 * error level, while the underrun and decoder-initialized callbacks log their arguments at debug
 * level. CencPlayer creates one around the MediaTracks audio listener only when it builds a
 * DRM-enabled audio renderer.
 */
package com.Obletra.VideoPlayer.playback;

import android.annotation.TargetApi;
import android.media.MediaCodec;

import com.Obletra.VideoPlayer.Logger;

import e.c.b.a.o;

import java.util.Locale;

@TargetApi(16)
class AudioEventForwarder implements e.c.b.a.m.d_2 {

    //objets

    private final e.c.b.a.m.d_2 listener;

    //constructors et initialisations

	AudioEventForwarder(e.c.b.a.m.d_2 listener) {
		// The listener may be null, and every callback checks it before forwarding, so a null
		// listener leaves a class that only logs.
		this.listener = listener;
	}

    //méthodes/fonctions

	@Override
	public void c(o.d_2 e) {
		Logger.errorWithThrowable("AudioTrackEventListener", "onDecoderInitializationError", e);

		if(listener!=null)
			listener.c(e);
	}

	@Override
	public void d(e.c.b.a.b0.b_2.f_2 e) {
		Logger.errorWithThrowable("AudioTrackEventListener", "onAudioTrackInitializationError", e);

		if(listener!=null)
			listener.d(e);
	}

	@Override
	public void e(e.c.b.a.b0.b_2.h_2 e) {
		Logger.errorWithThrowable("AudioTrackEventListener", "onAudioTrackWriteError", e);

		if(listener!=null)
			listener.e(e);
	}

	@Override
	public void f(MediaCodec.CryptoException e) {
		Logger.errorWithThrowable("AudioTrackEventListener", "onCryptoError", e);

		if(listener!=null)
			listener.f(e);
	}

	@Override
	public void g(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
		Logger.debug("AudioTrackEventListener", "onAudioTrackUnderrun() called with: bufferSize = [" + bufferSize + "], bufferSizeMs = [" + bufferSizeMs + "], elapsedSinceLastFeedMs = [" + elapsedSinceLastFeedMs + "]");

		if(listener!=null)
			listener.g(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
	}

	@Override
	public void i(String decoderName, long elapsedRealtimeMs, long initializationDurationMs) {
		// Locale.US keeps the %d values in ASCII digits whatever the device locale is.
		Logger.debug("AudioTrackEventListener", String.format(Locale.US, "onDecoderInitialized - decoderName: %s elapsedRealtimeMs: %d initializationDurationMs: %d", decoderName, elapsedRealtimeMs, initializationDurationMs));

		if(listener!=null)
			listener.i(decoderName, elapsedRealtimeMs, initializationDurationMs);
	}
}
