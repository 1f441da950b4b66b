/*
 * Plays an advertisement in a VideoPlayer2, using the adUrl and title of a VideoParam passed in
 * through newInstance. h0 reads that VideoParam back under the same key, and l0 inflates the
 * layout, binds the player and loads it. The fragment is the player's own listener. x0 saves the
 * current time and pauses, and B0 later restores that time and reloads if the player is paused.
 * When playback stops, the registered OnCompleteListener is told, if there is one.
 */
package com.jalrivik.linebus.customer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.model.VideoParam;
import com.jalrivik.linebus.customer.player.VideoPlayer2;
import com.jalrivik.linebus.customer.player.VideoPlayerBase;

public class AdVideoFragment extends BaseVideoFragment implements VideoPlayerBase.PlayerListener {
    private VideoPlayer2 adPlayer;
    private VideoParam videoParam;
    /**
     * Position that x0 takes from getCurrentTime and that B0 hands back to the player.
     */
    private int playTime;

    public interface OnCompleteListener {
        void onComplete();
    }

    private OnCompleteListener completeListener;

    public static AdVideoFragment newInstance(VideoParam videoParam) {
        Bundle bundle = new Bundle();
        // The key must match the one h0 reads. VideoFragment uses the same string.
        bundle.putParcelable("io.ubt.drmplayer.fragment.VideoFragment.videoParam", videoParam);
        AdVideoFragment fragment = new AdVideoFragment();
        fragment.j1(bundle);
        return fragment;
    }

    @Override
    public void B0() {
        super.B0();
        if (adPlayer.isPaused()) {
            adPlayer.setPlayTime(playTime);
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

    }

    @Override
    public void onStopped() {
        // Setting a listener is optional; with none set, the end of the ad triggers nothing here.
        if (completeListener != null) completeListener.onComplete();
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
        View view = inflater.inflate(R.layout.fragment_ad_video_player, container, false);
        adPlayer = view.findViewById(R.id.ad_player);
        loadVideo();
        return view;
    }

    /**
     * Needs videoParam from h0 and adPlayer from l0; calling it before both have run throws
     * NullPointerException.
     */
    public void loadVideo() {
        adPlayer.load(videoParam.getAdUrl(), videoParam.getTitle());
        adPlayer.setVideoListener(this);
    }

    public void setCompleteListener(OnCompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void x0() {
        // The time is read before pausing, so B0 can restart from the same point.
        playTime = adPlayer.getCurrentTime();
        adPlayer.pause();
        super.x0();
    }
}
