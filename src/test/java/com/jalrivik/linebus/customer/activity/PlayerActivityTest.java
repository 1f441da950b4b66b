/*
 * Exercises PlayerActivity under Robolectric, with VideoDevice.playable registering URLs and their
 * durations and VideoDevice.advance called to move playback on. Each activity is built from
 * createPlayerIntent with a VideoParam; when an ad URL is set, the VideoPlayer2 in ad_player plays
 * first and, once it ends, is removed and the VideoPlayer with id player appears. The occplayer
 * shared preferences hold a saved position per URL plus a ":Time" entry, which the resume test
 * seeds and later reads back. The music stream volume is what the mute button and the end of the
 * ad are checked against.
 */
package com.jalrivik.linebus.customer.activity;

import static com.jalrivik.linebus.customer.activity.VideoDevice.MEDIA;
import static com.jalrivik.linebus.customer.activity.VideoDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.jalrivik.linebus.customer.model.VideoParam;
import com.jalrivik.linebus.customer.player.VideoPlayer;
import com.jalrivik.linebus.customer.player.VideoPlayer2;
import com.luckystar.customer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The plain player: PlayerActivity with the pre-roll ad (AdVideoFragment/VideoPlayer2) and the video (VideoFragment). */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    /**
     * Differs from VIDEO only by the "?ad" query, so ad and video are registered, and their
     * positions kept, under separate keys.
     */
    private static final String AD = MEDIA + "sample.mp4?ad";
    private static final String VIDEO = MEDIA + "sample.mp4";

    /** Runs the device until the 3 s ad plays, and returns its player. */
    private static VideoPlayer2 adPlaying(PlayerActivity activity) throws Exception {
        // Each poll advances 100 and checks for the ad's 3000 duration and an unpaused state, so
        // this returns only once the ad has really started.
        VideoPlayer2 ad = activity.findViewById(R.id.ad_player);
        await(activity, () -> {
            VideoDevice.advance(100);
            return ad.getDuration() == 3000 && !ad.isPaused();
        });
        return ad;
    }

    /** The ad plays to its end, and the video takes its place. */
    private static void playAdToItsEnd(PlayerActivity activity) throws Exception {
        adPlaying(activity);
        // Advancing by 3000, the ad's whole duration, runs it to its end; the wait then holds
        // until the video view exists.
        VideoDevice.advance(3000);
        await(activity, () -> activity.findViewById(R.id.player) != null);
    }

    @Test
    public void preRollAdPlaysThenHandsOverToTheVideoWhichResumesAndSavesItsPosition() throws Exception {
        VideoDevice.playable(AD, 3000);
        VideoDevice.playable(VIDEO, 600000);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("occplayer", Context.MODE_PRIVATE);
        // Seeds a saved position of 120000 for the video, stamped one hour (3600000 ms) ago under
        // VIDEO + ":Time".
        prefs.edit().putInt(VIDEO, 120000).putLong(VIDEO + ":Time", System.currentTimeMillis() - 3600000L).commit();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Volume 9 is the user's level, which must be back in place after the ad.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        VideoParam param = new VideoParam();
        param.setUrl(VIDEO);
        param.setAdUrl(AD);
        param.setTitle("Sample");
        param.setStartPosition(900);
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.createPlayerIntent(RuntimeEnvironment.getApplication(), param)).setup();
        PlayerActivity activity = controller.get();

        playAdToItsEnd(activity);
        assertNull(activity.findViewById(R.id.ad_player));
        // the ad played to its end un-muted: the music volume is the user's again
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        VideoPlayer video = activity.findViewById(R.id.player);
        await(activity, () -> {
            VideoDevice.advance(100);
            return video.getDuration() == 600000 && !video.isPaused();
        });
        // saved 120 s, asked for 900 s: the saved position is taken once
        assertFalse(prefs.contains(VIDEO));
        int resumedAt = video.getCurrentTime();
        // Up to 2000 past 120000 is allowed because the wait above advanced in 100 steps after
        // playback began.
        assertTrue(resumedAt >= 120000 && resumedAt < 122000);

        VideoDevice.advance(5000);
        // Closing saves the position again; after advancing 5000 it must be at least 4000 past
        // where playback resumed, leaving 1000 of slack.
        controller.pause().stop().destroy();
        assertTrue(prefs.getInt(VIDEO, 0) >= resumedAt + 4000);
    }

    @Test
    public void launchWithoutAVideoOpensAndCloses() {
        // An intent with only a title and no VideoParam must get through the whole lifecycle
        // without throwing; nothing else is asserted.
        Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("title", "Sample")).setup().pause().stop().destroy();
    }

    @Test
    public void adRestoredWithTheSavedStateStillHandsOverToTheVideo() throws Exception {
        VideoDevice.playable(AD, 3000);
        VideoDevice.playable(VIDEO, 600000);
        // recreate rebuilds the activity from its saved state while the ad is current; the rebuilt
        // one must still play the ad and then switch to the video.
        playAdToItsEnd(start(AD).recreate().get());
    }

    @Test
    public void adMuteButtonSilencesTheMusicAndGivesItBack() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        View mute = start(AD).get().findViewById(R.id.mute_btn);
        mute.performClick();
        // The first press sets the music stream to 0, and the second brings back the earlier 9.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        mute.performClick();
        assertEquals(9, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void adPausedAndResumedWithTheScreenPlaysOn() throws Exception {
        VideoDevice.playable(AD, 3000);
        ActivityController<PlayerActivity> controller = start(AD);
        VideoPlayer2 ad = adPlaying(controller.get());
        // A pause and resume of the screen must leave the ad playing.
        controller.pause().resume();
        assertFalse(ad.isPaused());
    }

    @Test
    public void squareVideosFitTheWidthOfATallScreen() throws Exception {
        VideoDevice.playable(AD, 3000);
        VideoDevice.playable(VIDEO, 600000);
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created is recorded in order, so index 0 is the ad's and index 1 the
        // video's.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
        PlayerActivity activity = start(AD).get();
        View ad = activity.findViewById(R.id.ad_player);
        await(activity, () -> {
            VideoDevice.advance(100);
            return !players.isEmpty();
        });
        // A 1000×1000 size makes the video square, so the ad's surface must take the ad view's
        // width for both sides.
        videoSize(players.get(0), 1000, 1000);
        ViewGroup.LayoutParams lp = ad.findViewById(R.id.surface_view).getLayoutParams();
        assertEquals(ad.getWidth(), lp.width);
        assertEquals(lp.width, lp.height);

        VideoDevice.advance(3000);
        await(activity, () -> {
            VideoDevice.advance(100);
            return players.size() == 2;
        });
        videoSize(players.get(1), 1000, 1000);
        lp = activity.findViewById(R.id.player).findViewById(R.id.surface_view).getLayoutParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // For the main video, both sides must equal the display width in pixels.
        assertEquals(screenWidth, lp.width);
        assertEquals(screenWidth, lp.height);
    }

    @Test
    public void seekingWhilePlayingKeepsTheControlsUpForFiveTicks() throws Exception {
        VideoDevice.playable(VIDEO, 600000);
        PlayerActivity activity = start(null).get();
        VideoPlayer video = activity.findViewById(R.id.player);
        await(activity, () -> {
            VideoDevice.advance(100);
            return video.getDuration() == 600000 && !video.isPaused();
        });
        // the user touches the seek bar and lets it go
        video.resetHideTimer();
        video.seekTo(60000);
        // 2500 after the seek, the top bar's content must still be visible, so the seek must not
        // let the hide timer run out.
        VideoDevice.advance(2500);
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_player_top_bar).findViewById(R.id.content).getVisibility());
    }

    /**
     * Builds and sets up PlayerActivity for VIDEO with the given ad URL; the seek test passes null
     * and finds the video view with no ad step.
     */
    private static ActivityController<PlayerActivity> start(String adUrl) {
        VideoParam param = new VideoParam();
        param.setUrl(VIDEO);
        param.setAdUrl(adUrl);
        return Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.createPlayerIntent(RuntimeEnvironment.getApplication(), param)).setup();
    }

    /** The decoder tells the player the video's size, as MediaPlayer does once it knows it. */
    private static void videoSize(MediaPlayer mp, int width, int height) {
        ((MediaPlayer.OnVideoSizeChangedListener) ReflectionHelpers.getField(mp, "mOnVideoSizeChangedListener"))
                .onVideoSizeChanged(mp, width, height);
    }
}
