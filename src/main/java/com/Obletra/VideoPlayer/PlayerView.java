/*
 * Plays a video url on an Android surface and reports progress to listeners and to analytics
 * services. setMediaSource must be called first, because it stores the settings, builds the
 * analytics sender and creates the manifest cache that later steps read. setPlaybackData stops any
 * current playback and, for an XML playlist, takes the first video entry. loadUrl then checks the
 * url and chooses one path: WIDEVINE_CLASSIC, DASH (MARLIN or WIDEVINE_MODULAR) or plain playback.
 * Each path that starts playing also starts a background loop that posts play info and one
 * PlayComplete event, and routes remote keys to the controls.
 */
package com.Obletra.VideoPlayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Obletra.VideoPlayer.model.MediaTracks;
import com.Obletra.VideoPlayer.model.MobilePlayInfo;
import com.Obletra.VideoPlayer.network.PlayInfoPostService;
import com.Obletra.VideoPlayer.network.ResultCallback;
import com.Obletra.VideoPlayer.network.UrlValidator;
import com.Obletra.VideoPlayer.network.XmlFetcher;
import com.Obletra.VideoPlayer.playback.AudioTrackUtils;
import com.Obletra.VideoPlayer.playback.CencPlayer;
import com.Obletra.VideoPlayer.playback.CencUtils;
import com.Obletra.VideoPlayer.playback.DefaultUnsupportedDrmHandler;
import com.Obletra.VideoPlayer.playback.ManifestLoader;
import com.Obletra.VideoPlayer.playback.UnsupportedDrmHandler;
import com.Obletra.VideoPlayer.reporting.DrmUtilities;
import com.Obletra.VideoPlayer.remote.RemoteControlsView;
import com.Obletra.VideoPlayer.validation.SettingsValidator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import e.c.b.a.d0.f.d_2;
import e.c.b.a.i0.g_2.e_2;

/**
 * Actual implementation to expose a wrapper around Android's media player.
 */
public class PlayerView extends SurfaceView implements PlayerControls, DrmInitializer.DrmInitCallback {
    /**
     * Gets the playback position in seconds from the offset loop. It is set by
     * setOnProgressOffsetListener and cleared by stopOffsetCallbackLoop, so it has to be set again
     * after every pause or stop.
     */
    private PlayerControls.PositionListener progressOffsetListener;
    private PlayerControls.CompletionListener completionListener;
    private PlayerControls.SubtitleListener subtitleListener;
    private PlayerControls.ErrorListener errorListener;
    /**
     * Kept so that createPlayer can hand these to the player; their setters also push them
     * straight to a player that already exists.
     */
    private DataListener exoPlayerCreatedListener;
    private MediaTracks exoPlayerEventListeners;

    /**
     * Holds the video and textstream elements of the last XML playlist, which become the player's
     * track lists. startDashPlayback clears both before DASH playback.
     */
    private NodeList videoNodes;
    private NodeList textStreams;

    /**
     * Null until createPlayer runs, and set back to null by stop(). The offset loop reads it from
     * its own thread, so readers copy it into a local first.
     */
    private MediaPlayerWrapper player;
    /**
     * One event object is reused for every PlayComplete post. analyticsSender is built in
     * setMediaSource, which therefore has to run before any play info or PlayComplete is sent.
     */
    private AnalyticsEvent analyticsEvent;
    private PlayInfoPostService analyticsSender;

    private Drawable volumeThumbnail;
    private Drawable subtitleIcon;
    private Drawable audioLanguageIcon;
    private ImageView companyLogo;
    private TextView statusMessageView;

    /**
     * loadUrl sets this for .wvm urls and for https .wvm or .xml urls, startDashPlayback sets it
     * for mpd urls, and every other url gets UNENCRYPTED_MP4.
     */
    private DrmType drmType;

    /**
     * Holds the lower-cased url passed to setPlaybackData; for a playlist this is the playlist
     * url, not the resolved video. It is copied into play info and analytics events.
     */
    private String url;
    private int startTime;
    private String title;
    private boolean bumper;
    private List<String> availableLanguages;

    /**
     * Both are read from the settings once the url has been validated. A null value turns off the
     * matching post: PlayComplete for analyticsUrl, play info for playInfoUrl.
     */
    private String analyticsUrl;
    private String playInfoUrl;
    private MobilePlayInfo playInfo;
    private DrmInitializer drmManager;
    /**
     * Set to true by onResult or onError, and cleared before each DRM initialization.
     */
    private boolean drmResponded;

    /**
     * Set by setMediaSource. Only startDashPlayback and startWidevinePlayback check it for null;
     * every other step reads keys from it directly.
     */
    private PlaybackParams settings;

    /**
     * Volatile because the loop thread polls it while startOffsetCallbackLoop and
     * stopOffsetCallbackLoop change it from the calling thread.
     */
    private volatile boolean offsetLoopRunning = false;

    /**
     * When false, attachKeyListener, hideSystemUi, touch toggling and the system UI callback all
     * do nothing.
     */
    private boolean controlsEnabled = true;
    /**
     * Set when PlayComplete is posted, so checkPlayComplete returns early on every later tick.
     */
    private boolean playCompleteSent;

    // Status code last received from the DRM component (status or error)
    private int drmStatus;

    private Context context;

    private DefaultUnsupportedDrmHandler unsupportedDrmHandler;
    // Parsed manifests cached by mpd url
    private HashMap<String, d_2> mpdCache;

    /**
     * Constructor takes both a context and attribute set (Android framework requirements)
     *
     * @param context android context to inflate view
     * @param attrs   xml layout parameters supplied at view define time
     */
    public PlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // In the layout editor the constructor stops here, so context stays null and no
        // AnalyticsEvent is built.
        if (isInEditMode()) {
            return;
        }

        Logger.info("PlayerView", "PlayerView constructor called");
        this.context = context;
        // One AnalyticsEvent is built per view and refilled by sendPlayCompleteEvent.
        analyticsEvent = new AnalyticsEvent(context);
    }

    /**
     * Loads url and starts playback if if can be verified.
     *
     * @param originalUrl The mp4 / wvm / mpd url.
     */
    private void loadUrl(final String originalUrl) {
        // A working copy, which the HTTPS branch below may rewrite.
        String url = originalUrl;
        // An http url ending in .wvm selects the WIDEVINE_CLASSIC path. An mpd url is only logged
        // here; the DASH path is chosen later in the callback by calling CencUtils.isMpdUrl again.
        if (url.startsWith("http://") && (url.endsWith(".wvm"))) {
            Logger.info("PlayerView", "PlayerView Detected WVM filetype url: " + url);
            drmType = DrmType.WIDEVINE_CLASSIC;
        } else if (url.startsWith("http://") && CencUtils.isMpdUrl(url)) {
            Logger.info("PlayerView", String.format("PlayerView Detected MPD filetype url: %s", url));
        }

        if (url.startsWith("https://") && (url.endsWith(".wvm") || url.endsWith(".xml"))) {
            Logger.warn("PlayerView", String.format("Url is HTTPS and Widevine Classic. Widevine Classic does not support HTTPS. Url: %s", url));
            Logger.info("PlayerView", "Attempting to load " + url + " on HTTP instead of HTTPS.");

            url = url.replaceAll("https://", "http://");

            Logger.debug("PlayerView", "HTTP url: " + url);
            drmType = DrmType.WIDEVINE_CLASSIC;
        }

        final String finalUrl = url;
        // Runs with the validator's verdict. On a pass it reads the analytics urls, builds
        // playInfo and then tries three paths in order: WIDEVINE_CLASSIC, an mpd url, and finally
        // unencrypted playback.
        ResultCallback<Boolean> callback = new ResultCallback<Boolean>() {
            @Override
            public void onResult(Boolean pass) {
                if (pass) {
                    Logger.info("PlayerView", "PlayerView validateVideoUri(" + finalUrl + ") returned true");
                    playInfoUrl = settings.get("PlayInfoUrl");
                    analyticsUrl = settings.get("AnaliticsUrl");
                    // buildPlayInfo reads the url field, which holds the value from
                    // setPlaybackData, not finalUrl.
                    playInfo = buildPlayInfo();

                    if (drmType == DrmType.WIDEVINE_CLASSIC) {

                        // When the device lacks support, the fragment shows its own message and
                        // playback ends without calling errorListener.
                        if (!DrmUtilities.isWidevineClassicSupported(context)) {
                            PlayerFragment shared = PlayerFragment.sharedInstance;

                            // Error should not show when ObletraPlayerFragment's sharedInstance object null:
                            if (shared != null) {
                                shared.showWidevineUnsupported();
                            }
                            return;
                        }

                        String modifiedUrl = finalUrl.replace("http://", "widevine://").toLowerCase(Locale.US);
                        startWidevinePlayback(modifiedUrl, startTime);
                    } else if (CencUtils.isMpdUrl(finalUrl)) {
                        startDashPlayback(finalUrl);
                    } else {
                        drmType = DrmType.UNENCRYPTED_MP4;
                        Logger.info("PlayerView", "Starting playback of non drm video");
                        startPlayback(finalUrl);
                    }
                } else {
                    // Any failed validation is reported with this fixed 404 text, whatever the
                    // real cause was.
                    String error = "Error Starting Video: Error Code 404";
                    Logger.error("PlayerView", error);
                    if (errorListener != null) {
                        errorListener.onError(error, false, true);
                    }
                }
            }
        };

        // The url passed here is the one that may have been rewritten to http, which is also the
        // one the callback plays.
        new UrlValidator().validate(url, errorListener, callback);
    }

    private MobilePlayInfo buildPlayInfo() {
        // Content id defaults to 0 when not passed
        int contentId = settings.get("contentId") != null ? Integer.parseInt(settings.get("contentId")) : 0;
        MobilePlayInfo playInfo = new MobilePlayInfo();
        playInfo.setContentUrl(url);
        playInfo.setDeviceId(settings.get("DeviceId"));
        playInfo.setPlaybackPosition(startTime);
        playInfo.setContentId(contentId);
        return playInfo;
    }

    /**
     * Resolves a relative resource url, with or without a leading "/", against the location of
     * the document it was found in. Urls that already start with http or https are returned unchanged.
     *
     * @param resource   resource url, absolute or relative
     * @param relativeTo url of the document the resource was listed in
     * @return absolute resource url
     */
    private String resolveUrl(String resource, String relativeTo) {
        if (!resource.toLowerCase(Locale.US).startsWith("http:") && !resource.toLowerCase(Locale.US).startsWith("https:")) {
            return relativeTo.substring(0, relativeTo.lastIndexOf("/")) + (resource.startsWith("/") ? "" : "/") + resource;
        } else {
            return resource;
        }
    }

    /**
     * Initializes a player instance as well as all the relevant callbacks.
     */
    private void createPlayer() {
        // Copies in the listener fields as they are now. A listener set after this reaches the
        // player only through setExoPlayerEventListeners or setOnExoPlayerCreatedListener, which
        // forward it.
        player = new MediaPlayerWrapper(context, this);
        player.setErrorCallback(errorListener);
        player.setCompletionCallback(completionListener);
        player.setSubtitleController(subtitleListener);
        player.setStatusText(statusMessageView);
        player.setTrackLanguages(availableLanguages);
        player.setPlayerListener(exoPlayerCreatedListener);
        player.setVideoListener(exoPlayerEventListeners);

        // The icons and logo apply only if they were set before the player was created.
        if (volumeThumbnail != null) {
            player.setVolumeThumbnail(volumeThumbnail);
        }

        if (subtitleIcon != null) {
            player.setSubtitleIcon(subtitleIcon);
        }

        if (audioLanguageIcon != null) {
            player.setControlsIcon(audioLanguageIcon);
        }

        if (companyLogo != null) {
            player.setPosterView(companyLogo);
        }
    }

    /**
     * Generic DASH playback - this is not specifically Marlin or Widevine Modular.
     *
     * @param mpdUrl http url for mpd.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startDashPlayback(String mpdUrl) {
        Logger.info("PlayerView", String.format("Initializing DASH playback with mpdUrl: %s", mpdUrl));
        // Without settings, neither the DRM type nor the license urls can be read, so the error is
        // reported and playback does not start.
        if (settings == null) {
            String error = getContext().getString(R.string.error_616);
            Logger.error("PlayerView", error);
            if (errorListener != null) {
                errorListener.onError(error, false, true);
            }
            return;
        }

        // Track lists from an XML playlist do not apply to DASH playback
        videoNodes = null;
        textStreams = null;
        // An existing player is reused, so a new DASH start keeps the listeners it was created
        // with.
        if (player == null) {
            createPlayer();
        }

        // Cenc Marlin vs Widevine Modular
        if (!TextUtils.isEmpty(settings.get("drmType")) && settings.get("drmType").equalsIgnoreCase("Marlin")) {
            drmType = DrmType.MARLIN;
            // A null audio language makes onSingleManifest fall back to the first audio track
            // found in the manifest.
            getMpdForMarlin(mpdUrl, null);
        } else {
            drmType = DrmType.WIDEVINE_MODULAR;
            // The modular path loads the manifest directly every time, without using mpdCache.
            setupModularWidevine(mpdUrl);
        }
    }

    /**
     * Checks if required values for drm are present.
     * Check DrmManager and instantiate the valid one (Widevine classic).
     *
     * @param wvUrl      url: widevine:// scheme pointing at the http:// resource
     * @param startTime  offset for start position of video playback
     */
    private void startWidevinePlayback(String wvUrl, int startTime) {
        Logger.info("PlayerView", "Initializing WV with url: " + wvUrl);

        // Without settings the license values cannot be read, so the start ends here with
        // error_516.
        if (settings == null) {
            String error = context.getString(R.string.error_516);
            Logger.error("PlayerView", error);
            if (errorListener != null) {
                errorListener.onError(error, false, true);
            }
            return;
        }
        String deviceId = settings.get("DeviceId");
        String customPortal = settings.get("Portal");
        String obletraPortal = settings.get("ObletraPortal");
        String licenseUrl = settings.get("LicenseServerUrl");

        // Check settings
        if (!SettingsValidator.validateDrmSettings(licenseUrl, obletraPortal, customPortal, deviceId, errorListener)) {
            return;
        }
        Logger.info("PlayerView", "Settings: deviceId: " + deviceId + " portal: " + customPortal + " obletraPortal: " + obletraPortal + " licenseUrl: " + licenseUrl);

        // Setup Widevine
        drmManager = new WidevineDrmInitializer(deviceId, customPortal, obletraPortal, licenseUrl);
        // The callback is registered before initialize so that onResult or onError can mark the
        // response.
        drmManager.setCallback(this);
        // Cleared before initialize rather than after, so a response delivered during initialize
        // still counts and one left from an earlier start does not.
        drmResponded = false;
        drmManager.initialize(context, wvUrl);

        System.currentTimeMillis();

        // wait for drm to respond but only to a max of 20 seconds
        if (!waitForDrmResponse()) {
            // On a timeout nothing is reported to errorListener; the start just ends.
            return;
        }

        // Only start playback when the drm reported no error
        if (drmStatus == 0) {
            // drmStatus holds the last statusCode from onResult or errorCode from onError. Only 0
            // starts playback.
            startPlayback(wvUrl);
        }
    }

    /**
     * Sends the PlayComplete event once, when progress passes 90% of the duration or
     * 60 seconds or less of playback remain.
     *
     * @param progress current playback position in seconds
     */
    private void checkPlayComplete(int progress) {
        // Copied into a local because stop() may null the field on another thread while this runs
        // on the loop thread.
        MediaPlayerWrapper player = this.player;
        // Only non-bumper content with an analytics url and a live player is checked.
        if (analyticsUrl != null && player != null && !bumper) {
            if (playCompleteSent) return;

            // getDuration is in milliseconds and is cut to whole seconds by integer division
            // before scaling. For example, 3,600,500 ms gives 3600 s, so the threshold is 3240 and
            // progress 3241 sends the event.
            double ninetyPercentOfMediaDuration = (player.getDuration() / 1000) * 0.90;
            if (progress > ninetyPercentOfMediaDuration) {
                sendPlayCompleteEvent(analyticsUrl);
                return;
            }

            // This catches short media before the 90% rule does. For a 100,000 ms clip, 100 − 40 =
            // 60 at progress 40, which sends the event well before 90.
            double timeRemainingInSeconds = (player.getDuration() / 1000) - progress;
            if (timeRemainingInSeconds <= 60) {
                sendPlayCompleteEvent(analyticsUrl);
            }
        }
    }

    private void sendPlayCompleteEvent(String analyticsUrl) {
        Logger.info("PlayerView", "OffsetCallbackLoop sending PlayComplete event analyticsUrl = " + analyticsUrl);
        // The flag is set before posting, so a failed post is not retried on later ticks.
        playCompleteSent = true;
        analyticsEvent.setEvent("PlayComplete");
        analyticsEvent.setMediaType("Video");
        analyticsEvent.setTitle(title);
        analyticsEvent.setUrl(url);
        // The portal and session id are read from the settings on every send, so they reflect the
        // settings as they are now.
        analyticsEvent.setPortal(settings.get("ObletraPortal"));
        analyticsEvent.setSessionId(settings.get("sessionId"));
        analyticsSender.postTrackingEvent(analyticsUrl, analyticsEvent);
    }

    /**
     * Posts the current playback position to the play info url.
     *
     * @param progress current playback position in seconds
     */
    private void sendPlayInfo(int progress) {
        // playInfo is built in loadUrl's callback, and only its position changes between posts.
        // This runs on the loop thread, and also from stop() through sendPeriodicPlayInfo.
        if (playInfoUrl != null && !bumper) {
            Logger.info("PlayerView", "OffsetCallbackLoop calling mobilePlayInfoUrl: " + playInfoUrl);
            playInfo.setPlaybackPosition(progress);
            analyticsSender.postMobilePlayInfo(playInfoUrl, playInfo);
        }
    }

    /**
     * If the mpd had protected content, validate the widevine license settings and start playback.
     *
     * @param manifest
     * @param hasProtectedContent
     */
    private void setupDashPlayer(d_2 manifest, boolean hasProtectedContent) {
        // Throwing here lands in the catch in setupModularWidevine, which reports error_699.
        if (!hasProtectedContent) {
            String error = "setupDashPlayer - Playing non-protected mpd's is not implemented";
            Logger.error("PlayerView", error);
            throw new UnsupportedOperationException();
        }

        // Grab playback parameters and validate url
        String deviceId = settings.get("DeviceId");
        String obletraPortal = settings.get("ObletraPortal");
        // The modular path reads CencWidevineLicenseUrl, not the LicenseServerUrl that
        // startWidevinePlayback uses.
        String licenseUrl = settings.get("CencWidevineLicenseUrl");

        // Check license url
        if (hasProtectedContent && !SettingsValidator.validateLicenseSettings(licenseUrl, obletraPortal, deviceId, errorListener)) {
            return;
        }
        Logger.info("PlayerView", String.format("Settings: deviceId: %s obletraPortal: %s licenseUrl: %s", deviceId, obletraPortal, licenseUrl));

        // The manifest reaches startManifestPlayback only after the license settings have passed.
        startManifestPlayback(manifest);
    }

    /**
     * Handles actions for key presses while playback is happening.
     * (volume up, volume down, back, enter, up, play etc)
     */
    private void attachKeyListener() {
        // The key listener goes on the fragment's root view, not on this SurfaceView, so the
        // fragment must have a view.
        PlayerFragment shared = PlayerFragment.sharedInstance;
        View view = null;
        if (shared != null) {
            view = shared.getView();
        }

        // With no view, or with controls turned off, no key handling is attached.
        if (view == null || !controlsEnabled) {
            return;
        }

        // Every playback start builds new remote controls and replaces the previous listener. The
        // controls hold the player that exists at this moment.
        final RemoteControlsView controls = new RemoteControlsView(context, view, player, PlayerFragment.sharedInstance.isAutoPlayEnabled());

        // The view takes focus so that remote key events are delivered to the listener below.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Logger.info("PlayerView", String.format("PlayerView onKey called with keyCode: %d", keyCode));
                // Volume keys act on key down, so a held key keeps raising or lowering the volume.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            Logger.verbose("PlayerView", "KEYCODE_VOLUME_UP");
                            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);

                            return true;
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            Logger.verbose("PlayerView", "KEYCODE_VOLUME_DOWN");
                            AudioManager audioManagerDown = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            audioManagerDown.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);

                            return true;
                        case KeyEvent.KEYCODE_VOLUME_MUTE:
                            Logger.verbose("PlayerView", "KEYCODE_VOLUME_MUTE");
                            AudioManager audioManagerMute = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                            // Mute sets the music stream to 0; nothing in this view restores the
                            // earlier level.
                            audioManagerMute.setStreamVolume(AudioManager.STREAM_MUSIC, 0, AudioManager.FLAG_SHOW_UI);

                            return true;
                    }
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    // Every other key acts on key up, once per press.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_HOME:
                        case KeyEvent.KEYCODE_PROG_RED:
                            // HOME and the red key open the home screen as a new task and then
                            // close the player, but only if the fragment exists.
                            Intent intent = new Intent(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            PlayerFragment shared = PlayerFragment.sharedInstance;
                            if (shared != null) {
                                shared.startActivity(intent);
                                PlayerFragment.sharedInstance.closePlayer();
                            }

                            return true;
                        case KeyEvent.KEYCODE_BACK:
                            PlayerFragment fragment = PlayerFragment.sharedInstance;
                            if (fragment != null) {
                                fragment.closePlayer();
                            }
                            return true;
                        case KeyEvent.KEYCODE_ENTER:
                            controls.showControls();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                            controls.togglePlayPause();
                            return true;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            controls.showControls();
                            controls.fastForward();

                            return true;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            controls.showControls();
                            controls.skipPrevious();

                            return true;
                        case KeyEvent.KEYCODE_DPAD_UP:
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            controls.showControls();
                            return true;
                        default:
                            Logger.info("PlayerView", String.format("PlayerView onKeyDown unhandled. keyCode: %d", keyCode));
                            // Keys that are not handled are still consumed, like every other case.
                            return true;
                    }
                }

                // Returning true consumes every event, including the key-down half of BACK and the
                // other keys, so nothing after this view sees them.
                return true;
            }
        });
    }

    private void startOffsetCallbackLoop() {
        Logger.info("PlayerView", "startOffsetCallbackLoop called");
        // Both checks together stop a second loop thread from starting while one is running.
        if ((offsetThread == null) && !offsetLoopRunning) {
            offsetThread = new Thread(new OffsetCallbackLoop());
            offsetLoopRunning = true;
            Logger.info("PlayerView", "starting offsetCallBackThread");
            offsetThread.start();
        } else {
            Logger.info("PlayerView", "startOffsetCallbackLoop called with already started thread");
        }
    }

    private void startManifestPlayback(d_2 manifest) {
        Logger.info("PlayerView", "PlayerView startPlayback called with MPD manifest");
        if (player == null) {
            createPlayer();
        }
        // For DASH these are null, because startDashPlayback cleared them.
        player.setVideoTracks(videoNodes);
        player.setSubtitleTracks(textStreams);

        String obletraPortal = settings.get("ObletraPortal");
        String licenseUrl = settings.get("CencWidevineLicenseUrl");

        PlayerFragment shared = PlayerFragment.sharedInstance;

        // Error should not show when ObletraPlayerFragment's sharedInstance object null:
        if (shared != null) {
            // The CencPlayer renders into this view's surface and uses the caption views that the
            // fragment provides.
            CencPlayer cencPlayer = new CencPlayer(context, getHolder().getSurface(), licenseUrl, obletraPortal, shared.getCaptionViews(), errorListener, exoPlayerEventListeners);
            player.playDash(manifest, cencPlayer, startTime, bumper);
            Logger.debug("PlayerView", "startPlayback _startTime: " + startTime);

            // The loop and key handling start only after playback has been handed to the player.
            startOffsetCallbackLoop();
            attachKeyListener();
        } else {
            // Without the fragment, nothing plays and errorListener is not called; only a warning
            // is logged.
            String error = "ObletraPlayerFragment's shared object is null. Cannot setup DASH player.";
            Logger.warn("PlayerView", error);
        }
    }

    /**
     * Initializes / starts and the mp4 or wvm playback.
     *
     * @param url modified url from widevine call response
     */
    private void startPlayback(String url) {
        Logger.info("PlayerView", "PlayerView startPlayback called");

        // Start player if shared fragment object is available:
        PlayerFragment shared = PlayerFragment.sharedInstance;

        // Error should not show when ObletraPlayerFragment's sharedInstance object null:
        if (shared != null) {
            if (player == null) {
                createPlayer();
            }
            player.setVideoTracks(videoNodes);
            player.setSubtitleTracks(textStreams);
            // Plays from startTime, which setPlaybackData forces to 0 for bumpers.
            player.play(url, startTime, bumper);

            startOffsetCallbackLoop();
            attachKeyListener();
        } else {
            String error = "ObletraPlayerFragment's shared object is null. Cannot setup MediaPlayer.";
            Logger.warn("PlayerView", error);
        }
    }

    /**
     * Perform an active wait until response from widevine comes back. Give up after 20 seconds.
     *
     * @return true when the drm responded in time
     */
    private boolean waitForDrmResponse() {
        long start;
        start = System.currentTimeMillis();
        // Checks every 100 ms and blocks the calling thread. A response after 350 ms returns true
        // on the fourth check; with no response it returns false just after 20,000 ms, after about
        // 200 checks.
        while (!drmResponded) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // An interrupt is only logged. The loop keeps waiting, and the catch clears the
                // interrupt flag.
                e.printStackTrace();
            }
            long current = System.currentTimeMillis();
            long elapsedMillis = current - start;
            if (elapsedMillis > 20000) {
                return false;
            }
        }
        return true;
    }

    /**
     * Once the MPD for Cenc has been parsed, this validates the Marlin settings and updates the
     * available audio track list.
     *
     * @param manifest
     * @param mpdUrl
     * @param trackLanguage
     */
    private void onSingleManifest(d_2 manifest, String mpdUrl, String trackLanguage) {
        // The license url is built from a token made from filmId and the portal, and from the mpd
        // url itself.
        boolean hasProtectedContent = CencUtils.hasProtectedContent(manifest);

        String deviceId = settings.get("DeviceId");
        String obletraPortal = settings.get("ObletraPortal");
        String mediaId = settings.get("filmId");
        String licenseToken = CencUtils.createEncryptedLicenseToken(mediaId, obletraPortal);
        String unformattedLicenseUrl = settings.get("CencMarlinLicenseUrl");
        String licenseUrl = CencUtils.formatMarlinLicenseUrl2(unformattedLicenseUrl, licenseToken, mpdUrl);

        // Check settings
        if (hasProtectedContent && !SettingsValidator.validatePortalSettings(licenseUrl, obletraPortal, deviceId, errorListener)) {
            // When content is protected and the settings are incomplete, the validator reports the
            // problem and the track list stays unchanged.
            Logger.info("PlayerView", "onSingleManifest: Exiting due to missing setting values.");
            return;
        }

        // Update available language list and notify player of them:
        availableLanguages = AudioTrackUtils.getMarlinAudioTracks(manifest);
        if (player != null) {
            player.setTrackLanguages(availableLanguages);
        }

        // If the parameter trackLanguage is null, then manuallyLanguage will hold first element in list:
        String manuallyLanguage = (trackLanguage == null) ? availableLanguages.get(0) : trackLanguage;

        // No playback is started in this method; it ends with the handler's report.
        unsupportedDrmHandler = new DefaultUnsupportedDrmHandler();
        try {
            unsupportedDrmHandler.throwNotSupported(this.context, this.errorListener, this.statusMessageView, new UnsupportedDrmHandler.Listener() {});
        } catch (Exception exception) {
            String message = context.getString(R.string.marlin_not_supported);
            // If the message equals the marlin_not_supported text, isDisplayed is false; any other
            // message gives true.
            boolean isDisplayed = !exception.getMessage().equals(message);
            errorListener.onError(exception.getMessage(), false, isDisplayed);
        }
    }

    /**
     * Setup playback for WidevineModular without Exo.
     *  @param mpdUrl
     */
    private void setupModularWidevine(final String mpdUrl) {

        // Loads the manifest with the main looper, so the results below are handled on the main
        // thread.
        ManifestLoader.loadManifest(mpdUrl,
                new e_2<d_2>() {
                    @Override
                    public void a(IOException e) {
                        // The a override gets the IOException and maps it to error_616.
                        Logger.errorWithThrowable("PlayerView", "onSingleManifestError", e);
                        if (errorListener != null) {
                            final String message = PlayerView.this.getContext().getString(R.string.error_616);
                            errorListener.onError(message, false, true);
                        }
                    }

                    @Override public void b(d_2 mpdManifest) {
                        // If mpd has protected content, validate licenses
                        boolean hasProtectedContent = CencUtils.hasProtectedContent(mpdManifest);
                        try {
                            // Any exception from setup, including the
                            // UnsupportedOperationException for unprotected content, is turned
                            // into error_699 below.
                            setupDashPlayer(mpdManifest, hasProtectedContent);
                        } catch (Exception e) {
                            Logger.errorWithThrowable("PlayerView", "Error during DASH player setup", e);
                            if (errorListener != null) {
                                final String message = PlayerView.this.getContext().getString(R.string.error_699);
                                errorListener.onError(message, false, true);
                            }
                        }
                    }
                },
                context, Looper.getMainLooper());
    }

    /**
     * Loads the mpd for Marlin playback and hands it to onSingleManifest.
     * <p>
     * If the mpd is not available in the cache, it is downloaded and prepared.
     */
    public void getMpdForMarlin(final String mpdUrl, final String audioLanguage) {
        Logger.debug("PlayerView", "PlayerView:getMpdForMarlin() called with: mpdUrl = [" + mpdUrl + "], audioLanguage = [" + audioLanguage + "]");
        e_2<d_2> callback = new e_2<d_2>() {
            @Override
            public void a(IOException e) {
                if (errorListener != null) {
                    final String message = PlayerView.this.getContext().getString(R.string.error_716);
                    errorListener.onError(message, false, true);
                }
            }

            @Override
            public void b(d_2 mpdManifest) {
                // Manifests are cached by the exact mpd url string. mpdCache is created in
                // setMediaSource, which must have run first.
                mpdCache.put(mpdUrl, mpdManifest);
                onSingleManifest(mpdManifest, mpdUrl, audioLanguage);
            }
        };

        // On a cache hit, onSingleManifest runs straight away on the calling thread, with no
        // download.
        if (!mpdCache.containsKey(mpdUrl)) {
            ManifestLoader.loadManifest(mpdUrl, callback, context, Looper.getMainLooper());
        } else {
            // A non-null audioLanguage takes the place of the default first track.
            onSingleManifest(mpdCache.get(mpdUrl), mpdUrl, audioLanguage);
        }
    }

    public void hideSystemUi() {
        if (controlsEnabled) {
            // Hides the status and navigation bars and keeps the layout stable. The listener
            // installed in setMediaSource reacts when the bars come back.
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION | SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    public void disableTouch() {
        // playerActive starts false, so touches and system UI changes are ignored until
        // enableTouch is called.
        playerActive = false;
    }

    public void enableTouch() {
        playerActive = true;
    }

    /**
     * errorListener is used without a null check, so it must be set before the DRM starts.
     */
    @Override public void onError(DrmError drmError) {
        Logger.info("PlayerView", "view - onDrmError called: : " + drmError.toString());
        errorListener.onPlaybackInfo(drmError);
        // Any non-zero errorCode keeps startWidevinePlayback from playing; setting drmResponded
        // ends its wait.
        drmStatus = drmError.errorCode;
        drmResponded = true;
    }

    public void sendPeriodicPlayInfo() {
        if (player != null && player.isPlaying()) {
            // The position is turned from milliseconds into whole seconds: 125,400 ms is posted as
            // 125.
            sendPlayInfo(player.getCurrentPosition() / 1000);
        }
    }

    /**
     * Returns the position in seconds, read before pausing or resuming, or 0 without a player.
     * Pausing stops the offset loop, which also drops progressOffsetListener. After resuming,
     * positions are not delivered until setOnProgressOffsetListener is called again.
     */
    @Override public int pause(boolean pause) {
        Logger.debug("PlayerView", "pause() called with: pause = [" + pause + "]");
        int offset = 0;
        if (player != null) {
            offset = player.getCurrentPosition() / 1000;
            if (pause) {
                // The loop stops before the player pauses, so no position is reported while
                // paused.
                stopOffsetCallbackLoop();
                player.pause();
            } else {
                startOffsetCallbackLoop();
                player.start();
            }
        }
        return offset;
    }

    /**
     * Any status is stored, and startWidevinePlayback treats only 0 as success.
     */
    @Override public void onResult(int statusCode, String s) {
        Logger.info("PlayerView", "view - onDrmStatus called with msg: " + s + " , status: " + statusCode);
        // Setting drmResponded after drmStatus lets the waiting thread see the status once it
        // stops waiting.
        drmStatus = statusCode;
        drmResponded = true;
    }

    /**
     * Set only by enableTouch and disableTouch; it gates onTouchEvent and the system UI listener.
     */
    private boolean playerActive = false;
    /**
     * The loop's sleep interval in seconds, 30 by default.
     */
    private int offsetInterval = 30;
    private Thread offsetThread = null;

    /**
     * Sleeps first and samples afterwards, so the first report comes one full interval after the
     * start.
     */
    private class OffsetCallbackLoop implements Runnable {
        @Override
        public void run() {
            Logger.info("PlayerView", "OffsetCallbackLoop run called");
            String msg = "OffsetCallbackLoop run exiting";
            while (offsetLoopRunning) {
                try {
                    // offsetInterval is read on every pass, so a new interval takes effect from
                    // the next sleep.
                    Thread.sleep(offsetInterval * 1000);
                    // stop() may null the field on another thread, so it is read once.
                    MediaPlayerWrapper player = PlayerView.this.player;
                    if ((player != null) && player.isPlaying()) {
                        int progress = (player.getCurrentPosition() / 1000);
                        // A position under one second is skipped, so nothing is sent right at the
                        // start.
                        if (progress > 0) {
                            Logger.info("PlayerView", "OffsetCallbackLoop fired, offset: " + progress);

                            // Regardless if a listener exists or not, a PlayInfo POST call to the server
                            // should be made.
                            notifyProgressOffset(progress);
                            sendPlayInfo(progress);
                            checkPlayComplete(progress);

                        }
                    }
                } catch (InterruptedException iex) {
                    // stopOffsetCallbackLoop interrupts the sleep so the thread ends without
                    // waiting out the interval.
                    msg = "OffsetCallbackLoop run received interrupt";
                    break;
                }
            }
            Logger.info("PlayerView", msg);
        }
    }

    /**
     * Called on the loop thread, so the listener runs off the main thread.
     */
    public void notifyProgressOffset(int progress) {
        if (progressOffsetListener != null) {
            Logger.info("PlayerView", "OffsetCallbackLoop calling onProgressOffsetListener");

            progressOffsetListener.onPosition(progress);
        }
    }

    @Override
    public void setMediaSource(PlaybackParams playbackParams) {
        settings = playbackParams;
        Logger.debug("PlayerView", "Received settings in initialize" + " Portal: " + settings.get("Portal") + " LicenseServerUrl: " + settings.get("LicenseServerUrl"));
        // Play info and tracking events use these two settings urls.
        analyticsSender = new PlayInfoPostService(settings.get("postPlaybackInfoUrl"), settings.get("postTrackingEventUrl"));
        ((Activity) getContext()).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                // The context must be an Activity, or the cast above throws. A visibility of 0
                // means the system bars are showing.
                if (playerActive && controlsEnabled && player != null) {
                    if (visibility == 0) {
                        player.onSystemUIShown();
                    } else {
                        player.onSystemUIHidden();
                    }
                }
            }
        });

        // Each call replaces the cache, which drops any manifests loaded earlier.
        mpdCache = new HashMap<>();
    }

    public void stopOffsetCallbackLoop() {
        Logger.info("PlayerView", "stopOffsetCallbackLoop called");
        if ((offsetThread != null) && offsetLoopRunning) {
            // The listener is dropped along with the loop, which is why pause(false) delivers no
            // positions until a new one is set.
            progressOffsetListener = null;
            Logger.info("PlayerView", "stopping _offsetCallbackThread");
            // The interrupt wakes the sleeping loop, and clearing the flag also ends it if the
            // interrupt arrives while the thread is not sleeping.
            offsetThread.interrupt();
            offsetLoopRunning = false;
            offsetThread = null;
        } else {
            Logger.info("PlayerView", "stopOffsetCallbackLoop called with already stopped thread");
        }
    }

    @Override
    public void setOnProgressOffsetListener(PositionListener listener, int interval) {
        Logger.info("PlayerView", "PlayerView setOnProgressOffsetListener called");
        // The interval is in seconds and only changes how long the loop sleeps. It does not start
        // the loop.
        progressOffsetListener = listener;
        offsetInterval = interval;
    }

    @Override
    public void setPlaybackData(String url, int startTime, String title, boolean bumper) {
        Logger.debug("PlayerView", "PlayerView play called with: url = [" + url + "], startTime = [" + startTime + "], title = [" + title + "], isBumper = [" + bumper + "]");

        // stop() ends the loop only when a player exists, so the second call covers a loop still
        // running without a player.
        stop();
        stopOffsetCallbackLoop();

        // The whole url is lower-cased, including the path and query, and every later step sees
        // that form.
        final String lowerUrl = url.toLowerCase(Locale.US);

        this.url = lowerUrl;
        this.title = title;
        this.startTime = bumper ? 0 : startTime;
        this.bumper = bumper;

        boolean isXmlUrl = (lowerUrl.startsWith("https://") || lowerUrl.startsWith("http://")) && lowerUrl.endsWith(".xml");
        if (isXmlUrl) {
            Logger.debug("PlayerView", "PlayerView Detected XML filetype url: " + lowerUrl);

            ResultCallback<Document> callback = new ResultCallback<Document>() {
                @Override
                public void onResult(Document document) {
                    Logger.debug("PlayerView", "Fetching and parsing xml complete. Xml path " + lowerUrl);
                    if (document == null) {
                        Logger.warn("PlayerView", "Parsed XML came back as null.");
                        if (errorListener != null) {
                            errorListener.onError("Error Starting Video: Error code 599", false, true);
                        }
                        return;
                    }

                    // These lists become the player's track lists in startPlayback.
                    videoNodes = document.getElementsByTagName("video");
                    textStreams = document.getElementsByTagName("textstream");

                    Element firstVideoElement = (Element) videoNodes.item(0);

                    // Only the first video entry is played; its src is resolved against the
                    // playlist url.
                    String src = firstVideoElement.getAttribute("src");
                    String resolvedUrl = resolveUrl(src, lowerUrl);
                    // Lower-cased again, this time with the default locale, after relative
                    // resolution.
                    resolvedUrl = resolvedUrl.toLowerCase();
                    Logger.debug("PlayerView", "Using first url in XML. Url: " + resolvedUrl);
                    loadUrl(resolvedUrl);
                }
            };

            Logger.debug("PlayerView", "Fetching and parsing xml " + lowerUrl);
            XmlFetcher fetcher = new XmlFetcher(lowerUrl, this.errorListener, callback);
            fetcher.execute();
        } else {
            loadUrl(lowerUrl);
        }
    }

    @Override
    public void setControlsEnabled(boolean controlsEnabled) {
        Logger.info("PlayerView", "mediaPlayerControlsEnabled() called with: controlsEnabled = [" + controlsEnabled + "]");
        this.controlsEnabled = controlsEnabled;
    }

    /**
     * Returns list of audio languages available for the currently playing content.
     * @return available audio languages, empty when unknown
     */
    public List<String> getAvailableAudioLanguages() {
        // Returns the player's list when there is one; otherwise a new empty list, never null.
        if (player != null) {
            List<String> playerLanguages = player.getVideoLanguages();
            if (playerLanguages != null) {
                return playerLanguages;
            }
        }

        return new ArrayList<>();
    }

    public List<String> getAvailableSubtitles() {
        // Return list of subtitle languages available for the currently playing content.
        if (player != null) {
            List<String> languages = player.getSubtitleLanguages();
            if (languages != null) {
                return languages;
            }
        }

        return new ArrayList<>();
    }

    @Override public int getBufferPercentage() {
        // 0 without a player.
        int percentage = 0;
        if (player != null) {
            percentage = player.getBufferPercentage();
        }

        return percentage;
    }

    public long getBufferedPosition() {
        long bufferedPosition = 0;

        // 0 when there is no player or the player has no ExoPlayer.
        if (player != null && player.getExoPlayer() != null) {
            bufferedPosition = player.getExoPlayer().d();
        }

        return bufferedPosition;
    }

    @Override
    public int getCurrentPosition() {
        // Returns the player's raw position in milliseconds, or -1 without a player; pause() and
        // stop() return seconds instead.
        int currentPosition = -1;

        if (player != null) {
            currentPosition = player.getCurrentPosition();
        }

        return currentPosition;
    }

    @Override
    public int getDuration() {
        // -1 without a player; otherwise the duration as the player returns it, in milliseconds.
        int duration = -1;

        if (player != null) {
            duration = player.getDuration();
        }

        return duration;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public boolean isPlaying() {
        boolean isPlaying = false;

        // True only if the player has at least one of its underlying players.
        if (player != null && (player.getMediaPlayer() != null || player.getExoPlayer() != null)) {
            isPlaying = player.isPlaying();
        }

        return isPlaying;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.info("PlayerView", "PlayerView onKeyDown called");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // BACK stops playback here and is still passed on to the superclass.
                stop();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        Logger.debug("PlayerView", "onTouchEvent called");

        // When this player is active, show controls.
        if (controlsEnabled && player != null && playerActive) {
            // Only ACTION_DOWN toggles the controls, so one tap toggles them once.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                player.toggleControls(5);
            }
        } else if (player == null || !playerActive) {
            Logger.info("PlayerView", "onTouchEvent skipped as no media player is setup");
        }

        // Every touch is consumed, whether or not it had an effect.
        return true;
    }

    public void setAudioLanguage(int index) {
        if (player != null) {
            // Does nothing without a player; the index goes unchanged to selectVideoTrack.
            player.selectVideoTrack(index);
        }
    }

    @Override
    public void setAudioLanguageIcon(Drawable audioLanguageIcon) {
        this.audioLanguageIcon = audioLanguageIcon;
    }

    @Override
    public void setCompanyLogoImageView(ImageView logo) {
        companyLogo = logo;
    }

    @Override
    public void setCompletionListener(PlayerControls.CompletionListener listener) {
        Logger.info("PlayerView", "PlayerView setCompletionListener called");
        completionListener = listener;
    }

    @Override
    public void setCurrentPosition(int position) {
        if (player != null) {
            // The position goes unchanged to the player's seekTo; without a player the call is
            // ignored.
            player.seekTo(position);
        }
    }

    @Override
    public void setErrorListener(PlayerControls.ErrorListener listener) {
        Logger.info("PlayerView", "PlayerView setErrorListener called");
        errorListener = listener;
    }

    @Override
    public void setExoPlayerEventListeners(MediaTracks eventListeners) {
        exoPlayerEventListeners = eventListeners;

        // Also forwards the listener to a player that already exists, since createPlayer copies it
        // only at creation.
        if (player != null) {
            player.setVideoListener(exoPlayerEventListeners);
        }
    }

    @Override
    public void setOnExoPlayerCreatedListener(DataListener onExoPlayerCreatedListener) {
        exoPlayerCreatedListener = onExoPlayerCreatedListener;

        if (player != null) {
            player.setPlayerListener(exoPlayerCreatedListener);
        }
    }

    public void setStartTime(int startTime) {
        // Unlike setPlaybackData, this does not force 0 for bumpers; the value is used at the next
        // playback start.
        this.startTime = startTime;
    }

    public void setStatusMessageView(TextView statusMessageView) {
        this.statusMessageView = statusMessageView;
    }

    public void setSubtitle(int index) {
        if (player != null) {
            player.selectSubtitleTrack(index);
        }
    }

    @Override
    public void setSubtitleIcon(Drawable subtitleIcon) {
        this.subtitleIcon = subtitleIcon;
    }

    @Override
    public void setSubtitleListener(PlayerControls.SubtitleListener listener) {
        subtitleListener = listener;
    }

    @Override
    public void setVolumeThumbnail(Drawable volumeThumbnail) {
        this.volumeThumbnail = volumeThumbnail;
    }

    @Override
    public int stop() {
        Logger.info("PlayerView", "PlayerView stop called");

        int currentPosition = 0;
        // Play info is sent first, while the player still exists and is playing.
        sendPeriodicPlayInfo();
        if (player != null) {
            stopOffsetCallbackLoop();
            // Converted to whole seconds before stopPlayback, so the value returned is where
            // playback stopped.
            currentPosition = player.getCurrentPosition() / 1000;
            player.stopPlayback();
            player.hideUpperControls();
            player.hideControls();
        }

        // The field is cleared even when it was already null, so the next start builds a new
        // player; without a player the result is 0.
        player = null;
        return currentPosition;
    }
}
