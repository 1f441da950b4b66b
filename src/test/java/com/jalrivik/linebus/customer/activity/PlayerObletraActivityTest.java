/*
 * Runs the DRM player module inside PlayerObletraActivity as the bridge's playVideo starts it,
 * under a DrmManagerClient shadow that reports no engines unless a test swaps in RefusingWidevine,
 * plus a Resources shadow that can report a navigation bar. setUp resets the Host server, writes
 * the device id into Settings and makes the sample MP4 playable for 600000. Tests reach the active
 * player through PlayerFragment.sharedInstance and its PlayerView, wait with VideoDevice.await,
 * and check the player, ShadowAlertDialog messages, the occplayer preferences, and what Host.admin
 * reports the server received.
 */
package com.jalrivik.linebus.customer.activity;

import static com.jalrivik.linebus.customer.activity.VideoDevice.MEDIA;
import static com.jalrivik.linebus.customer.activity.VideoDevice.SETTINGS;
import static com.jalrivik.linebus.customer.activity.VideoDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.drm.DrmErrorEvent;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Obletra.VideoPlayer.DrmError;
import com.Obletra.VideoPlayer.IdResources;
import com.Obletra.VideoPlayer.PlayerFragment;
import com.Obletra.VideoPlayer.PlayerView;
import com.Obletra.VideoPlayer.StringResources;
import com.Obletra.VideoPlayer.model.MobilePlayInfo;
import com.Obletra.VideoPlayer.network.MobilePlayInfoService;
import com.jalrivik.linebus.customer.Host;
import com.jalrivik.linebus.customer.model.VideoParam;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** The DRM player module's jobs as the bridge starts them: PlayerObletraActivity with PlayerFragment/PlayerView. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlayerObletraActivityTest.NoDrmEngines.class)
public class PlayerObletraActivityTest {
    /** The device has no DRM framework engine (no Widevine Classic). */
    @Implements(DrmManagerClient.class)
    public static class NoDrmEngines {
        @Implementation
        protected String[] getAvailableDrmEngines() {
            // An empty engine list means the device reports no framework DRM engine at all.
            return new String[0];
        }
    }

    /** The device shows a navigation bar. */
    @Implements(Resources.class)
    public static class NavigationBar extends ShadowResources {
        @RealObject private Resources real;

        @Implementation
        protected boolean getBoolean(int id) {
            // Only the framework's config_showNavigationBar is forced true; every other boolean
            // goes to the real implementation through the @Direct reflector, so the shadow does
            // not call back into itself.
            return id == real.getIdentifier("config_showNavigationBar", "bool", "android")
                    || reflector(DirectResources.class, real).getBoolean(id);
        }

        @ForType(Resources.class)
        interface DirectResources {
            @Direct
            boolean getBoolean(int id);
        }
    }

    private static final String MP4 = MEDIA + "sample.mp4";

    @Before
    public void setUp() throws Exception {
        Host.resetServer();
        // the device's id, which the module sends with its play info and licence checks
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // The same id is also written to Settings.System under the Secure key name, so a read from
        // either table finds it.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        VideoDevice.playable(MP4, 600000);
    }

    private static String bridgeJson(String url, String settingsUrl, int length) {
        // isDrm is always true, which is what routes playVideo to PlayerObletraActivity; length is
        // the only number, and the tests pass 0 or 900.
        return "{\"url\":\"" + url + "\",\"title\":\"Sample\",\"length\":" + length + ",\"isDrm\":true,\"settingsUrl\":\""
                + settingsUrl + "\"}";
    }

    /** The bridge's playVideo with isDrm starts PlayerObletraActivity; returns it created and resumed. */
    private static ActivityController<PlayerObletraActivity> fromBridge(String json) throws Exception {
        VideoDevice.playVideo(json);
        Intent intent = Host.nextStarted(5000);
        // Fails unless the bridge's intent names PlayerObletraActivity; the activity is then
        // created and resumed from that same intent.
        assertEquals(PlayerObletraActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PlayerObletraActivity.class, intent).setup();
    }

    private static PlayerView feature() {
        PlayerFragment fragment = PlayerFragment.sharedInstance;
        // Gives null while there is no shared fragment or it has no view yet, so playing() can be
        // polled before the player exists.
        return fragment == null || fragment.getView() == null ? null
                : (PlayerView) fragment.getView().findViewById(IdResources.ObletraMediaPlayerView1);
    }

    private static boolean playing() {
        return feature() != null && feature().isPlaying();
    }

    /** The module's error dialog (or the not-supported one) once it shows; its message. */
    private static String dialogMessage(PlayerObletraActivity activity) throws Exception {
        // Waits for any alert dialog, reads its message, then resets ShadowAlertDialog so the next
        // call waits for a new dialog instead of returning this one.
        await(activity, () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void mp4FromTheBridgePlaysThroughMediaPlayer() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MP4, SETTINGS, 0)).get();
        await(activity, PlayerObletraActivityTest::playing);
        // A duration of 600000 matches what setUp registered, and a start at 0 shows that a length
        // of 0 applies no saved position.
        assertEquals(600000, feature().getDuration());
        assertEquals(0, feature().getCurrentPosition());
    }

    @Test
    public void playlistPlaysItsFirstVideoAndItsTextStreamsFeedTheSubtitleDialogAndCaptions() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MEDIA + "playlist.xml", SETTINGS, 0)).get();
        await(activity, PlayerObletraActivityTest::playing);
        assertEquals(600000, feature().getDuration());
        // The list starts with a "None" entry, so item 1 in the dialog is "en".
        assertEquals("[None, en, es]", feature().getAvailableSubtitles().toString());

        // The remote: Enter shows the controls, the caption button opens the subtitle dialog, a tap picks "en".
        View root = PlayerFragment.sharedInstance.getView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        root.findViewById(IdResources.closed_caption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(1);

        TextView caption = root.findViewById(IdResources.caption1);
        // Captions are checked after advancing 1000 and again after a further 3000; each wait
        // polls until the text matches.
        VideoDevice.advance(1000);
        await(activity, () -> "The bus leaves at eight.".contentEquals(caption.getText()));
        assertEquals(View.VISIBLE, caption.getVisibility());
        VideoDevice.advance(3000);
        await(activity, () -> "Next stop: Hartford.".contentEquals(caption.getText()));
    }

    @Test
    public void protectedDashAsksTheLicenceServerAndShowsTheCodeOfItsRefusal() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MEDIA + "protected.mpd", SETTINGS, 0)).get();
        // The licence server's 403 refusal ends up in the dialog text, and the server's record of
        // the licence request must include the portal value.
        assertEquals("Error Starting Video: Error Code 403", dialogMessage(activity));
        assertTrue(Host.admin("licence", null).contains("\"portal\":\"standin-portal-01\""));
    }

    @Test
    @Config(shadows = RefusingWidevine.class)
    public void widevineClassicRefusalShowsTheCodeOfItsLastError() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MEDIA + "sample.wvm", SETTINGS, 0)).get();
        await(activity, () -> {
            // Advancing 500 on each poll lets the player's timed steps run until the dialog
            // appears.
            VideoDevice.advance(500);
            return ShadowAlertDialog.getLatestAlertDialog() != null;
        });
        // With RefusingWidevine, the last-error constraint supplies the 403 and
        // TYPE_RIGHTS_NOT_INSTALLED supplies type 2001; the message is trimmed before comparing.
        assertEquals("Error code: 403, Type: 2001", dialogMessage(activity).trim());
    }

    /** A Widevine Classic engine whose licence request fails with an HTTP state that has no space after '='. */
    @Implements(DrmManagerClient.class)
    public static class RefusingWidevine {
        @RealObject private DrmManagerClient client;
        private DrmManagerClient.OnErrorListener listener;

        @Implementation
        protected String[] getAvailableDrmEngines() {
            // Reports one engine, where NoDrmEngines reports none.
            return new String[] {"Widevine DRM plug-in"};
        }

        @Implementation
        protected void setOnErrorListener(DrmManagerClient.OnErrorListener errorListener) {
            // Kept so acquireRights can report through it; acquireRights called before any
            // listener is set would throw NullPointerException.
            listener = errorListener;
        }

        @Implementation
        protected ContentValues getConstraints(String path, int action) {
            // The same values are returned for any path and action.
            ContentValues values = new ContentValues();
            values.put("WVLastErrorKey", "HTTP status=403");
            return values;
        }

        @Implementation
        protected int acquireRights(DrmInfoRequest request) {
            // The error reaches the listener synchronously, inside acquireRights, before 0 is
            // returned.
            listener.onError(client, new DrmErrorEvent(0, DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED, "refused"));
            return 0;
        }
    }

    @Test
    public void closingSavesThePositionAndTheNextLongPlayResumesThere() throws Exception {
        // A length of 900 is passed on both starts, which the resume rule treats as a long play.
        ActivityController<PlayerObletraActivity> first = fromBridge(bridgeJson(MP4, SETTINGS, 900));
        await(first.get(), PlayerObletraActivityTest::playing);
        // Advancing 42000 puts the player at 42 s; the position is posted and saved in whole
        // seconds, so 42 is the expected value.
        VideoDevice.advance(42000);
        // The user leaves the player: the position is posted and kept, and on close saved under occplayer.
        first.pause().stop().destroy();
        await(first.get(), () -> Host.admin("playinfo", null).contains("\"PlaybackPosition\":42"));
        SharedPreferences prefs = first.get().getSharedPreferences("occplayer", Context.MODE_PRIVATE);
        assertEquals(42, prefs.getInt(MP4, -1));

        PlayerObletraActivity second = fromBridge(bridgeJson(MP4, SETTINGS, 900)).get();
        await(second, PlayerObletraActivityTest::playing);
        // The second start resumes at 42000, the saved 42 s, and the saved entry is removed once
        // it has been taken.
        assertEquals(42000, feature().getCurrentPosition());
        assertFalse(prefs.contains(MP4));
    }

    @Test
    public void thePostedPositionIsFoundForAContentUrlWithItsOwnQuery() throws Exception {
        // The content URL carries its own query; looking it up by that same URL must still find
        // the posted position.
        String url = MP4 + "?title=bus+tour&part=2";
        VideoDevice.playable(url, 600000);
        ActivityController<PlayerObletraActivity> first = fromBridge(bridgeJson(url, SETTINGS, 0));
        await(first.get(), PlayerObletraActivityTest::playing);
        VideoDevice.advance(42000);
        first.pause().stop().destroy();
        await(first.get(), () -> Host.admin("playinfo", null).contains("\"PlaybackPosition\":42"));

        MobilePlayInfo[] found = {null};
        // The service is asked directly with the same device id and URL, and the callback stores
        // its result in a one-element array that the wait polls.
        new MobilePlayInfoService(null, null).getMobilePlayInfo("http://127.0.0.1:80", "device-1", url, 0, r -> found[0] = r);
        await(first.get(), () -> found[0] != null);
        assertEquals(42, found[0].getPlaybackPosition());
    }

    @Test
    public void resumeRuleTakesARecentSavedPositionOnlyForALongStartFarFromIt() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("occplayer", Context.MODE_PRIVATE);
        long hour = 3600000L;
        // A start of 900 with 300 saved an hour ago takes 300; the same saved 25 hours ago gives
        // 0; a start of 600 gives 0; a saved 600 with a start of 900 gives 0. The entry stays in
        // the preferences exactly when the result is 0.
        int[][] cases = { // start, saved, hours ago, expected position
                {900, 300, 1, 300}, {900, 300, 25, 0}, {600, 200, 1, 0}, {900, 600, 1, 0}};
        for (int[] c : cases) {
            // c[2] * hour is long arithmetic because hour is a long, so 25 hours of milliseconds
            // cannot overflow an int.
            prefs.edit().putInt(MP4, c[1]).putLong(MP4 + ":Time", System.currentTimeMillis() - c[2] * hour).commit();
            VideoParam param = new VideoParam();
            param.setUrl(MP4);
            // Here the settings URL is passed through setName.
            param.setName(SETTINGS);
            param.setStartPosition(c[0]);
            PlayerObletraActivity activity = Robolectric.buildActivity(PlayerObletraActivity.class,
                    PlayerObletraActivity.createObletraPlayerIntent(RuntimeEnvironment.getApplication(), param)).create().get();
            assertEquals(c[3], activity.playbackPosition);
            assertEquals(c[3] == 0, prefs.contains(MP4));
        }
    }

    @Test
    public void pathAndSettingsErrorsEndInTheirMessages() throws Exception {
        // Each case opens a new activity from the bridge and takes the next dialog: a .wvm file
        // with no engine, a clear .mpd, a missing settings file, and settings without a licence
        // URL for a protected .mpd.
        PlayerObletraActivity activity = fromBridge(bridgeJson(MEDIA + "sample.wvm", SETTINGS, 0)).get();
        assertEquals(activity.getString(StringResources.widevineNotSupported), dialogMessage(activity));

        activity = fromBridge(bridgeJson(MEDIA + "clear.mpd", SETTINGS, 0)).get();
        assertEquals(activity.getString(com.Obletra.VideoPlayer.R.string.error_699), dialogMessage(activity));

        activity = fromBridge(bridgeJson(MP4, "http://127.0.0.1:80/settings/missing.json", 0)).get();
        assertEquals("Application Error: Error Code 517.", dialogMessage(activity));

        activity = fromBridge(bridgeJson(MEDIA + "protected.mpd", "http://127.0.0.1:80/settings/no-licence-url.json", 0)).get();
        assertEquals("Application Error: Error Code 612", dialogMessage(activity));
    }

    @Test
    public void adRestoredWithTheSavedStatePlaysAloneThenTheVideo() throws Exception {
        VideoDevice.playable(MP4 + "?ad", 3000);
        VideoParam param = new VideoParam();
        param.setUrl(MP4);
        param.setName(SETTINGS);
        param.setAdUrl(MP4 + "?ad");
        PlayerObletraActivity activity = Robolectric.buildActivity(PlayerObletraActivity.class,
                PlayerObletraActivity.createObletraPlayerIntent(RuntimeEnvironment.getApplication(), param)).setup().recreate().get();
        assertEquals(1, activity.getFragmentManager().getFragments().size());
        await(activity, () -> activity.findViewById(com.luckystar.customer.R.id.ad_player) != null);
        // 3100 is past the ad's 3000, so the ad ends and the feature starts.
        VideoDevice.advance(3100);
        await(activity, PlayerObletraActivityTest::playing);
    }

    @Test
    public void playlistWithPlainFileNamesPlaysItsVideoAndLoadsItsCaptions() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MEDIA + "tracks.xml", SETTINGS, 0)).get();
        await(activity, PlayerObletraActivityTest::playing);
        // Subtitle 1 is chosen directly on the view, without the dialog.
        feature().setSubtitle(1);
        TextView caption = PlayerFragment.sharedInstance.getView().findViewById(IdResources.caption1);
        VideoDevice.advance(1000);
        await(activity, () -> "The bus leaves at eight.".contentEquals(caption.getText()));
    }

    @Test
    public void switchingToAnHttpsVideoTrackPlaysItAndLeavesNoBufferingText() throws Exception {
        // The second video track's https URL must be made playable before the switch.
        VideoDevice.playable("https://media.example/media/sample.mp4", 600000);
        PlayerObletraActivity activity = fromBridge(bridgeJson(MEDIA + "tracks.xml", SETTINGS, 0)).get();
        await(activity, PlayerObletraActivityTest::playing);
        // The remote's audio button opens the video-track dialog; a tap picks the second track.
        View root = PlayerFragment.sharedInstance.getView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        root.findViewById(IdResources.audio_language).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        VideoDevice.advance(3000);
        assertTrue(playing());
        TextView status = root.findViewById(IdResources.statusMessageTextView);
        // After 3000 of playback the buffering status text must be GONE, not merely empty.
        assertEquals(View.GONE, status.getVisibility());
    }

    @Test
    public void draggingTheSeekBarKeepsPlaybackPausedUntilTheThumbIsLetGo() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MP4, SETTINGS, 0)).get();
        await(activity, PlayerObletraActivityTest::playing);
        View root = PlayerFragment.sharedInstance.getView();
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        SeekBar bar = root.findViewById(IdResources.progressBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Start of tracking pauses playback, user progress changes keep it paused, and stop of
        // tracking resumes it.
        drag.onStartTrackingTouch(bar);
        drag.onProgressChanged(bar, 60000, true);
        assertFalse(playing());
        drag.onStopTrackingTouch(bar);
        assertTrue(playing());
    }

    @Test
    public void bumpersNamedInTheContentUriPlayBeforeTheFeature() throws Exception {
        // The activity is built with no intent; a new fragment gets a content URI whose bumperUrl
        // query names the MP4, and play then starts it.
        PlayerObletraActivity activity = Robolectric.buildActivity(PlayerObletraActivity.class).setup().get();
        PlayerFragment fragment = PlayerFragment.newInstance(activity);
        fragment.contentUri = Uri.parse("player://video?title=Feature&bumperUrl=" + MP4);
        fragment.play(MP4, SETTINGS, 0, null);
        await(activity, () -> fragment.getView() != null
                && ((PlayerView) fragment.getView().findViewById(IdResources.BumperPlayerView)).isPlaying());
        // Advancing 600000, the MP4's full length, ends the bumper so the feature's PlayerView
        // starts.
        VideoDevice.advance(600000);
        await(activity, PlayerObletraActivityTest::playing);
    }

    @Test
    public void aDrmErrorAfterAnEarlierReportIsReportedToo() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MP4, SETTINGS, 0)).get();
        await(activity, PlayerObletraActivityTest::playing);
        // Two DrmError reports in a row must each raise a dialog with the same newline-terminated
        // message; the reset in dialogMessage makes the second wait need a fresh dialog.
        for (int i = 0; i < 2; i++) {
            PlayerFragment.sharedInstance.onPlaybackInfo(new DrmError(44, new DrmErrorEvent(0, DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED, "")));
            VideoDevice.advance(2000);
            assertEquals("Error code: 44, Type: 2001\n", dialogMessage(activity));
        }
    }

    @Test
    @Config(shadows = NavigationBar.class)
    public void inPortraitTheMediaControlsClearTheBottomNavigationBar() throws Exception {
        PlayerObletraActivity activity = fromBridge(bridgeJson(MP4, SETTINGS, 0)).get();
        await(activity, PlayerObletraActivityTest::playing);
        // A touch on the feature shows the MediaController in its own window; the loop searches
        // every root view for content whose first child is the controller.
        feature().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View content = WindowManagerGlobal.getInstance().getRootView(name).findViewById(android.R.id.content);
            if (((ViewGroup) content).getChildAt(0) instanceof MediaController) {
                View controls = ((ViewGroup) content).getChildAt(0);
                // Bottom padding above 0 with right padding 0 shows the controls clear a bottom
                // navigation bar rather than a side one.
                assertTrue(controls.getPaddingBottom() > 0);
                assertEquals(0, controls.getPaddingRight());
                return;
            }
        }
        // Reached only when no window holds the controls.
        throw new AssertionError("no media controls shown");
    }

    @Test
    public void afterARecreatingConfigurationChangeTheRetainedPlayerReportsToTheNewActivity() throws Exception {
        ActivityController<PlayerObletraActivity> controller = fromBridge(bridgeJson(MP4, SETTINGS, 0));
        await(controller.get(), PlayerObletraActivityTest::playing);
        PlayerFragment retained = PlayerFragment.sharedInstance;
        // Switching uiMode to night forces a configuration change that recreates the activity
        // while this fragment instance is kept.
        Configuration night = new Configuration(controller.get().getResources().getConfiguration());
        night.uiMode = Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL;
        controller.configurationChange(night);
        VideoDevice.advance(0);
        retained.onError("Error Playing Video", false, null);
        // The error dialog's base context must be the new activity from controller.get(), not the
        // one the change destroyed.
        assertEquals(controller.get(), ((ContextWrapper) ShadowAlertDialog.getLatestAlertDialog().getContext()).getBaseContext());
    }
}
