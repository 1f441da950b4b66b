/*
 * Tells RemoteControlsView whether a player lacks audio choices or subtitles; a null player lacks
 * both.
 */
package com.Obletra.VideoPlayer.remote;

import com.Obletra.VideoPlayer.MediaPlayerWrapper;
import com.Obletra.VideoPlayer.playback.CencUtils;

public class ControlsUtils {
    public static boolean hasNoAudioTracks(MediaPlayerWrapper player) {
        // Needs video tracks and track languages each at most one, and no multiple audio tracks
        // from CencUtils.
        return player == null || ((player.getVideoTracks() == null || player.getVideoTracks().getLength() <= 1) &&
                (player.getTrackLanguages() == null || player.getTrackLanguages().size() <= 1) &&
                !CencUtils.hasMultipleAudioTracks(player.getExoPlayer()));
    }

    public static boolean hasNoSubtitleTracks(MediaPlayerWrapper player) {
        return player == null || ((player.getSubtitleTracks() == null || player.getSubtitleTracks().getLength() <= 0) &&
                !CencUtils.hasSubtitles(player.getExoPlayer()));
    }
}
