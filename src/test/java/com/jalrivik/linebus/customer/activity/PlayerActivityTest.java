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

/** The plain player: PlayerActivity with the pre-roll ad (AdVideoFragment/VideoPlayer2) and the video (VideoFragment). */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String AD = MEDIA + "sample.mp4?ad";
    private static final String VIDEO = MEDIA + "sample.mp4";

    /** The ad plays to its end, and the video takes its place. */
    private static void playAdToItsEnd(PlayerActivity activity) throws Exception {
        VideoPlayer2 ad = activity.findViewById(R.id.ad_player);
        await(activity, () -> {
            VideoDevice.advance(100);
            return ad.getDuration() == 3000 && !ad.isPaused();
        });
        VideoDevice.advance(3000);
        await(activity, () -> activity.findViewById(R.id.player) != null);
    }

    @Test
    public void preRollAdPlaysThenHandsOverToTheVideoWhichResumesAndSavesItsPosition() throws Exception {
        VideoDevice.playable(AD, 3000);
        VideoDevice.playable(VIDEO, 600000);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("occplayer", Context.MODE_PRIVATE);
        prefs.edit().putInt(VIDEO, 120000).putLong(VIDEO + ":Time", System.currentTimeMillis() - 3600000L).commit();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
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
        assertTrue(resumedAt >= 120000 && resumedAt < 122000);

        VideoDevice.advance(5000);
        controller.pause().stop().destroy();
        assertTrue(prefs.getInt(VIDEO, 0) >= resumedAt + 4000);
    }

    @Test
    public void launchWithoutAVideoOpensAndCloses() {
        Robolectric.buildActivity(PlayerActivity.class, new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class)
                .putExtra("title", "Sample")).setup().pause().stop().destroy();
    }

    @Test
    public void adRestoredWithTheSavedStateStillHandsOverToTheVideo() throws Exception {
        VideoDevice.playable(AD, 3000);
        VideoDevice.playable(VIDEO, 600000);
        VideoParam param = new VideoParam();
        param.setUrl(VIDEO);
        param.setAdUrl(AD);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class,
                PlayerActivity.createPlayerIntent(RuntimeEnvironment.getApplication(), param)).setup().recreate().get();
        playAdToItsEnd(activity);
    }
}
