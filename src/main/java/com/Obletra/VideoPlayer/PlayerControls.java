/*
 * Declares what a player implementation offers the rest of the player: loading media, reading and
 * setting position, duration and buffering, pausing and stopping, attaching icons and a logo view,
 * and registering callbacks. Four nested interfaces define those callbacks: errors and DRM
 * information, completion, subtitle selection or dismissal, and position reports.
 */
package com.Obletra.VideoPlayer;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.Obletra.VideoPlayer.model.MediaTracks;

/**
 * Method surface of a player implementation: position, duration, buffering,
 * stopping, icons and playback data. Nested listener interfaces
 * (CompletionListener, ErrorListener, SubtitleListener, PositionListener)
 * carry the player's callbacks.
 */
public interface PlayerControls {

	 void setMediaSource(PlaybackParams playbackParams);
	
	 boolean isPlaying();
	
	 interface ErrorListener {
		 /**
		  * isBehindLiveWindow is a boxed Boolean, so a caller may pass null as well as true or
		  * false.
		  */
		 void onError(String error, boolean playbackFailed, Boolean isBehindLiveWindow);
		 void onPlaybackInfo(DrmError info);
	}
	
	 interface CompletionListener {
		 void onCompletion();
	}
	
	 interface SubtitleListener {
		 void onSubtitleSelected(String selected);
		 void onSubtitleDismissed();
	}
	 interface PositionListener {
		 void onPosition(int position);
	}
	
	 void setCompletionListener(CompletionListener completionListener);
	 void setErrorListener(ErrorListener errorListener);
	 /**
	  * The parameters are declared final; in an interface method this has no effect on
	  * implementations.
	  */
	 void setPlaybackData(final String url, final int startTime, final String title, final boolean bumper);
	 void setExoPlayerEventListeners(MediaTracks trackInfo);
	 void setSubtitleListener(SubtitleListener subtitleListener);
	 int getDuration();
	 void setOnProgressOffsetListener(PositionListener listener, int interval);
	 void setCompanyLogoImageView(ImageView logoView);
	 void setSubtitleIcon(Drawable icon);
	 void setVolumeThumbnail(Drawable icon);
	 void setAudioLanguageIcon(Drawable icon);
	 void setOnExoPlayerCreatedListener(DataListener listener);
	 int getCurrentPosition();
	 void setCurrentPosition(int current);
	 int getBufferPercentage();
	 int stop();
	 int pause(boolean pause);
	 void setControlsEnabled(boolean controlsEnabled);
}
