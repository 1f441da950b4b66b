/*
 * Logs each bandwidth sample at verbose level, then hands the same three values to the wrapped
 * meter listener if it is not null. CencPlayer gives one to the bandwidth meter it builds for
 * video.
 */
package com.Obletra.VideoPlayer.playback;

import com.Obletra.VideoPlayer.Logger;

import java.util.Locale;

class BandwidthMeterForwarder implements e.c.b.a.h0.d_2.a_2 {

    //objets

    private final e.c.b.a.h0.d_2.a_2 listener;

    //constructors et initialisations

	BandwidthMeterForwarder(e.c.b.a.h0.d_2.a_2 listener) {
		this.listener = listener;
	}

    //méthodes/fonctions

	@Override
	public void a(int elapsedMs, long bytes, long bitrateEstimate) {
		Logger.verbose("BandwidthMeterEvent", String.format(Locale.US, "onBandwidthSample - elapsedMs: %d bytes: %d bitrate: %d", elapsedMs, bytes, bitrateEstimate));

		if (listener != null)
			listener.a(elapsedMs, bytes, bitrateEstimate);
	}
}
