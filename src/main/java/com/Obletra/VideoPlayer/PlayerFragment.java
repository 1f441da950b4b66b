/*
 * Plays a queue of videos inside a full-screen fragment: optional bumper clips from the
 * contentUri's bumperUrl parameter, then the feature. playWithOptions stores the request, builds
 * requestParams and the queue, adds the fragment and, once resumed, calls playNext, which pops the
 * head item and activates the bumper or feature PlayerView. When that view's surface is created,
 * the fragment fetches Widevine settings, onParamsReady checks them and loadPlayback fetches play
 * info before handing URL, position and title to the player. onCompletion moves to the next item
 * or closes; onPause puts the current item back at the queue head so onResume replays it. DRM
 * errors are batched for two seconds and, like other errors, progress and close, are forwarded to
 * the client activity when it implements PlaybackListener.
 */
package com.Obletra.VideoPlayer;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Obletra.VideoPlayer.model.MediaSource;
import com.Obletra.VideoPlayer.model.MediaTracks;
import com.Obletra.VideoPlayer.model.MobilePlayInfo;
import com.Obletra.VideoPlayer.network.MobilePlayInfoService;
import com.Obletra.VideoPlayer.network.ResultCallback;
import com.Obletra.VideoPlayer.network.ObletraSettingsService;
import com.Obletra.VideoPlayer.playback.CencUtils;
import com.Obletra.VideoPlayer.reporting.LogWriter;
import com.Obletra.VideoPlayer.reporting.LoggingService;
import com.Obletra.flixtercaptions.CaptionManager;
import com.Obletra.flixtercaptions.CaptionView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerFragment extends Fragment implements
        SurfaceHolder.Callback,
        PlayerControls.CompletionListener,
        PlayerControls.PositionListener,
        PlayerControls.ErrorListener,
        PlayerControls.SubtitleListener{

    /**
     * Built afresh by configureRequest whenever play runs with an empty queue; keys it does not
     * put, such as contentId, serviceBaseUrl or getPlaybackInfoUrl, read back as null.
     */
    private Map<String, String> requestParams;
    private MobilePlayInfoService playbackInfoLoader;
    /**
     * When set before play, its bumperUrl and title query parameters shape the queue;
     * playWithOptions clears it once the queue is built, so it applies to one play call only.
     */
    public Uri contentUri;
    /**
     * Item being played; set by playNext and pushed back onto the queue head in onPause. Its
     * enabled flag marks a bumper, and its type field receives the playback position in
     * loadPlayback.
     */
    public MediaSource currentItem;
    /**
     * Set by newInstance, or by onCreate when still null, and cleared in onDetach once the
     * reflective reset succeeds.
     */
    public static PlayerFragment sharedInstance;
    private StatusListener paramsListener;

    private Drawable captionIcon;
    private Drawable volumeIcon;
    private Drawable audioLanguageIcon;
    private boolean showSystemUi = true;
    private boolean autoPlay = true;
    private DataListener exoPlayerCreatedListener;
    private MediaTracks exoPlayerEventListener;
    private boolean subtitlesActive = false;

    private PlayerControls.CompletionListener completionListener = null;
    private String portal;
    private String videoUrl;
    private String settingsUrl;
    private DrmType playbackType;
    private Activity clientActivity;
    private String filmId;
    /**
     * -1 means no requested start position. onPause overwrites it with the feature's current
     * position so the replay after resume starts there.
     */
    private int offsetSeconds;
    private CaptionView[] captionViews;
    private CaptionManager captionManager = new CaptionManager();
    private PlayerAdapter captionSync;
    private PlaybackParams playbackParams;
    private String playInfoBaseUrl;
    /**
     * Items play from index 0; null and empty both count as empty in isQueueEmpty.
     */
    private List<MediaSource> queue;
    private boolean preparing;
    /**
     * True while a delayed DRM error report is scheduled; further errors only join widevineErrors
     * until it runs.
     */
    private Boolean widevineErrorPending = false;
    private ArrayList<DrmError> widevineErrors = new ArrayList<>();
    /**
     * Lets surfaceCreated skip a repeated settings fetch for MPD content; cleared on completion
     * and pause so the next surface starts a fresh load.
     */
    private boolean surfaceReady = false;
    /**
     * True between onResume and onPause; playWithOptions starts playback immediately only when
     * this is set, otherwise onResume does.
     */
    private boolean resumed = false;

    /**
     * Records the play arguments plus the device id as the request map. A null portal leaves the
     * portal key out, while a null filmId is stored as an empty string rather than null.
     */
    private void configureRequest(String url, String getSettingsUrl, String portal, DrmType type, String filmId){

        requestParams = new HashMap<>();

        requestParams.put("DeviceId", getDeviceId());
        requestParams.put("url", url);
        requestParams.put("getWidevineSettingsUrl", getSettingsUrl);

        if (portal != null)
            requestParams.put("portal", portal);

        String drmType = DeviceUtils.getDrmSchemeName(type);

        requestParams.put("drmType", drmType);
        requestParams.put("filmId", filmId != null
                ? filmId
                : "");

    }

    /**
     * Bumper URLs come from the semicolon-separated bumperUrl parameter and are queued first,
     * enabled and with empty names; the feature follows, disabled and titled from the title
     * parameter. For bumperUrl "a;b" the queue becomes [a, b, feature]; without the parameter only
     * the feature is queued. The feature URL is read from requestParams, so configureRequest must
     * run first.
     */
    private void buildBumperQueue() {

        queue = new ArrayList<>();

        String bumperUrl = contentUri.getQueryParameter("bumperUrl");

        if(bumperUrl != null){
            String[] bumperUrls = bumperUrl.split(";");

            for(int i = 0; i < bumperUrls.length; i++){

                MediaSource item = new MediaSource();
                item.url = bumperUrls[i];
                item.name = "";
                item.enabled = true;
                queue.add(item);
            }
        }

        String name = contentUri.getQueryParameter("title");
        String url = requestParams.get("url");

        MediaSource item = new MediaSource();
        item.url = url;
        item.enabled = false;
        item.name = name;

        queue.add(item);
    }

    /**
     * Replaces any queue with the single feature item, marked disabled so playNext treats it as
     * the feature.
     */
    private void queueFeature(String url){

        queue = new ArrayList<>();

        MediaSource item = new MediaSource();
        item.url = url;
        item.enabled = false;
        queue.add(item);
    }

    /**
     * Reads the diagnostics flag from default shared preferences, false when absent; it decides
     * whether onPause and onDestroy flush logs.
     */
    private boolean isDiagnosticsEnabled() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getClientActivity()
                .getApplicationContext());

        return prefs.getBoolean("diagnostics", false);
    }

    private boolean isQueueEmpty(){
        return queue == null || queue.isEmpty();
    }

    /**
     * Stores the activity used for fragment transactions, dialogs and callbacks, and marks the
     * arguments as not layout-created so showFragment adds the fragment itself.
     */
    public static final PlayerFragment newInstance(Activity clientActivity){

        Logger.debug("ObletraPlayerFragment", "newInstance() called with: " + "clientActivity = [" + clientActivity + "]");

        PlayerFragment newFragment = new PlayerFragment();
        newFragment.clientActivity = clientActivity;

        Logger.info("ObletraPlayerFragment", "Setting fragment shared instance to newFragment");
        sharedInstance = newFragment;

        Bundle args = new Bundle();
        args.putBoolean("createdByLayout", false);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Receives the settings fetch result, which may be null. The portal is copied into it and the
     * status listener sees it before any check. Manifest URLs and MPD URLs cannot play without
     * settings and report the error_516 or error_616 string; any other URL proceeds, with
     * loadPlayback substituting empty params for null.
     */
    private void onParamsReady(PlaybackParams params) {

        if (portal != null && params != null){
            params.put("Portal", portal);
        }

        if (paramsListener != null){
            paramsListener.onStatus(params);
        }

        if(currentItem.isManifest() && params == null){
            onError(getString(StringResources.error_516), false, true);
        }
        else if(CencUtils.isMpdUrl(currentItem.url) && params == null){
            onError(getString(StringResources.error_616), false, true);
        }
        else{
            loadPlayback(params);
        }
    }

    private void showFragment(){

        Logger.debug("ObletraPlayerFragment", "open() called");
        Bundle bundle = this.getArguments();

        // A missing key counts as layout-created, and a missing bundle also skips the transaction,
        // so only fragments whose arguments say false, as newInstance sets, are added here.
        boolean createdByLayout = bundle != null && bundle.getBoolean("createdByLayout", true);

        if (bundle != null && !createdByLayout) {
            FragmentManager manager = clientActivity.getFragmentManager();
            FragmentTransaction fts = manager.beginTransaction();
            fts.replace(android.R.id.content, this);
            fts.addToBackStack("ObletraPlayerFragment");
            // Replacing android.R.id.content puts the player over the activity's content; the back
            // stack entry lets closePlayer pop it, and committing with state loss allowed avoids
            // an exception if play runs after the activity saved its state.
            fts.commitAllowingStateLoss();

        } else {
            Logger.info("ObletraPlayerFragment", "open: Skipping fragment creation. Fragment already created by layout.");
        }
    }

    /**
     * Advances to the queue head: an empty queue closes the player, an enabled item shows the
     * bumper view, otherwise the feature view. Activating a view attaches the surface callback,
     * and surfaceCreated then loads the item.
     */
    private void playNext(){

        currentItem = pollQueue();

        if(currentItem == null){
            closePlayer();
        }
        else if(currentItem.enabled){
            activateBumperView();
        }
        else{
            activateFeatureView();
        }
    }

    /**
     * Removes and returns the first item, or null when the queue is null or empty.
     */
    private MediaSource pollQueue(){

        if (isQueueEmpty()) {
            return null;
        }

        MediaSource item = queue.get(0);
        queue.remove(0);
        return item;
    }

    /**
     * An offset of -1 means no start position was requested; loadPlayback only overrides the
     * server position when the offset is above -1. contentUri is left for play to read.
     */
    private void resetState(){
        portal = null;
        offsetSeconds = -1;
    }

    /**
     * Purges stored logs via LoggingService with the argument 9, saves the current in-memory log,
     * then clears it so the next flush does not save the same entries again.
     */
    private void flushLogs(){

        LogWriter loggingService = new LoggingService();
        loggingService.purgeLogs(9, getActivity());
        loggingService.saveLog(Logger.getLog(), getActivity());
        Logger.clearLog();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void enableSecureSurface(){

        ((PlayerView)playerControls).setSecure(true);
    }

    /**
     * Looks up the four caption views; without a root view it stores an empty array, which
     * getCaptionViews then returns without retrying since the field is no longer null.
     */
    private void findCaptionViews(){

        if (getView() == null) {
            captionViews = new CaptionView[0];
            return;
        }

        captionViews = new CaptionView[4];
        captionViews[0] = getView().findViewById(IdResources.caption1);
        captionViews[1] = getView().findViewById(IdResources.caption2);
        captionViews[2] = getView().findViewById(IdResources.caption3);
        captionViews[3] = getView().findViewById(IdResources.caption4);
    }

    /**
     * Fills playbackParams with device, URL and request values, then asks MobilePlayInfoService
     * for the item's play info; the player is configured only in the callback. A missing root view
     * reports error 599 and stops.
     */
    private void loadPlayback(PlaybackParams params){

        playbackParams = params != null
                ? params
                : new PlaybackParams();

        String deviceId = requestParams.get("DeviceId");
        final View view = getView();

        if (view == null) {
            Logger.warn("ObletraPlayerFragment", "getView() returned null");
            onError("Error Starting Video: Error code 599", false, true);
            return;
        }

        final View contentView = view.findViewById(android.R.id.content);
        // contentId defaults to 0; a present but non-numeric value makes parseInt throw
        // NumberFormatException.
        final int contentId = requestParams.containsKey("contentId")
                ? Integer.parseInt(requestParams.get("contentId"))
                : 0;

        playbackParams.put("DeviceId", deviceId);
        // playInfoBaseUrl is set by fetchWidevineSettings, which surfaceCreated calls before this
        // path runs.
        playbackParams.put("PlayInfoUrl", playInfoBaseUrl + "/services/s3services/mobile/postplayinfo");
        playbackParams.put("AnaliticsUrl", playInfoBaseUrl + "/Analytics/PushEvent/");
        playbackParams.put("postPlaybackInfoUrl", requestParams.get("postPlaybackInfoUrl"));
        playbackParams.put("postTrackingEventUrl", requestParams.get("postTrackingEventUrl"));
        playbackParams.put("drmType", requestParams.get("drmType"));
        playbackParams.put("filmId", requestParams.get("filmId"));
        playbackParams.put("sessionId", requestParams.get("sessionId"));
        playbackParams.put("contentId", String.valueOf(contentId));

        ResultCallback<MobilePlayInfo> mobilePlayInfoCallback = new ResultCallback<MobilePlayInfo>() {
            @Override
            public void onResult(MobilePlayInfo result) {

                // A requested start of 0 or more replaces the server's playback position; -1 keeps
                // the server value.
                if(offsetSeconds > -1){
                    result.setPlaybackPosition(offsetSeconds);
                }

                playerControls.setMediaSource(playbackParams);
                currentItem.type = result.getPlaybackPosition();
                ((PlayerView)playerControls).setStatusMessageView(getStatusMessageView());
                playerControls.setPlaybackData(currentItem.url, currentItem.type, currentItem.name, currentItem.enabled);
                // captionSync is rebuilt for each loaded item, tying captions to the current
                // player and content view.
                captionSync = new PlayerAdapter(contentView, playerControls);
            }
        };

        // Stays null when the request has no getPlaybackInfoUrl key.
        String getPlaybackInfoUrl = null;

        if(requestParams.containsKey("getPlaybackInfoUrl")){
            getPlaybackInfoUrl = requestParams.get("getPlaybackInfoUrl");
        }

        playbackInfoLoader = new MobilePlayInfoService(getPlaybackInfoUrl, this);
        playbackInfoLoader.getMobilePlayInfo(playInfoBaseUrl, deviceId, currentItem.url, contentId, mobilePlayInfoCallback);
    }

    private void stopPlayer() {

        if (playerControls != null){
            playerControls.stop();
        }
    }

    private void activateBumperView() {

        Logger.debug("ObletraPlayerFragment", "activateBumperView() called");

        activateView(IdResources.BumperPlayerView);
    }

    private void activateFeatureView() {

        Logger.debug("ObletraPlayerFragment", "activateFeatureView() called");
        activateView(IdResources.ObletraMediaPlayerView1);
    }

    private PlayerControls playerControls;

    /**
     * Stops and hides the previous player before switching, so only the new view stays visible;
     * the new view gets the stored listeners and is handed to stateTracker before configuration.
     */
    private void activateView(int id) {

        Logger.debug("ObletraPlayerFragment", "activateView() called with: " + "id = [" + id + "]");

        if(playerControls != null){
            playerControls.stop();
            ((PlayerView)playerControls).setVisibility(View.GONE);
        }

        playerControls = (PlayerView) getView().findViewById(id);
        playerControls.setOnExoPlayerCreatedListener(exoPlayerCreatedListener);
        playerControls.setExoPlayerEventListeners(exoPlayerEventListener);
        stateTracker.setPlayer(playerControls);
        configurePlayerView();
    }

    /**
     * Sets up the active PlayerView: secure surface, cached icons, listeners and logo. Registering
     * this fragment as the surface holder callback is what triggers loading in surfaceCreated.
     */
    private void configurePlayerView(){

        Logger.debug("ObletraPlayerFragment", "configurePlayerView() called");

        final PlayerView playerView = (PlayerView) playerControls;
        final ImageView defaultArtwork = (ImageView)getView().findViewById(IdResources.company_logo);

        // setSecure needs API 17, the level named in enableSecureSurface's TargetApi annotation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            enableSecureSurface();
        }

        // Icons are loaded once and reused when the view is switched between bumper and feature.
        if(captionIcon == null){
            captionIcon = b.b.d.a.b_2.e(getActivity(), DrawableResources.ic_closed_caption_white);
        }

        if(volumeIcon == null){
            volumeIcon = b.b.d.a.b_2.e(getActivity(), DrawableResources.ic_volume_up_white);
        }

        if(audioLanguageIcon == null){
            audioLanguageIcon = b.b.d.a.b_2.e(getActivity(), DrawableResources.ic_mic_white);
        }

        playerView.getHolder().addCallback(this);
        // setControlsEnabled takes the showSystemUi flag.
        playerControls.setControlsEnabled(showSystemUi);
        // Registers this fragment for position callbacks, which reach onPosition and the client
        // activity.
        playerControls.setOnProgressOffsetListener(this, 30);
        playerControls.setCompletionListener(this);
        playerControls.setErrorListener(this);
        playerControls.setSubtitleListener(this);
        playerControls.setCompanyLogoImageView(defaultArtwork);
        playerControls.setAudioLanguageIcon(audioLanguageIcon);
        playerControls.setVolumeThumbnail(volumeIcon);
        playerControls.setSubtitleIcon(captionIcon);

        // Hides system bars on the view when showSystemUi is true; the same flag enabled the
        // controls above.
        if (showSystemUi)
            playerView.hideSystemUi();

        // Hide company logo if disabled in settings
        if (!TextUtils.isEmpty(requestParams.get("displayAppSplashLogo")) && requestParams.get("displayAppSplashLogo").equalsIgnoreCase("false"))
            defaultArtwork.setVisibility(View.INVISIBLE);

        // Made visible last, after activateView hid the previous view.
        playerView.setVisibility(View.VISIBLE);
    }

    /**
     * Returns ANDROID_ID, read through Settings.System with the Settings.Secure key name.
     */
    private String getDeviceId() {

        ContentResolver resolver = clientActivity.getContentResolver();
        return Settings.System.getString(resolver, Settings.Secure.ANDROID_ID);
    }

    /**
     * Drops generic errors unless every error is generic, in which case the original list is
     * returned unchanged. For [generic, A] the result is [A]; for [generic] it is [generic].
     */
    private ArrayList<DrmError> filterSkippable(ArrayList<DrmError> errors){

        ArrayList<DrmError> filteredErrors = new ArrayList<>();

        for(DrmError error : errors){

            if(error.isGenericError()){
                continue;
            }

            filteredErrors.add(error);
        }

        if(filteredErrors.size() > 0){
            return filteredErrors;
        }

        return errors;
    }

    /**
     * Derives playInfoBaseUrl from the video URL and serviceBaseUrl, which loadPlayback later
     * reuses, then fetches settings from the getWidevineSettingsUrl endpoint.
     */
    private void fetchWidevineSettings(String videoUrl, String serviceBaseUrl, final ResultCallback<PlaybackParams> callback) {

        String baseUrl = UrlUtils.getBaseUrl(videoUrl);
        playInfoBaseUrl = UrlUtils.correctBaseUrl(baseUrl, serviceBaseUrl);

        ObletraSettingsService settingsService = new ObletraSettingsService(requestParams.get("getWidevineSettingsUrl"), this);
        settingsService.getObletraSettings(playInfoBaseUrl, callback);
    }

    /**
     * Returns null when the fragment has no view.
     */
    private TextView getStatusMessageView(){

        View view = getView();

        if(view == null){
            return null;
        }

        return (TextView) view.findViewById(IdResources.statusMessageTextView);
    }

    /**
     * When true, the system ui elements are hidden during playback.
     * The value is also passed to the player's setControlsEnabled.<br>
     * Defaults to true.
     * @param showSystemUi
     */
    public void setShowSystemUi(boolean showSystemUi){
        this.showSystemUi = showSystemUi;
    }

    /**
     * Returns true if autoplay is enabled. Defaults to true.
     */
    public boolean isAutoPlayEnabled(){
        return autoPlay;
    }

    boolean isPreparing(){
        return this.preparing;
    }

    private MediaControllerAdapter stateTracker = new MediaControllerAdapter();

    /**
     * Shows a non-cancelable dialog whose only button finishes the client activity.
     */
    public void showWidevineUnsupported(){

        Logger.error("ObletraPlayerFragment", "Playback of protected content is not supported on this device.");
        AlertDialog.Builder builder = new AlertDialog.Builder(clientActivity);
        builder.setMessage(StringResources.widevineNotSupported);
        builder.setCancelable(false);

        builder.setPositiveButton(StringResources.widevineNotSupportedConfirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        clientActivity.finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Plays with no DRM type and no film id.
     */
    public void play(String videoUrl, String getSettingsUrl, int offsetSeconds, String portal) {

        playWithOptions(videoUrl, getSettingsUrl, offsetSeconds, portal, null, null);
    }

    /**
     * Starts playback once per fragment instance: playStarted blocks later calls. The queue is
     * rebuilt only when empty, so items kept by an earlier pause are not replaced. If the fragment
     * is already resumed, playback starts at once; otherwise onResume calls playNext.
     */
    public void playWithOptions(String videoUrl, String getSettingsUrl, int offsetSeconds, String portal, DrmType type, String filmId){

        Logger.debug("ObletraPlayerFragment", "play() called with: " +
                        "videoUrl = [" + videoUrl + "], " +
                        "settingsUrl = [" + getSettingsUrl + "], " +
                        "offsetSeconds = [" + offsetSeconds + "], " +
                        "portal = [" + portal + "], " +
                        "playbackType = [" + type + "], " +
                        "filmId = [" + filmId + "]");

        if(playStarted){
            Logger.warn("ObletraPlayerFragment", "Ignoring duplicate play() call.");
            return;
        }

        playStarted = true;

        // resetState clears portal and offset before the new arguments are stored.
        resetState();
        preparing = false;

        this.videoUrl = videoUrl;
        this.portal = portal;
        this.offsetSeconds = offsetSeconds;
        this.settingsUrl = getSettingsUrl;
        this.playbackType = type;
        this.filmId = filmId;

        captionManager.windowManager = clientActivity.getWindowManager();

        if(this.queue == null || this.queue.isEmpty()){

            configureRequest(this.videoUrl, this.settingsUrl, this.portal, this.playbackType, this.filmId);
            if(this.contentUri == null){
                queueFeature(this.videoUrl);
            }
            else{
                buildBumperQueue();
            }
            // Cleared so a later queue rebuild ignores the old bumpers.
            contentUri = null;
        }

        showFragment();

        if(resumed){
            playNext();
        }
    }

    private boolean playStarted = false;

    /**
     * Forwards errors to the client activity only when it implements PlaybackListener; otherwise
     * they are only logged.
     */
    @Override
    public void onError(String msg, boolean automaticallyRetry, Boolean ableToRetry) {

        Logger.error("ObletraPlayerFragment", "onError Called msg: " + msg +
                " automaticallyRetry: " + automaticallyRetry +
                " ableToRetry: " + ableToRetry);

        if (clientActivity instanceof PlaybackListener) {
            ((PlaybackListener) clientActivity).onEvent(msg, automaticallyRetry, ableToRetry);
        }
    }

    /**
     * Dismisses any running captions first so one track shows, then starts the chosen track on the
     * caption views with captionSync.
     */
    @Override
    public void onSubtitleSelected(String subtitleTrack) {

        Logger.info("ObletraPlayerFragment", "ObletraPlayerFragment changeSubtitles called");
        onSubtitleDismissed();

        captionManager.showCaptions(captionSync, captionViews, subtitleTrack);
        subtitlesActive = true;
    }

    /**
     * Relays player position updates to the client activity when it implements PlaybackListener;
     * onPause also calls it with the saved position.
     */
    @Override
    public void onPosition(int offsetSeconds) {

        Logger.verbose("ObletraPlayerFragment", "onProgressOffset() called with: " + "offset = [" + offsetSeconds + "]");

        if(clientActivity instanceof PlaybackListener){

            Logger.verbose("ObletraPlayerFragment", "Calling parentActivity onOffsetFired with: offset = [" + offsetSeconds + "]");

            ((PlaybackListener)clientActivity).onProgress(offsetSeconds);
        }
    }

    /**
     * Clears surfaceReady so the next item's surface triggers a fresh settings fetch, then plays
     * the next item or closes. completionListener is told after the switch.
     */
    @Override
    public void onCompletion() {

        Logger.info("ObletraPlayerFragment", "onCompletion Called");
        surfaceReady = false;
        
        if(isQueueEmpty()){
            closePlayer();
        }
        else{
            playNext();
        }

        if(completionListener != null){
            completionListener.onCompletion();
        }
    }

    /**
     * Only the first error of a report schedules it; later ones within 2 s just join the list.
     */
    @Override
    public void onPlaybackInfo(final DrmError error){

        // Worked example: errors at 0 ms, 500 ms and 1500 ms give one report at 2000 ms holding
        // all three, after filterSkippable.
        Logger.error("ObletraPlayerFragment", "onWidevineError Called: " + error.toString());
        widevineErrors.add(error);

        if(widevineErrorPending)
            return;

        widevineErrorPending = true;
        // new Handler() binds to the calling thread's looper, so the report runs on that thread.
        final Handler handler = new Handler();
        // Collect the errors arriving within the delay into one report
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ArrayList<DrmError> errors = filterSkippable(widevineErrors);
                // The next error starts a new report.
                widevineErrors = new ArrayList<>();
                widevineErrorPending = false;
                StringBuilder report = new StringBuilder();
                boolean playbackComplete = false;
                Boolean ableToRetry = null;

                for (DrmError item : errors) {

                    report.append(item.toString());
                    report.append(System.getProperty("line.separator"));

                    // Error code 8 with event type 2008 or 2006 passes true as automaticallyRetry
                    // to onError; code 44 sets ableToRetry to false, and without it ableToRetry
                    // stays null.
                    if((item.errorCode == 8
                            && item.event.getType() == 2008)
                            || (item.errorCode == 8
                            && item.event.getType() == 2006)){

                        playbackComplete = true;
                    }

                    if(item.errorCode == 44){
                        ableToRetry = false;
                    }
                }

                onError(report.toString(), playbackComplete, ableToRetry);
            }
        }, 2000);
    }

    /**
     * Stops captions only when a track is active; the flag is cleared in every case.
     */
    @Override
    public void onSubtitleDismissed() {

        Logger.info("ObletraPlayerFragment", "ObletraPlayerFragment stopSubtitles called");

        if(subtitlesActive){
            captionManager.stopCaptions();
        }

        subtitlesActive = false;
    }

    /**
     * setRetainInstance keeps this object, with its queue and state, across activity recreation.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Logger.debug("ObletraPlayerFragment", "PlayerFragment - onCreate called");

        setRetainInstance(true);
        super.onCreate(savedInstanceState);

        // Fragments created by a layout have no client activity from newInstance.
        if(clientActivity == null){
            clientActivity = getActivity();
        }

        if(sharedInstance == null){

            Logger.info("ObletraPlayerFragment", "Setting fragment shared instance");
            sharedInstance = this;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Logger.debug("ObletraPlayerFragment", "onCreateView() called");
        // A retained instance is re-attached to the new activity after a configuration change.
        clientActivity = getActivity();

        int layoutId = LayoutResources.fragment_player;
        View rootView = inflater.inflate(layoutId, container, false);
        return rootView;
    }

    /**
     * Stops playback, schedules onClose for the client and flushes logs when diagnostics are on,
     * all before super.onDestroy.
     */
    @Override
    public void onDestroy() {

        Logger.debug("ObletraPlayerFragment", "PlayerFragment - onDestroy called");

        if(playerControls != null){
            playerControls.stop();
        }

        // onClose is posted to the main looper, so it runs after onDestroy has returned.
        Handler handler = new Handler(clientActivity.getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {

                if (clientActivity instanceof PlaybackListener) {
                    Logger.debug("ObletraPlayerFragment", "PlayerFragment - calling ObletraPlayerClient onClose()");
                    ((PlaybackListener)clientActivity).onClose();
                }
            }
        });

        if(isDiagnosticsEnabled()){
            flushLogs();
        }

        super.onDestroy();
    }

    /**
     * Clears Fragment's private mChildFragmentManager by reflection; if the field is missing or
     * inaccessible, the error is logged and sharedInstance stays set.
     */
    @Override
    public void onDetach() {

        Logger.debug("ObletraPlayerFragment", "onDetach() called");
        super.onDetach();

        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
            Logger.info("ObletraPlayerFragment", "Setting fragment shared instance to null");
            sharedInstance = null;

        } catch (NoSuchFieldException e) {
            Logger.error("ObletraPlayerFragment", e.toString());
        } catch (IllegalAccessException e) {
            Logger.error("ObletraPlayerFragment", e.toString());
        }
    }

    /**
     * Saves the feature position, sends periodic play info, stops the player and requeues the
     * current item at the front so onResume replays it.
     */
    @Override
    public void onPause() {

        Logger.debug("ObletraPlayerFragment", "PlayerFragment - onPause called");

        // save last playback position of the feature video
        if(playerControls != null &&
                playerControls.isPlaying() &&
                !currentItem.enabled){

            // Dividing by 1000 truncates to whole units, e.g. 125400 gives 125; offsetSeconds then
            // feeds loadPlayback after resume.
            offsetSeconds = playerControls.getCurrentPosition() / 1000;
            onPosition(playerControls.getCurrentPosition() / 1000);
        }

        if(playerControls != null){
            ((PlayerView)playerControls).sendPeriodicPlayInfo();
        }

        stopPlayer();
        resumed = false;
        surfaceReady = false;
        
        // Put back at index 0 so the resumed playNext polls the same item again.
        if(currentItem != null){
            queue.add(0, currentItem);
        }

        if(isDiagnosticsEnabled()){
            flushLogs();
        }
        
        super.onPause();
    }

    /**
     * Marks the fragment resumed, hides system UI and, if play has been called, plays the queue
     * head.
     */
    @Override
    public void onResume() {
        Logger.debug("ObletraPlayerFragment", "PlayerFragment - onResume called");
        super.onResume();

        resumed = true;

        if(playerControls != null){
            final PlayerView playerView = (PlayerView)playerControls;
            playerView.hideSystemUi();
        }

        View decorView = clientActivity.getWindow().getDecorView();

        // hide the system ui again after resuming
        if (decorView.getVisibility() == View.VISIBLE && showSystemUi) {

            // Immersive flags: content lays out behind the bars while navigation and status bars
            // are hidden.
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // Playback restarts only after a play call has been made.
        if(playStarted){
            playNext();
        }
    }

    @Override
    public void onStart() {

        Logger.debug("ObletraPlayerFragment", "PlayerFragment - onStart called");
        super.onStart();

        getView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
    }

    @Override
    public void onStop() {

        Logger.debug("ObletraPlayerFragment", "PlayerFragment - onStop called");
        super.onStop();
    }

    /**
     * Stops the player and pops the back stack immediately, removing the fragment added by
     * showFragment.
     */
    public void closePlayer(){

        Logger.info("ObletraPlayerFragment", "Close called. Stopping playback.");
        stopPlayer();

        Logger.debug("ObletraPlayerFragment", "Cleaning up fragment stack.");
        clientActivity.getFragmentManager().popBackStackImmediate();
    }

    /**
     * Loads the current item once its surface exists. A repeated creation is skipped only for MPD
     * URLs already loaded; other URLs reload on every surface creation.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Logger.info("ObletraPlayerFragment", "Surface created.");

        if(surfaceReady && CencUtils.isMpdUrl(currentItem.url)){
            Logger.info("ObletraPlayerFragment", "Surface already created. Skipping.");
            return;
        }
        
        surfaceReady = true;

        // Caption views are looked up now that the view exists, and the item's URL is adjusted by
        // contentUrlScheme before the fetch.
        findCaptionViews();
        currentItem.applyScheme(requestParams.get("contentUrlScheme"));

        String serviceBaseUrl = requestParams.get("serviceBaseUrl");
        ResultCallback<PlaybackParams> fetchSettingsCallback = new ResultCallback<PlaybackParams>() {
            @Override
            public void onResult(PlaybackParams result) {
                onParamsReady(result);
            }
        };

        fetchWidevineSettings(currentItem.url, serviceBaseUrl, fetchSettingsCallback);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Logger.debug("ObletraPlayerFragment", "surfaceChanged() called with: " + "format = [" + format + "], width = [" + width + "], height = [" + height + "]");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info("ObletraPlayerFragment", "Surface destroyed.");
    }

    /**
     * Looks up caption views lazily when they have not been found yet.
     */
    public CaptionView[] getCaptionViews(){

        if(captionViews == null){
            findCaptionViews();
        }

        return captionViews;
    }

    public Activity getClientActivity() {
        return clientActivity;
    }
}
