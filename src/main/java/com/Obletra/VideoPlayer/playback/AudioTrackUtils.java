package com.Obletra.VideoPlayer.playback;

import com.Obletra.VideoPlayer.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class to extract audio tracks from manifests utilizing native ExoPlayer APIs
 */
public class AudioTrackUtils {

    //static
    private static String tag = "AudioTrackUtils";

    //méthodes/fonctions

	/**
	 * Extract audio tracks manually from a manifest
	 * @param mpd Manifest to parse for audio tracks
	 * @return List of all available audio tracks, or null if the manifest is null
	 */
	public static List<String> getMarlinAudioTracks(e.c.b.a.d0.f.d_2 mpd) {
		Logger.debug(tag, "getMarlinAudioTracks called");
		if (mpd == null) {
			Logger.info(tag, "getMarlinAudioTracks: mpd is null, skipping");
			return null;
		}
		// An empty list, not null, is returned when no adaptation set matches.
		List<String> audioTracks = new ArrayList<>();
		// Order is period, then adaptation set, then representation. There is one entry per
		// representation, so duplicate values are kept.
		for (int i = 0; i < mpd.c(); i++) {
			e.c.b.a.d0.f.f_2 period = mpd.b(i);
			for (e.c.b.a.d0.f.a_2 adaptationSet : period.b) {
				// Only adaptation sets whose a is 1 are collected.
				if (adaptationSet.a == 1) {
					List<e.c.b.a.d0.f.h_2> representations = adaptationSet.b;
					for (e.c.b.a.d0.f.h_2 rep : representations) {
						audioTracks.add(rep.a.j);
					}
				}
			}
		}
		Logger.debug(tag, String.format("getMarlinAudioTracks() returned: %d audio track(s) found", audioTracks.size()));
		return audioTracks;
	}
}
