/*
 * Logs every chunk load event of a sample source, then forwards the unchanged arguments to the
 * wrapped listener when it is not null. Load started and load completed log at verbose level;
 * format changes, cancels and upstream discards log at debug level; load errors log with their
 * throwable at error level. Events that carry a format add a second log line built by
 * describeFormat. CencPlayer creates a separate instance for its audio sample source and for its
 * video sample source.
 */
package com.Obletra.VideoPlayer.playback;

import com.Obletra.VideoPlayer.Logger;

import java.io.IOException;
import java.util.Locale;

class ChunkSourceForwarder implements e.c.b.a.c0.f_2.g_2 {

    //objets

    private final e.c.b.a.c0.f_2.g_2 listener;

    //constructors et initialisations

	ChunkSourceForwarder(e.c.b.a.c0.f_2.g_2 listener) {
		// The listener may be null, and each callback checks it before forwarding.
		this.listener = listener;
	}

    //méthodes/fonctions

	private String describeFormat(String method, e.c.b.a.c0.i_2 format) {
		// Reads fields b, j, c, d, e_4 and f of the format in that order. frameRate uses %s, so it
		// prints whatever type f holds.
		return String.format(Locale.US,"%s:format - mimeType: %s language: %s bitrate: %d width: %d height: %d frameRate: %s",
				method, format.b, format.j, format.c, format.d, format.e_4, format.f);
	}

	@Override
	public void a(int sourceId, e.c.b.a.c0.i_2 format, int trigger, long mediaTimeMs) {
		// Two log lines are written: the event's numbers first, then the format description.
		Logger.debug("ChunkSourceListener", String.format(Locale.US, "onDownstreamFormatChanged - sourceId: %d trigger: %d mediaTimeMs: %d", sourceId, trigger, mediaTimeMs));
		Logger.debug("ChunkSourceListener", describeFormat("onDownstreamFormatChanged", format));

		if (listener != null)
			listener.a(sourceId, format, trigger, mediaTimeMs);
	}

	@Override
	public void b(int sourceId, long bytesLoaded, int type, int trigger, e.c.b.a.c0.i_2 format,
	              long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs) {
		Logger.verbose("ChunkSourceListener", String.format(Locale.US,"onLoadCompleted - sourceId: %d bytesLoaded: %d type: %d trigger: %d mediaStartTimeMs: %d mediaEndTimeMs: %d elapsedRealtimeMs: %d loadDurationMs: %d",
				sourceId, bytesLoaded, type, trigger, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs));
		Logger.verbose("ChunkSourceListener", describeFormat("onLoadCompleted", format));

		if (listener != null)
    		listener.b(sourceId, bytesLoaded, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs, elapsedRealtimeMs, loadDurationMs);
	}

	@Override
	public void c(int sourceId, long length, int type, int trigger, e.c.b.a.c0.i_2 format,
	              long mediaStartTimeMs, long mediaEndTimeMs) {
		Logger.verbose("ChunkSourceListener", String.format(Locale.US,"onLoadStarted - sourceId: %d length: %d type: %d trigger: %d mediaStartTimeMs: %d mediaEndTimeMs: %d",
				sourceId, length, type, trigger, mediaStartTimeMs, mediaEndTimeMs));
		Logger.verbose("ChunkSourceListener", describeFormat("onLoadStarted", format));

		if (listener != null)
			listener.c(sourceId, length, type, trigger, format, mediaStartTimeMs, mediaEndTimeMs);
	}

	@Override
	public void d(int sourceId, long bytesLoaded) {
		Logger.debug("ChunkSourceListener", String.format(Locale.US, "onLoadCanceled - sourceId: %d bytesLoaded: %d", sourceId, bytesLoaded));

		if(listener!=null)
			listener.d(sourceId, bytesLoaded);
	}

	@Override
	public void e(int sourceId, IOException e) {
		Logger.errorWithThrowable("ChunkSourceListener", String.format(Locale.US, "onLoadError - sourceId: %d", sourceId), e);

		if (listener != null)
			listener.e(sourceId, e);
	}

	@Override
	public void f(int sourceId, long mediaStartTimeMs, long mediaEndTimeMs) {
		Logger.debug("ChunkSourceListener", String.format(Locale.US, "onUpstreamDiscarded - sourceId: %d mediaStartTimeMs: %d mediaEndTimeMs: %d", sourceId, mediaStartTimeMs, mediaEndTimeMs));

		if (listener != null)
			listener.f(sourceId, mediaStartTimeMs, mediaEndTimeMs);
	}
}
