/*
 * Plays the main video of a VideoParam in a VideoPlayer, resuming from a stored playTime.
 * newInstance stores the parameter and sets the start time to 0, h0 reads the parameter back, and
 * l0 inflates the layout, binds the player and loads the url, title and time. Progress callbacks
 * keep playTime current, x0 pauses playback, and B0 reloads at playTime if the player is paused.
 * onStopped calls finish on what p() returns.
 */
package com.jalrivik.linebus.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.model.VideoParam;
import com.jalrivik.linebus.customer.player.VideoPlayer;
import com.jalrivik.linebus.customer.player.VideoPlayerBase;

public class VideoFragment extends BaseVideoFragment implements VideoPlayerBase.PlayerListener {
    private VideoPlayer player;
    private VideoParam videoParam;
    private int playTime;

    public static VideoFragment newInstance(VideoParam videoParam) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("io.ubt.drmplayer.fragment.VideoFragment.videoParam", videoParam);
        VideoFragment fragment = new VideoFragment();
        fragment.j1(bundle);
        // Starts at zero. A caller can still call setPlayTime before the view is created, and the
        // first load from l0 will then use that value.
        fragment.setPlayTime(0);
        return fragment;
    }

    @Override
    public void B0() {
        super.B0();
        if (player.isPaused()) {
            player.setPlayTime(playTime);
            loadVideo();
        }
    }

    @Override
    public void onError() {

    }

    @Override
    public void onBack() {
        p().finish();
    }

    @Override
    public void onPaused(int time) {

    }

    @Override
    public void onProgress(int time) {
        // Updated on every progress report, so B0 and getPlayTime see the latest position.
        playTime = time;
    }

    @Override
    public void onStopped() {
        p().finish();
    }

    @Override
    public void h0(Bundle savedInstanceState) {
        super.h0(savedInstanceState);
        videoParam = u().getParcelable("io.ubt.drmplayer.fragment.VideoFragment.videoParam");
    }

    @Override
    public void onResumed(int time) {
    }

    @Override
    public View l0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_player, container, false);
        player = view.findViewById(R.id.player);
        loadVideo();
        return view;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void loadVideo() {
        player.setVideo(videoParam.getUrl(), videoParam.getTitle());
        player.setVideoListener(this);
        // The stored playTime is passed on every load: the first one from l0 and each reload from
        // B0.
        player.setPlayTime(playTime);
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    @Override
    public void x0() {
        // Unlike in the ad fragment, no time is read here, because playTime already holds the last
        // progress value.
        player.pausePlayback();
        super.x0();
    }
}
