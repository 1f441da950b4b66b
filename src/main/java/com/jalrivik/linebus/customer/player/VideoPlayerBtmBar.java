/*
 * Bottom control bar with a play/pause button, a seek bar and elapsed and total time labels. User
 * actions go to a PlaybackController set by setListener, which must be set before any touch
 * because the handlers use it directly. Button taps toggle playback, and releasing the seek bar
 * seeks to the matching millisecond. Touches on the seek bar also pass through a GestureDetector
 * whose scroll and tap callbacks reset the hide timer. The player pushes state in through
 * setDuration, updateProgress, setPlayStatus and the enable calls.
 */
package com.jalrivik.linebus.customer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luckystar.customer.R;

import java.util.Locale;

public class VideoPlayerBtmBar extends LinearLayout implements GestureDetector.OnGestureListener {
    private TextView playTimeText;
    private TextView videoTimeText;
    private ImageButton playButton;
    private SeekBar seekBar;
    private PlaybackController listener;
    private int duration;
    /**
     * Used only to watch seek-bar touches for scrolls and taps.
     */
    private GestureDetector gestureDetector = new GestureDetector(this);

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            final int videoLength = listener.getPlayerDuration();
            // Maps the bar position to milliseconds: with max 100, progress 25 and a 200000 ms
            // video, it seeks to 50000.
            final int playTime = seekBar.getProgress() * videoLength / seekBar.getMax();
            listener.seekTo(playTime);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }
    };

    public VideoPlayerBtmBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_player_btm_bar, this, true);
        playButton = findViewById(R.id.play_btn);
        // Stays disabled until the player enables it once preparation finishes.
        playButton.setEnabled(false);
        playTimeText = findViewById(R.id.play_time_tx);
        videoTimeText = findViewById(R.id.video_time_tx);
        seekBar = findViewById(R.id.seekbar);
        seekBar.setProgress(0);
        playButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.togglePlayback();
            }
        });
        seekBar.setOnSeekBarChangeListener(seekListener);
        seekBar.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch to the seek bar, so dragging still works.
                return false;
            }
        });
    }

    /**
     * 禁止开始按钮
     */
    public void disablePlayButton() {
        playButton.setEnabled(false);
    }

    /**
     * 启用开始按钮
     */
    public void enablePlayButton() {
        playButton.setEnabled(true);
    }

    /**
     * 隐藏播放内容区域信息
     */
    public void hideContent() {
        // INVISIBLE keeps the content's space, so the layout does not shift when the bar hides.
        findViewById(R.id.content).setVisibility(View.INVISIBLE);
    }

    /**
     * 显示播放内容区域信息
     */
    public void showContent() {
        findViewById(R.id.content).setVisibility(View.VISIBLE);
    }

    /**
     * 刷新进度条上播放的进度
     *
     * @param position 当前播放的进度
     */
    public void updateProgress(int position) {
        // With no duration set yet, nothing changes, which also avoids dividing by zero.
        if (duration <= 0) {
            return;
        }
        final int total = seekBar.getMax();
        // With max 100, position 90500 and duration 181000, progress is 50 and the label reads
        // "01:30".
        seekBar.setProgress(total * position / duration);
        final int seconds = position / 1000 % 60;
        final int minutes = position / 60000;
        String newTimeText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        playTimeText.setText(newTimeText);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // 拖动控制条时，保持控制条显示
        listener.resetHideTimer();
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A tap also counts as activity; returning false leaves the event unconsumed.
        listener.resetHideTimer();
        return false;
    }

    /**
     * 设置视频的总片长并显示在进度条的后面
     *
     * @param duration 视频片的总时间
     */
    public void setDuration(int duration) {
        this.duration = duration;
        final int seconds = duration / 1000 % 60;
        final int minutes = duration / 60000;
        // Minutes are not wrapped into hours: 3725000 ms shows as "62:05".
        String newTimeText = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
        videoTimeText.setText(newTimeText);
    }

    /**
     * 设置视频底部控制条的监听器对象
     *
     * @param listener 控制条的监听器对象
     */
    public void setListener(PlaybackController listener) {
        this.listener = listener;
    }

    /**
     * 根据当前播放的状态设置进度按钮显示状态，
     * 如果是播放状态，显示为暂停按钮；反之，则显示为播放按钮
     *
     * @param started 当前是否处于播放状态
     */
    public void setPlayStatus(boolean started) {
        // While playing, the button shows the pause icon, because a tap would then pause.
        playButton.setImageResource(started ? R.drawable.video_pause_btn : R.drawable.video_play_btn);
    }
}
