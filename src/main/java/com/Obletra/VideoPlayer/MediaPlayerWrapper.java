/*
 * Plays video through one of two engines behind a single MediaController.MediaPlayerControl: an
 * Android MediaPlayer for URL sources started by play, and the exoPlayer for DASH manifests
 * started by playDash through a CencPlayer. The control methods (start, pause, seekTo,
 * getCurrentPosition and the rest) act on mediaPlayer when it is set and otherwise on exoPlayer.
 * When an engine becomes ready (onPrepared, or onExoReady from the exo listener), touch is
 * enabled, the poster and status text are hidden, the view is sized to the video and playback
 * jumps to the stored start position. The subtitle and audio dialogs first record a chosen index;
 * applySubtitleSelection or applyVideoSelection then act on it, and restoreSubtitleIndex or
 * restoreVideoIndex put it back on cancel. setStatusText, and the track and icon setters, must be
 * called before play or playDash, because showLoading and setupControls read those fields when
 * they run.
 */
package com.Obletra.VideoPlayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Obletra.VideoPlayer.playback.CencPlayer;
import com.Obletra.VideoPlayer.model.MediaTracks;
import com.Obletra.VideoPlayer.reporting.ResolutionHelpers;

import e.c.b.a.h_2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MediaPlayerWrapper
        implements SurfaceHolder.Callback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnBufferingUpdateListener, MediaController.MediaPlayerControl {


    /**
     * Start offset in seconds, as passed to play, playDash or reloadSource. startingPosition holds
     * the same value in milliseconds.
     */
    private int _startTime;
    /**
     * Set once the view has been sized to the video. play and resetPlayback clear it, so each new
     * source is sized again.
     */
    private boolean aspectRatioFixed;
    /**
     * Built lazily by setupControls. switchPlayback sets it to null so that the next setupControls
     * call builds a new one for the new player.
     */
    private CustomControls mediaController;
    /**
     * Attached to the player view's parent layout. releasePlayers clears its listener, and
     * setupControls sets it again when the field is reused.
     */
    private CaptionOverlay controls;
    /**
     * Handled like controls. Its notifyOnHide flag is set by toggleControls and showMediaControls,
     * depending on controlsTimed.
     */
    private PlayerBackgroundController upperControls;
    private PlayerControls.CompletionListener completionCallback;
    private PlayerControls.ErrorListener errorCallback;
    /**
     * True after a non-zero subtitle index has been applied. Choosing index 0 only turns subtitles
     * off while this is true.
     */
    protected boolean subtitlesEnabled;
    /**
     * Set by the dialogs on touch devices. It makes the next onSystemUIShown re-hide the system
     * bars instead of showing the controls.
     */
    private boolean ignoreNextResize;
    /**
     * Elements that carry "src" and "systemLanguage" attributes. Index i here matches index i in
     * getVideoLanguages and in selectedVideoIndex.
     */
    private NodeList videoTracks;
    /**
     * Element i here is subtitle choice i + 1, because choice 0 in getSubtitleLanguages is "None".
     */
    private NodeList subtitleTracks;
    /**
     * Used when videoTracks is null. A new audio choice then rebuilds the DASH player through
     * switchPlayback.
     */
    private List<String> trackLanguages;
    /**
     * Index into getSubtitleLanguages; 0 means no subtitles.
     */
    private int selectedSubtitleIndex;
    private  int selectedVideoIndex;
    private PlayerControls.SubtitleListener subtitleController;
    private Drawable volumeThumbnail;
    private Drawable subtitleIcon;
    private Drawable controlsIcon;
    private TextView statusText;
    private ImageView posterView;
    private PlayerView playerView;
    /**
     * Last percentage reported by onBufferingUpdate. It is only returned while mediaPlayer is set.
     */
    private int bufferPercent;
    private String sourceUrl;
    private MediaPlayer mediaPlayer;
    private h_2 exoPlayer;
    private DataListener playerListener;
    /**
     * Makes onExoReady run only once for each exo player. resetPlayback and switchPlayback clear
     * it.
     */
    private boolean playbackStarted;
    /**
     * True from switchPlayback until onExoReady. While true, the near-end rewind to 0 is skipped,
     * so a language change keeps its position.
     */
    private boolean switchingLanguage;
    /**
     * Position in milliseconds to seek to once the engine is ready; 0 or less means no seek.
     */
    private int startingPosition;
    /**
     * Non-null while a delayed "buffering" message is waiting to run. This keeps at most one
     * message pending at a time.
     */
    private Runnable bufferingRunnable;
    private Context context;
    private h_2.c_2 exoListener;
    /**
     * Chooses how controls toggle: true shows the upper and caption controls separately with
     * timers, false shows all media controls together.
     */
    private boolean controlsTimed;
    /**
     * Y position computed when the view was sized to the video. It is restored after a dialog has
     * moved the view away.
     */
    private float surfaceY;
    /**
     * Null when the context is not an Activity. In that case the keep-screen-on flag is never
     * added.
     */
    private Activity activity;

    /**
     * Only stores references and resets flags. No player or control is created until play or
     * playDash is called.
     */
    public MediaPlayerWrapper(Context context, PlayerView playerView) {

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper constructor Called");
        this.context = context;
        this.playerView = playerView;
        this.subtitlesEnabled = false;
        this.ignoreNextResize = false;
        this.selectedSubtitleIndex = 0;
        selectedVideoIndex = 0;
        aspectRatioFixed = false;
        playbackStarted = false;
        switchingLanguage = false;
        bufferPercent = 0;

        if (context instanceof Activity) {
            this.activity = (Activity)context;
        }
    }

    /**
     * Cancels the pending buffering message first, so it cannot appear after buffering has ended.
     * Then it clears the shared status text, which also removes a loading message.
     */
    private void hideBuffering() {
        if (this.bufferingRunnable != null) {
            this.playerView.removeCallbacks(bufferingRunnable);
            this.bufferingRunnable = null;
        }
        statusText.setVisibility(View.GONE);
        statusText.setText("");
    }

    private void hideLoading() {
        statusText.setVisibility(View.GONE);
        statusText.setText("");
    }

    /**
     * The check ignores case, and the URL must end exactly in the suffix: "Movie.WVM" matches,
     * "movie.wvm?x=1" does not.
     */
    private boolean isWvmUrl(String url) {
        if (url.toLowerCase(Locale.US).endsWith(".wvm")) {
            return true;
        }

        return false;
    }

    /**
     * Players are released before the callback runs, so the callback sees no player, and
     * getCurrentPosition returns 0 at that point.
     */
    private void onPlaybackComplete() {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onCompletion Called");
        stopPlayback();

        if (completionCallback != null) {
            completionCallback.onCompletion();
        }
    }

    /**
     * Stops the view's offset loop and forwards the message with the flags false and null. It does
     * not release the players; callers that need that call releasePlayers first.
     */
    private void reportError(String message) {

        Logger.error("MediaPlayerWrapper", "Error generated by Android MediaPlayer component: " + message);

        if (playerView != null) {
            playerView.stopOffsetCallbackLoop();
        }
        if (errorCallback != null) {
            errorCallback.onError(message, false, null);
        }
    }

    /**
     * Overlay listeners are cleared before each engine is released, so the overlays do not call
     * back into a player that is gone. mediaController is left as it is.
     */
    private void releasePlayers() {
        if (mediaPlayer != null) {
            if (controls != null) {
                controls.setListener(null);
            }
            if (upperControls != null) {
                upperControls.setListener(null);
            }
            mediaPlayer.release();
            mediaPlayer = null;
            Logger.info("MediaPlayerWrapper", "MediaPlayer released");
        }
        if (exoPlayer != null) {
            if (controls != null) {
                controls.setListener(null);
            }
            if (upperControls != null) {
                upperControls.setListener(null);
            }
            // Passes the same exoListener that attachExoListener handed to exoPlayer.j, before
            // exoPlayer.a() runs and the field is set to null.
            exoPlayer.c(exoListener);
            exoPlayer.a();
            exoPlayer = null;
            Logger.info("MediaPlayerWrapper", "ExoPlayer released");
        }
    }

    /**
     * Handles three cases. Index 0 with subtitles on turns them off. Index 0 with subtitles off
     * changes nothing. Any other index loads that track. In every case it then restores the view
     * position and resumes playback, which undoes the dialog's shift and pause.
     */
    private void applySubtitleSelection(List<String> languages) {
        if (selectedSubtitleIndex == 0 && subtitlesEnabled) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Select button pressed. Index = 0, stopping subtitles");
            if (mediaPlayer != null) {
                subtitleController.onSubtitleDismissed();
            } else if (exoPlayer != null) {
                // Track type 2 is text; -1 turns it off
                exoPlayer.n(2, -1);
            }
            subtitlesEnabled = false;
        } else if (selectedSubtitleIndex != 0) {
            if (mediaPlayer != null) {
                Element track = (Element) subtitleTracks.item(selectedSubtitleIndex - 1);
                String url = toAbsoluteUrl(track.getAttribute("src"));
                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Select button pressed. Loading track: " + languages.get(selectedSubtitleIndex) + " url: " + url);
                subtitleController.onSubtitleSelected(url);
            } else if (exoPlayer != null) {
                exoPlayer.n(2, selectedSubtitleIndex - 1);
            }
            subtitlesEnabled = true;
        }
        // Moves the view back from twice its height, where the dialog put it.
        setSurfaceY((int) surfaceY, true);
        start();
    }

    /**
     * selectedIndex is the index before the change, because selectedVideoIndex already holds the
     * new choice. Routes are tried in this order: reload the MediaPlayer from the track's src,
     * rebuild DASH for a named language, or change the exo audio track in place. If the index did
     * not change, the method only restores the view and resumes.
     */
    private void applyVideoSelection(final int selectedIndex, final List<String> languages) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper VideoTrackIndex: " + selectedVideoIndex + " previousVideoIndex index: " + selectedIndex);
        if (selectedVideoIndex != selectedIndex) {

            if (videoTracks != null) {
                Element track = (Element) videoTracks.item(selectedVideoIndex);
                final String url = toAbsoluteUrl(track.getAttribute("src"));

                pause();
                int currentPositionMs = getCurrentPosition();  // in milliseconds
                // Integer division drops the fraction: 95 700 ms becomes 95 s, so playback can
                // resume up to one second earlier.
                int seconds = currentPositionMs / 1000;

                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Select button pressed. Loading track: " + languages.get(selectedVideoIndex) + " url: " + url);

                //prevent multiple hits from setting point to 0
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        reloadSource(url, seconds);
                    }
                }, 50);

            } else if (trackLanguages != null) {
                Logger.debug("MediaPlayerWrapper", "selectVideoStreamOrAudioLanguage: new language: " + languages.get(selectedVideoIndex));
                pause();
                int currentPositionMs = getCurrentPosition();  // in milliseconds
                // Passed in seconds; switchPlayback hands it to playerView.setStartTime.
                int start = currentPositionMs / 1000;
                switchPlayback(start, languages.get(selectedVideoIndex));

            } else if (exoPlayer != null) {
                // Track type 1 is audio
                exoPlayer.n(1, selectedVideoIndex);
            }
        }

        // Runs for every route, including an unchanged index, so a confirmed dialog always brings
        // the view back and resumes.
        setSurfaceY((int) surfaceY, true);
        hideSystemUI();
        start();
    }

    /**
     * Sets the view's y at once, whatever the animate flag. Callers pass either surfaceY, to
     * restore, or twice the view height, to move the view away.
     */
    private void setSurfaceY(int y, boolean animate) {

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper setting _playerView y to " + y);

        playerView.setY(y);
    }

    /**
     * Cancel path. It only puts the index back: a touch device applies a click at once and
     * dismisses, so cancel is reached only when no choice was applied.
     */
    private void restoreSubtitleIndex(int index) {
        selectedSubtitleIndex = index;
        setSurfaceY((int) surfaceY, true);
        start();

    }


    /**
     * Clears per-source state before playDash. Both engines are released directly, without the
     * listener detaching that releasePlayers does. Example: startSeconds 90 gives startingPosition
     * 90 000 ms.
     */
    private void resetPlayback(int startSeconds, boolean timedControls) {
        aspectRatioFixed = false;
        playbackStarted = false;
        controlsTimed = timedControls;
        _startTime = startSeconds;
        startingPosition = startSeconds * 1000;

        showLoading();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (exoPlayer != null) {
            exoPlayer.a();
            exoPlayer = null;
        }

        if (activity != null) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Touch stays off until onExoReady enables it.
        playerView.disableTouch();
    }

    private void restoreVideoIndex(int index) {
        selectedVideoIndex = index;
        setSurfaceY((int) surfaceY, true);
        start();
    }

    /**
     * Must run after exoPlayer is set, because it registers through exoPlayer.j. The manifest is
     * captured so onExoReady can fall back to it for the video resolution.
     */
    private void attachExoListener(final e.c.b.a.d0.f.d_2 manifest) {
        exoListener = new h_2.c_2() {
            // The log names the arguments as playWhenReady and playbackState; only the state value
            // is acted on.
            @Override
            public void a(boolean playWhenReady, int playbackState) {

                Logger.debug("MediaPlayerWrapper",
                        String.format(
                                "MediaPlayerWrapper:exoPlayer - onPlayerStateChanged playWhenReady: %s playbackState: %d",
                                playWhenReady,
                                playbackState
                        )
                );

                // State 4 is ready, state 5 is ended
                if (playbackState == 4 && !playbackStarted) {

                    // playbackStarted makes this run once per player. resetPlayback clears it so
                    // each new player runs it again.
                    onExoReady(manifest);

                }

                // Not guarded by playbackStarted, so every report of state 5 runs
                // onPlaybackComplete.
                if (playbackState == 5) {

                    onPlaybackComplete();
                }

            }

            @Override
            public void b(e.c.b.a.g_2 error) {
                Logger.errorWithThrowable("MediaPlayerWrapper", "MediaPlayerWrapper:exoPlayer - onPlayerError", error);
                // The message is the localized error_623 text, a newline, then "ExoPlayer Error, "
                // followed by the cause's message.
                String message = String.format(
                        "%s\nExoPlayer Error, %s",
                        context.getString(StringResources.error_623),
                        error.getCause().getMessage()
                );
                reportError(message);
            }

            @Override
            public void c() {
                Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper:exoPlayer - onPlayWhenReadyCommitted");
            }

        };

        exoPlayer.j(exoListener);
    }

    /**
     * Does nothing when a MediaPlayer already exists, so repeated play calls reuse one player.
     * This object is registered for all seven MediaPlayer callbacks. setupControls runs once
     * mediaPlayer is set, so the controller drives this class.
     */
    private void initMediaPlayer() {
        if (mediaPlayer != null) {
            return;
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnSeekCompleteListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);

        setupControls();

        // Binds the player to the view's SurfaceHolder. This class is not added as a callback on
        // that holder here.
        mediaPlayer.setDisplay(playerView.getHolder());

    }

    /**
     * Each of the three control objects is created only when its field is null. The media
     * controller copies the track lists, languages and icons only at the moment it is built, so
     * later setter calls do not reach an existing controller.
     */
    private void setupControls() {
        if (mediaController == null) {
            mediaController = new CustomControls(new ContextThemeWrapper(context, StyleResources.ObletraMediaPlayer));
            mediaController.setContext(context);
            mediaController.setControlListener(null);
            mediaController.setControlListener(this);
            if (exoPlayer != null) {
                mediaController.setTrackInfo(exoPlayer);
            }
            // this is used when mediaPlayer is set. Otherwise an e.c.b.a.i0.m built over exoPlayer
            // is used. With neither player, no MediaPlayerControl is set.
            MediaController.MediaPlayerControl controller = null;
            if (mediaPlayer != null) {
                controller = this;
            } else if (exoPlayer != null) {
                controller = new e.c.b.a.i0.m(exoPlayer);
            }

            if (controller != null) {
                mediaController.setMediaPlayer(controller);
            }

            mediaController.setVideoStreams(videoTracks);
            mediaController.setSubtitleTracks(subtitleTracks);
            mediaController.setAudioLanguages(trackLanguages);

            if (volumeThumbnail != null) {
                mediaController.setVolumeIcon(volumeThumbnail);
            }

            if (subtitleIcon != null) {
                mediaController.setSubtitleIcon(subtitleIcon);
            }

            if (controlsIcon != null) {
                mediaController.setAudioIcon(controlsIcon);
            }

            mediaController.setAnchorView((View) playerView.getParent());
        }

        // When reused, these get their listener back, because releasePlayers set it to null.
        if (upperControls == null) {
            upperControls = new PlayerBackgroundController(context, this);
            upperControls.setContainer((RelativeLayout) playerView.getParent());

        } else {
            upperControls.setListener(this);
        }
        if (controls == null) {
            controls = new CaptionOverlay(context, this);
            controls.attachToLayout((RelativeLayout) playerView.getParent());
        } else {
            controls.setListener(this);
        }
    }

    /**
     * The message appears only if hideBuffering does not cancel it within 2000 ms: a stall that
     * ends after 1.5 s shows nothing.
     */
    private void showBufferingDelayed() {
        if (bufferingRunnable != null) {
            return;
        }

        bufferingRunnable = new Runnable() {
            @Override
            public void run() {
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(StringResources.buffering);
            }
        };

        playerView.postDelayed(bufferingRunnable, 2000);
    }

    /**
     * Called once per exo player when it first reports state 4. By then exoPlayer is set, so
     * setupControls wraps it for the controller.
     */
    private void onExoReady(e.c.b.a.d0.f.d_2 manifest) {
        Logger.debug("MediaPlayerWrapper",
                String.format(
                        "ExoPlayer setup with %d video tracks, %d audio tracks, and %d text tracks",
                        exoPlayer.k(0),
                        exoPlayer.k(1),
                        exoPlayer.k(2)
                )
        );

        playerView.enableTouch();
        setupControls();
        hideSystemUI();
        hideLoading();

        // Near-end rule: if the start position plus 180 000 ms (three minutes) is past the
        // duration, playback starts at 0. Example: duration 3 600 000 and start 3 500 000 give 3
        // 680 000 > 3 600 000, so the start becomes 0.
        if (!switchingLanguage && PlayerFragment.sharedInstance.isPreparing()) {
            if ((startingPosition + 180000) > getDuration()) {
                Logger.info("MediaPlayerWrapper", "Setting startingPosition to 0. Player is within 3 minutes of the end of the video and is not disconnecting from Cast.");
                startingPosition = 0;
            }
        }

        // Only a positive position is passed to exoPlayer.o.
        if (startingPosition > 0) {
            exoPlayer.o(startingPosition);
        }
        playbackStarted = true;

        mediaController.setEnabled(true);

        if (posterView != null) {
            posterView.setVisibility(View.GONE);
            playerView.setBackgroundColor(Color.TRANSPARENT);
        }
        fixAspectRatioForExo(exoPlayer, manifest);

        // The new exo player has its own text selection, so a subtitle chosen earlier is applied
        // again. applySubtitleSelection also calls start.
        if (selectedSubtitleIndex > 0) {
            Logger.debug("MediaPlayerWrapper", "dashReady: Previous subtitle selection detected. Reapplying selected subtitles.");
            applySubtitleSelection(getSubtitleLanguages());
        }
        switchingLanguage = false;

    }

    /**
     * Adjusts the aspect ratio of the player view.
     * Modifies the aspectRatioFixed flag.
     *
     * @param mp the initialized media player
     */
    private void fixAspectRatioForMedia(MediaPlayer mp) {
        // Runs from onPrepared once the prepared player can report its size.
        if (aspectRatioFixed) {
            return;
        }

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper: fixing aspect ratio for MediaPlayer");


        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();


        // ResolutionHelpers returns the view's x and y as a pair. y is kept in surfaceY so it can
        // be restored after a dialog.
        Pair<Float, Float> surfaceViewCoords = ResolutionHelpers.fitVideoToScreen(
                context,
                videoWidth,
                videoHeight,
                playerView
        );

        float surfaceViewX = surfaceViewCoords.first;
        surfaceY = surfaceViewCoords.second;

        Logger.info(
                "MediaPlayerWrapper",
                String.format(
                        "MediaPlayerWrapper: setting surfaceViewX = %s surfaceViewY = %s",
                        surfaceViewX,
                        surfaceY
                )

        );

        playerView.setY(surfaceY);
        playerView.setX(surfaceViewX);
        aspectRatioFixed = true;
    }


    /**
     * statusText must already be set through setStatusText; it is used here without a null check.
     */
    private void showLoading() {
        statusText.setVisibility(View.VISIBLE);
        statusText.setText(StringResources.loading_content);
    }

    private void fixAspectRatioForExo(h_2 player, e.c.b.a.d0.f.d_2 manifest) {
        if (aspectRatioFixed) {
            return;
        }

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper: fixing aspect ratio for ExoPlayer");

        /*
         * The selected track might not have a resolution.
         * We might have to search thru all the tracks.
         */

        int width = -1;
        int height = -1;

        // The first try uses the format of the track chosen by player.m(0), read with player.f.
        e.c.b.a.r format = player.f(0, player.m(0));
        width = format.i;
        height = format.j;

        // Falls back to the first track whose fields i and j are both positive. For example, if
        // the chosen format gives -1 × -1 and track 1 gives 1280 × 720, 1280 × 720 is used.
        if (width < 0 || height < 0) {
            // Iterate over the video tracks.
            for (int i = 0; i < player.k(0); i++) {

                format = player.f(0, i);
                int videoWidth = format.i;
                int videoHeight = format.j;
                if (videoWidth > 0 && videoHeight > 0) {
                    height = videoHeight;
                    width = videoWidth;
                    break;
                }

            }
        }

        if (width < 0 || height < 0) {
            // Try to find the video resolution from the manifest.
            Pair<Integer, Integer> val = findVideoResolution(manifest);
            if (val != null) {

                width = val.first;
                height = val.second;
            }
        }

        // If nothing was found, the view keeps its position and aspectRatioFixed stays false.
        if (width < 0 || height < 0) {
            Logger.warn("MediaPlayerWrapper", "MediaPlayerWrapper: fixing aspect ratio for ExoPlayer failed. Could not find video resolution.");
            return;
        }

        Pair<Float, Float> surfaceViewCoords = ResolutionHelpers.fitVideoToScreen(
                context,
                width,
                height,
                playerView
        );

        float surfaceViewX = surfaceViewCoords.first;
        surfaceY = surfaceViewCoords.second;

        Logger.info(
                "MediaPlayerWrapper",
                String.format(
                        "MediaPlayerWrapper: setting surfaceViewX = %s surfaceViewY = %s",
                        surfaceViewX,
                        surfaceY
                )

        );

        playerView.setY(surfaceY);
        playerView.setX(surfaceViewX);
        aspectRatioFixed = true;

    }

    /**
     * Tears down the controls and both engines, then asks playerView to fetch a new manifest for
     * newLanguage, starting at currentPosition seconds. switchingLanguage stays true until
     * onExoReady clears it.
     */
    private void switchPlayback(int currentPosition, String newLanguage) {
        Logger.debug("MediaPlayerWrapper", "switchPlayback() called with: currentPosition = [" + currentPosition + "], newLanguage = [" + newLanguage + "]");
        switchingLanguage = true;

        if (mediaController != null && mediaController.isShowing()) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper - media controls are displayed, disposing");
            mediaController.hide();
        }
        upperControls.hide();
        releasePlayers();

        playbackStarted = false;
        // Set to null so the next setupControls call builds new controls tied to the new player.
        mediaController = null;
        upperControls = null;
        controls = null;

        playerView.setStartTime(currentPosition);
        String url = playerView.getUrl();
        playerView.getMpdForMarlin(url, newLanguage);
    }

    /**
     * Scans only period 0. It returns the first representation whose format fields d and e_4 are
     * both positive; the caller uses them as width and height. It returns null when none
     * qualifies.
     */
    private Pair<Integer, Integer> findVideoResolution(e.c.b.a.d0.f.d_2 manifest) {
        // Look through the video adaptation sets of the first period for a representation with a resolution.
        Iterator<e.c.b.a.d0.f.a_2> iterator = manifest.b(0).b.iterator();
        while (iterator.hasNext()) {
            for (e.c.b.a.d0.f.h_2 representation : iterator.next().b) {
                e.c.b.a.c0.i_2 format = representation.a;
                if (format.d > 0 && format.e_4 > 0) {
                    return new Pair<>(representation.a.d, representation.a.e_4);
                }
            }
        }
        return null;
    }

    /**
     * A url starting with "http:" or "https:" (in any case) is returned unchanged. Every other
     * string is resolved against sourceUrl, a plain file name as if it had a leading "/".
     */
    private String toAbsoluteUrl(String url) {
        if (url.toLowerCase(Locale.US).startsWith("http:") || url.toLowerCase(Locale.US).startsWith("https:")) {
            return url;
        }
        if (!url.startsWith("/")) {
            url = "/" + url;
        }

        // Strip one path segment from the source url for every "/" in the relative url
        int depth = url.length() - url.replace("/", "").length();
        String base = sourceUrl;
        for (int i = 0; i < depth; i++) {
            base = base.substring(0, base.lastIndexOf("/"));
        }
        return base + url;
    }

    public List<String> getTrackLanguages() {
        return trackLanguages;
    }

    /**
     * In timed mode the upper and caption controls each toggle with notifyOnHide set. Otherwise
     * all controls toggle together. Nothing happens while upperControls is null.
     */
    public void toggleControls(int seconds) {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper toggleMediaControls");
        if (controlsTimed && upperControls != null) {

            upperControls.notifyOnHide = true;
            toggleUpperControlsTimed(seconds);
            toggleControlsTimed(seconds);
        } else if (upperControls != null) {

            upperControls.notifyOnHide = false;
            toggleAllMediaControls(seconds);
        }
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public void toggleUpperControlsTimed(int seconds) {
        Logger.debug(
                "MediaPlayerWrapper",
                String.format(
                        "MediaPlayerWrapper toggleUpperControlsTimed seconds: %d upperControlsController.isShowing: %s",
                        seconds,
                        upperControls.isVisible()
                )
        );
        if (!upperControls.isVisible()) {
            // Seconds are converted to milliseconds: 5 becomes 5000.
            int ms = seconds * 1000;
            upperControls.show(ms);
        } else {
            hideUpperControls();
        }
    }

    public Drawable getSubtitleIcon() {
        return subtitleIcon;
    }

    /**
     * "None" always sits at index 0, so positions match selectedSubtitleIndex: tracks "en" and
     * "fr" give ["None", "en", "fr"]. Track elements take priority over exo text formats. Null is
     * returned when neither source exists, and the dialog then returns without showing.
     */
    public List<String> getSubtitleLanguages() {
        List<String> subtitleLanguages = new ArrayList<>();
        subtitleLanguages.add("None");
        if (subtitleTracks != null) {
            for (int i = 0; i < subtitleTracks.getLength(); i++) {
                Element track = (Element) subtitleTracks.item(i);

                String language = track.getAttribute("systemLanguage");
                subtitleLanguages.add(language);
            }
        } else if (exoPlayer != null) {
            for (int i = 0; i < exoPlayer.k(2); i++) {
                e.c.b.a.r format = exoPlayer.f(2, i);
                // Each format's v field is used as the label.
                subtitleLanguages.add(format.v);
            }
        } else {
            return null;
        }
        return subtitleLanguages;
    }

    public NodeList getSubtitleTracks() {
        return subtitleTracks;
    }

    public NodeList getVideoTracks() {
        return videoTracks;
    }

    public Drawable getVolumeThumbnail() {
        return volumeThumbnail;
    }

    public void hideControls() {
        if (controls != null) {
            controls.hide();
        }
    }

    public void hideSystemUI() {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper hideSystemUI");
        playerView.hideSystemUi();
    }

    public void hideUpperControls() {
        if (upperControls != null) {
            upperControls.hide();
        }
    }

    public void onSystemUIHidden() {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper onSystemUIHidden");
        hideUpperControls();
    }

    /**
     * ignoreNextResize is used up by one event. Bars that reappear around a dialog are hidden
     * again with immersive flags instead of showing the controls. Otherwise the media controls are
     * shown for 5 seconds.
     */
    public void onSystemUIShown() {
        if (!ignoreNextResize) {
            Logger.debug(
                    "MediaPlayerWrapper",
                    String.format(
                            "MediaPlayerWrapper onSystemUIShown. _ignoreNextResize: %s",
                            ignoreNextResize
                    )
            );
            showMediaControls(5);
        } else {
            ignoreNextResize = false;
            playerView.setSystemUiVisibility(
                    android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            android.view.View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                            android.view.View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | android.view.View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    /**
     * Clears the previous session, has the CencPlayer build the exo player from the manifest,
     * hands it to playerListener, then listens for readiness. If the setup throws e.c.b.a.e0.j_2,
     * the localized error_618 text is reported and exoPlayer stays null. Controls are built later,
     * in onExoReady.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void playDash(final e.c.b.a.d0.f.d_2 manifest, final CencPlayer cencPlayer, int startTime, boolean timedControls) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper play Called with mpd");

        resetPlayback(startTime, timedControls);

        try {
            cencPlayer.setupExoPlayer(manifest);
            exoPlayer = cencPlayer.getPlayer();
            if (playerListener != null) {
                playerListener.onData(exoPlayer);
            }

            attachExoListener(manifest);
        } catch (e.c.b.a.e0.j_2 e) {
            Logger.errorWithThrowable("MediaPlayerWrapper", "setupDashPlayer - UnsupportedDrmException", e);

            if (errorCallback != null) {
                String localizedErrorMessage = context.getString(StringResources.error_618);
                errorCallback.onError(localizedErrorMessage, false, false);
            }
        }

    }

    /**
     * Unlike playDash, this does not release an existing exo player first. The mediaPlayer is
     * created or reused, then reset before a new data source is set.
     */
    public void play(String source, int startTime, boolean timedControls) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper play Called");
        aspectRatioFixed = false;
        controlsTimed = timedControls;

        final String url = source.replace("widevine://", "http://");
        boolean isWvmFile = isWvmUrl(url);

        _startTime = startTime;
        sourceUrl = url;

        initMediaPlayer();
        showLoading();
        startingPosition = _startTime * 1000;

        try {
            Uri sourceUri;
            if (isWvmFile) {
                sourceUri = Uri.parse(url.replace("http://", "widevine://"));
            } else {
                sourceUri = Uri.parse(url);
            }

            Logger.info("MediaPlayerWrapper", "Setting DataSource on media player: Uri: " + sourceUri + ", StartingPosition: " + startingPosition);

            // Pauses a running player before reset returns it to the idle state, where
            // setDataSource may be called.
            pause();

            mediaPlayer.reset();
            mediaPlayer.setDataSource(this.context, sourceUri);
            // Matches each track's src against the URI's last path segment, ignoring case, so only
            // a src that is a bare file name such as "movie_en.mp4" can match.
            if (videoTracks != null && videoTracks.getLength() > 0) {
                for (int i = 0; i < videoTracks.getLength(); i++) {
                    String trackUrl = ((Element) videoTracks.item(i)).getAttribute("src");
                    if (trackUrl.equalsIgnoreCase(sourceUri.getLastPathSegment())) {
                        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Found track index i=" + i);
                        selectedVideoIndex = i;
                        break;
                    }
                }
            }

        } catch (IOException ex) {
            Logger.error("MediaPlayerWrapper", "MediaPlayerActivity: " + ex.getMessage());
            Logger.info("MediaPlayerWrapper", "About to release the MediaPlayer");

            releasePlayers();

            reportError("Application Error: Error Code 515");
        }
        // Added on every call, including after a failed data source.
        if (activity != null) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        playerView.disableTouch();
        // The player is released when setting the data source failed
        if (mediaPlayer != null) {
            Logger.info("MediaPlayerWrapper", "Calling prepareAsync");
            mediaPlayer.prepareAsync();
        }

    }

    /**
     * Entry point for choosing a track without the dialog. The previous index is saved so
     * applyVideoSelection can tell whether anything changed.
     */
    public void selectVideoTrack(int index) {

        int previousVideoIndex = selectedVideoIndex;
        selectedVideoIndex = index;

        applyVideoSelection(previousVideoIndex, getVideoLanguages());

    }

    public void setControlsIcon(Drawable thumbnail) {
        controlsIcon = thumbnail;
    }

    public void setPosterView(ImageView poster) {
        posterView = poster;
    }

    public void setVideoListener(MediaTracks listener) {

    }

    /**
     * Must be set before setupControls builds the media controller, which copies the list once.
     */
    public void setTrackLanguages(List<String> trackLanguages) {
        this.trackLanguages = trackLanguages;
    }


    /**
     * The MediaController offers pause and both seek directions unconditionally.
     */
    @Override
    public boolean canPause() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper canPause Called");
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper canSeekBackward Called");
        return true;
    }

    @Override
    public boolean canSeekForward() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper canSeekForward Called");
        return true;
    }

    public void setCompletionCallback(PlayerControls.CompletionListener callback) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper setCompletionListener Called");
        completionCallback = callback;
    }

    public void setErrorCallback(PlayerControls.ErrorListener callback) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper setErrorListener Called");
        errorCallback = callback;
    }

    public void setPlayerListener(DataListener callback) {
        playerListener = callback;

    }

    public void setStatusText(TextView textView) {
        statusText = textView;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Uses the cached value from onBufferingUpdate for MediaPlayer, exoPlayer.g() for exo, and 0
     * with no player.
     */
    @Override
    public int getBufferPercentage() {
        if (mediaPlayer != null) {
            return bufferPercent;

        } else if (exoPlayer != null) {
            return exoPlayer.g();
        }
        return 0;
    }

    /**
     * In milliseconds. The exo value is cast to int.
     */
    @Override
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();

        } else if (exoPlayer != null) {
            return (int) exoPlayer.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper getDuration called");
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();

        } else if (exoPlayer != null) {
            return (int) exoPlayer.getDuration();
        }
        return 0;
    }

    /**
     * Entry point for choosing a subtitle without the dialog. The new index is applied at once
     * against a fresh language list.
     */
    public void selectSubtitleTrack(int index) {
        selectedSubtitleIndex = index;

        applySubtitleSelection(getSubtitleLanguages());
    }

    public void setSubtitleIcon(Drawable icon) {
        Logger.info("MediaPlayerWrapper", "setSubtitleIcon called");
        subtitleIcon = icon;
    }

    /**
     * Builds a new e.c.b.a.i0.m over exoPlayer on each call rather than keeping one.
     */
    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null) {
            return mediaPlayer.isPlaying();

        } else if (exoPlayer != null) {
            e.c.b.a.i0.m player = new e.c.b.a.i0.m(exoPlayer);
            return player.isPlaying();
        }
        return false;
    }

    public void setSubtitleController(PlayerControls.SubtitleListener listener) {
        subtitleController = listener;
    }

    public void setSubtitleTracks(NodeList subtitles) {
        subtitleTracks = subtitles;
    }

    public void setVideoTracks(NodeList videos) {
        videoTracks = videos;

    }

    public void setVolumeThumbnail(Drawable thumb) {
        Logger.info("MediaPlayerWrapper", "setVolumeThumbNail called");
        volumeThumbnail = thumb;
    }



    /**
     * Only stores the value; getBufferPercentage reports it.
     */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper onBufferingUpdate Called - Percent: " + percent);
        bufferPercent = percent;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onCompletion:MediaPlayer Called");
        onPlaybackComplete();
    }

    /**
     * Callbacks from any player other than the current one are ignored and return true. A what
     * value of -38 releases the players and returns false; every other error is reported and
     * returns true without releasing anything.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {

        if (mp != mediaPlayer) {
            return true;
        }

        Logger.error("MediaPlayerWrapper", "MediaPlayerWrapper onError Called");

        String error = "";
        if (what == -38) {
            Logger.info("MediaPlayerWrapper", "-38 error generated by Android MediaPlayer component. About to release the MediaPlayer");

            releasePlayers();
            error = "Error Playing Video: Error Code 523\nAndroid MediaPlayer Error, unknown error: (-38)";
            reportError(error);
            return false;
        }

        // The what value is checked first, then extra. For example, what = MEDIA_ERROR_UNKNOWN
        // with extra = MEDIA_ERROR_TIMED_OUT gives the timeout text.
        if (what == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {
            error = "Android MediaPlayer Error, Server Died: " + extra;
        } else if (MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK == what) {
            error = "Android MediaPlayer Error, Not valid for progressive playback: ";
        } else if (MediaPlayer.MEDIA_ERROR_TIMED_OUT == extra) {
            error = "Android MediaPlayer Error, Timeout occurred.";
        } else {
            error = "Android MediaPlayer Error, unknown error: " + extra;
        }

        Logger.error("MediaPlayerWrapper", "Error reported by Android MediaPlayer:" + error);
        // Every non -38 message gets the same prefix line before it reaches reportError.
        error = "Error Playing Video: Error Code 523" + "\n" + error;
        reportError(error);
        return true;
    }

    /**
     * Only buffering start and end have effects, showing the delayed message or cancelling it.
     * Every other code is only logged, and false is returned in all cases.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onInfo Called");

        String message = "unknown";
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                message = "Bad Interleaving";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                message = "not Seekable";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                message = "Metadata Update";
                break;
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                message = "unknown";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                message = "VideoTrack Lagging";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                Logger.info("MediaPlayerWrapper", "*********** Buffering START...");
                showBufferingDelayed();
                message = "BufferingStart";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                Logger.info("MediaPlayerWrapper", "********** Buffering END...");
                hideBuffering();
                message = "BufferingEnd";
                break;
            default:
                message = "unknown info";
                break;
        }

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper OnInfo called, info type: " + message + " : " + extra);
        return false;

    }

    /**
     * Steps run in this order: enable touch, hide the poster, size the view, hide the bars and
     * status text, start, apply the near-end rule, seek, enable the controller. mediaController
     * was built by initMediaPlayer, so it is set here.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {

        Logger.info("MediaPlayerWrapper", "onPrepared event received. MediaPlayer ready for playback...");
        Logger.info("MediaPlayerWrapper", "onPrepared _startTime = " + _startTime + " _startingPosition = " + startingPosition);

        playerView.enableTouch();

        if (posterView != null) {
            posterView.setVisibility(View.GONE);
            playerView.setBackgroundColor(Color.TRANSPARENT);
        }

        fixAspectRatioForMedia(mp);

        hideSystemUI();
        // Also clears a "loading" message, because both messages share statusText.
        hideBuffering();

        Logger.info("MediaPlayerWrapper", "Calling start() on Android MediaPlayer");
        mp.start();

        // Same three-minute rule as onExoReady, here with a null check on the shared fragment, and
        // not skipped during a language switch.
        if (PlayerFragment.sharedInstance != null && PlayerFragment.sharedInstance.isPreparing()) {

            if ((startingPosition + 180000) > mp.getDuration()) {
                Logger.info("MediaPlayerWrapper", "Setting startingPosition to 0. Player is within 3 minutes of the end of the video.");
                startingPosition = 0;
            }
        }

        Logger.info("MediaPlayerWrapper", "Done calling run");
        if (startingPosition > 0) {
            seekTo(startingPosition);
        }

        mediaController.setEnabled(true);

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper onSeekCompleted Called");

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        Logger.verbose("MediaPlayerWrapper", "MediaPlayerWrapper onVideoSizeChanged Called");

    }

    /**
     * Hides the caption overlay first, then shows the upper controls and the media controller for
     * the same whole number of seconds. 2.9 becomes 2, which is 2000 ms.
     */
    public void showAllMediaControls(double seconds) {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper showAllMediaControls Called");
        hideControls();
        int secs = (int) seconds;
        showUpperControlsTimed(secs);
        if (mediaController != null) {
            mediaController.setVisibility(View.VISIBLE);
            mediaController.show(secs * 1000);
        }
    }

    /**
     * If mediaPlayer exists but is not playing, the exoPlayer branch is tried next.
     */
    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();

        } else if (exoPlayer != null) {
            e.c.b.a.i0.m player = new e.c.b.a.i0.m(exoPlayer);
            if (player.isPlaying()) {
                player.pause();
            }
        }
    }

    /**
     * On touch devices a click applies and dismisses at once. Without a touchscreen a click only
     * moves the index, and "Select" applies it. Cancel and Back restore the index held when the
     * dialog opened. setCancelable(false) keeps the dialog from closing in any other way that
     * would skip that restore.
     */
    public void showSubtitleDialog() {

        pause();

        if (!DeviceUtils.hasNoTouchscreen(playerView)) {
            ignoreNextResize = true;
        }

        // Keep track of the selected index so we can revert if the user cancels the dialog
        final int selectedIndex = selectedSubtitleIndex;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        final List<String> languages = getSubtitleLanguages();
        if (languages == null) {
            return;
        }

        builder.setSingleChoiceItems(languages.toArray(new CharSequence[languages.size()]), selectedSubtitleIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper clicked LanguageDialog option " + which);
                selectedSubtitleIndex = which;
                if (!DeviceUtils.hasNoTouchscreen(playerView)) {
                    applySubtitleSelection(languages);
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreSubtitleIndex(selectedIndex);
            }
        });

        if (DeviceUtils.hasNoTouchscreen(playerView)) {
            builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applySubtitleSelection(languages);
                }

            });

        }

        builder.setTitle("Select a Subtitle Language");
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on key release, so one press of Back is handled once.
                if (event.getAction() != KeyEvent.ACTION_UP)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    restoreSubtitleIndex(selectedIndex);
                    dialog.cancel();
                    return true;
                }

                return false;
            }
        });


        // Shift the player view down while the dialog is open
        setSurfaceY(playerView.getHeight() * 2, false);
        builder.show();

    }

    /**
     * Works like showSubtitleDialog, but over getVideoLanguages. applyVideoSelection gets the
     * index from when the dialog opened, so it can compare old and new.
     */
    public void showAudioDialog() {
        pause();

        if (!DeviceUtils.hasNoTouchscreen(playerView)) {
            ignoreNextResize = true;
        }

        // Keep track of the selected index so we can revert if the user cancels the dialog
        final int selectedIndex = selectedVideoIndex;

        AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        final List<String> languages = getVideoLanguages();
        if (languages == null) {
            return;
        }

        builder.setSingleChoiceItems(languages.toArray(new CharSequence[languages.size()]), selectedVideoIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper clicked VideoStreamDialog option " + which);
                selectedVideoIndex = which;
                if (!DeviceUtils.hasNoTouchscreen(playerView)) {
                    applyVideoSelection(selectedIndex, languages);
                    dialog.dismiss();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                restoreVideoIndex(selectedIndex);
            }
        });

        if (DeviceUtils.hasNoTouchscreen(playerView)) {
            builder.setPositiveButton("Select", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    applyVideoSelection(selectedIndex, languages);
                }

            });


        }

        builder.setTitle("Select an Audio Language");
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (event.getAction() != KeyEvent.ACTION_UP)
                    return false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    restoreVideoIndex(selectedIndex);
                    dialog.cancel();
                    return true;
                }
                return false;
            }
        });

        // Shift the player view down while the dialog is open
        setSurfaceY(playerView.getHeight() * 2, false);

        pause();
        builder.show();

    }

    /**
     * controls must already exist, meaning setupControls has run; there is no null check here.
     */
    public void showControls(int seconds) {
        controls.show(seconds * 1000);
    }

    /**
     * Five seconds are used when called from onSystemUIShown. Timed mode shows the upper and
     * caption controls separately; otherwise everything is shown through showAllMediaControls.
     */
    public void showMediaControls(int seconds) {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper showMediaControls");
        if (this.controlsTimed) {

            if (upperControls != null) {
                upperControls.notifyOnHide = true;
            }
            showUpperControlsTimed(seconds);
            showControls(seconds);

        } else {

            if (upperControls != null) {
                upperControls.notifyOnHide = false;
            }
            showAllMediaControls(seconds);

        }
    }

    /**
     * pos is in milliseconds. onPrepared calls this with startingPosition.
     */
    @Override
    public void seekTo(int pos) {

        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper SeekTo called with " + pos + " argument");

        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);

        } else if (exoPlayer != null) {
            exoPlayer.o(pos);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();

        } else if (exoPlayer != null) {
            e.c.b.a.i0.m player = new e.c.b.a.i0.m(exoPlayer);
            player.start();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper surfaceChanged Called");

    }

    /**
     * Only logs; the surface is attached through setDisplay in initMediaPlayer.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper surfaceCreated Called");
        if (mediaPlayer == null) { // This would be unusual
            Logger.error("MediaPlayerWrapper", "surfaceCreated called with null mediaPlayer");
            return;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper surfaceDestroyed Called");

    }

    public void showUpperControlsTimed(int seconds) {
        Logger.debug(
                "MediaPlayerWrapper",
                String.format(
                        "MediaPlayerWrapper showUpperControlsTimed seconds: %d",
                        seconds
                )
        );
        if (upperControls != null) {
            upperControls.show(seconds * 1000);
        }
    }

    public Drawable getControlsIcon() {
        return controlsIcon;
    }

    /**
     * Releases the caption overlay, hides a visible controller and releases both engines.
     * mediaController itself is kept.
     */
    public void stopPlayback() {
        Logger.info("MediaPlayerWrapper", "stopPlayback called");

        if (controls != null) {
            controls.release();
        }

        if (mediaController != null && mediaController.isShowing()) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper - media controls are displayed, disposing");
            mediaController.hide();
        }
        releasePlayers();
    }

    /**
     * Unlike the subtitle list there is no "None" entry, so index i matches videoTracks.item(i).
     * Sources are tried as track elements, then trackLanguages, then exo audio formats. Null is
     * returned when none exists.
     */
    public List<String> getVideoLanguages() {

        List<String> videoLanguages = new ArrayList<>();


        if (videoTracks != null) {
            for (int i = 0; i < videoTracks.getLength(); i++) {
                Element track = (Element) videoTracks.item(i);

                String language = track.getAttribute("systemLanguage");
                videoLanguages.add(language);
            }

        } else if (trackLanguages != null) {
            videoLanguages.addAll(trackLanguages);


        } else if (exoPlayer != null) {
            for (int i = 0; i < exoPlayer.k(1); i++) {
                e.c.b.a.r format = exoPlayer.f(1, i);
                videoLanguages.add(format.v);
            }


        } else {
            return null;
        }


        return videoLanguages;
    }


    public h_2 getExoPlayer() {
        return exoPlayer;
    }

    /**
     * Reuses the existing mediaPlayer: reset, set the new source, then prepare asynchronously.
     * onPrepared later seeks to startingPosition. The buffering message appears after 2 s unless
     * onPrepared clears it first. mediaPlayer must be non-null here.
     */
    public void reloadSource(String url, int startTime) {
        pause();
        if (mediaController != null && mediaController.isShowing()) {
            Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper - media controls are displayed, disposing");
            mediaController.hide();
        }
        url = url.replace("widevine://", "http://");

        boolean isWvmFile = isWvmUrl(url);
        sourceUrl = url;
        _startTime = startTime;

        mediaPlayer.reset();
        try {

            Uri sourceUri = Uri.parse(sourceUrl);
            // This is used after the onPrepared event fires
            startingPosition = _startTime * 1000;
            Logger.info("MediaPlayerWrapper", "Setting DataSource on media player: Uri: " + sourceUri + ", StartingPosition: " + startingPosition);

            if (isWvmFile) {
                Logger.info("MediaPlayerWrapper", "About to set MediaPlayer datasource for encrypted content.");
                // This path passes the URL string, while play passes the context and a Uri.
                mediaPlayer.setDataSource(sourceUrl.replace("http://", "widevine://"));
            } else {
                mediaPlayer.setDataSource(sourceUrl);
            }

            if (videoTracks != null && videoTracks.getLength() > 0) {
                for (int i = 0; i < videoTracks.getLength(); i++) {
                    String trackUrl = ((Element) videoTracks.item(i)).getAttribute("src");
                    if (trackUrl.equalsIgnoreCase(sourceUri.getLastPathSegment())) {
                        Logger.info("MediaPlayerWrapper", "MediaPlayerWrapper Found track index i=" + i);
                        selectedVideoIndex = i;
                        break;
                    }
                }
            }

            showBufferingDelayed();
            Logger.info("MediaPlayerWrapper", "Calling prepareAsync. Will wait for onPrepared event.");
            mediaPlayer.prepareAsync();

        } catch (IOException ex) {
            Logger.error("MediaPlayerWrapper", "MediaPlayerActivity: " + ex.getMessage());
            releasePlayers();

            reportError("Application Error: Error Code 515");
        }

    }

    /**
     * Shows the upper controls, then toggles the media controller: if hidden it shows for the
     * given seconds, and if showing it hides.
     */
    public void toggleAllMediaControls(double seconds) {
        Logger.debug("MediaPlayerWrapper", "MediaPlayerWrapper toggleAllMediaControls Called");
        hideControls();
        int secs = (int) seconds;
        showUpperControlsTimed(secs);

        mediaController.setVisibility(View.VISIBLE);
        if (mediaController != null && mediaController.isShowing() == false) {
            mediaController.show(secs * 1000);

        } else if (mediaController != null && mediaController.isShowing()) {
            mediaController.hide();
        }
    }

    /**
     * controls must be non-null. A visible overlay is hidden; a hidden one is shown for seconds ×
     * 1000 ms.
     */
    public void toggleControlsTimed(int seconds) {
        if (controls.isVisible() != true) {
            controls.show(seconds * 1000);
        } else {
            hideControls();
        }
    }

}
