/*
 * Plays one video on a SurfaceView with a title bar on top and a control bar below, and reports
 * playback events to a PlayerListener. setVideo stores the URL and starts playback at once if the
 * surface exists; otherwise it polls once a second until surfaceCreated sets surfaceReady.
 * startPlayback prepares a MediaPlayer asynchronously, and onPrepared resumes it at playTime.
 * While it plays, a one-second tick updates the seek bar and listener and hides the bars after
 * five ticks. The bars call back through PlaybackController and PlaybackObserver, and destroying
 * the surface releases the player.
 */
package com.jalrivik.linebus.customer.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.Logger;

public class VideoPlayer extends VideoPlayerBase implements PlaybackController, PlaybackObserver {
    private SurfaceView surfaceView;
    private MediaPlayer mediaPlayer;
    private VideoPlayerTopBar topBar;
    private VideoPlayerBtmBar bottomBar;

    /**
     * Position in milliseconds that resumePlayback seeks to; pausePlayback and setPlayTime set it.
     */
    private int playTime = 0;
    private int screenWidth;
    private int screenHeight;

    private String videoUrl;

    private boolean surfaceReady;
    private boolean controlsVisible = true;
    /**
     * Starts true and becomes false after resumePlayback or seekTo; pausePlayback and
     * releasePlayer set it true again.
     */
    private boolean paused = true;
    /**
     * Counts one-second ticks while the bars are shown; at the fifth tick, about five seconds,
     * they hide.
     */
    private int hideCounter = 0;
    private PlayerListener videoListener;

    private Handler progressHandler = new Handler();
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // 刷新进度，并再次执行定时任务，实现定时刷新
            updateProgress();
            // The tick posts itself again each run and stops only when removeCallbacks is called
            // in pausePlayback, releasePlayer or seekTo.
            progressHandler.postDelayed(progressRunnable, 1000);
        }
    };
    private Handler readyHandler = new Handler();
    private Runnable startWhenReadyRunnable = new Runnable() {

        @Override
        public void run() {
            if (surfaceReady) {
                startPlayback();
            } else {
                // Keeps polling every 1000 ms until the surface exists.
                readyHandler.postDelayed(startWhenReadyRunnable, 1000);
            }
        }
    };

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // 屏幕销毁时要停止播放
            surfaceReady = false;
            // surfaceCreated only sets the flag, so after this release playback starts again only
            // through a later setVideo or a pending ready poll.
            releasePlayer();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // 屏幕创建后可以准备播放了
            surfaceReady = true;
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }
    };
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 按一下显示，再按一下隐藏
            if (controlsVisible) {
                hideControls();
            } else {
                showControls();
            }
        }
    };

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_video_player, this, true);

        surfaceView = findViewById(R.id.surface_view);
        topBar = findViewById(R.id.video_player_top_bar);
        bottomBar = findViewById(R.id.video_player_botton_bar);

        // Both bars send their clicks and gestures back to this view.
        topBar.setListener(this);
        bottomBar.setListener(this);

        // The screen size is read once here and used by adjustVideoSize and setFixedSize.
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        surfaceView.getHolder().setKeepScreenOn(true);
        surfaceView.getHolder().setFixedSize(screenWidth, screenHeight);
        surfaceView.setOnClickListener(clickListener);
        surfaceView.getHolder().addCallback(surfaceCallback);
    }

    /**
     * 显示控制条
     */
    private void showControls() {
        controlsVisible = true;
        hideCounter = 0;
        topBar.showContent();
        bottomBar.showContent();
    }

    /**
     * 刷新进度条，更新已经播放时间
     */
    private void updateProgress() {
        // Ticks do nothing while paused or with no player, so the hide countdown also stops then.
        if (null == mediaPlayer || !mediaPlayer.isPlaying())
            return;
        int position = mediaPlayer.getCurrentPosition();

        // 进度条显示当前已经播放的进度
        bottomBar.updateProgress(position);

        // 同时更新位置监听器的进度
        if (null != videoListener)
            videoListener.onProgress(position);

        // 如果控制条没有显示，则立即终止隐藏循环
        if (!controlsVisible)
            return;

        // 记录定时隐藏控制条的时间，如果时间到，则隐藏控制条
        if (++hideCounter >= 5)
            hideControls();
    }

    /**
     * 隐藏控制条
     */
    private void hideControls() {
        controlsVisible = false;
        hideCounter = 0;
        topBar.hideContent();
        bottomBar.hideContent();
    }

    private void startPlayback() {
        // Only one player exists at a time; while one exists, a new videoUrl takes effect only
        // after releasePlayer.
        if (mediaPlayer != null) {
            return;
        }
        // 启动视频播放前，先将播放按钮禁止，并显示暂停状态
        bottomBar.disablePlayButton();
        bottomBar.setPlayStatus(false);

        //创建MediaPlayer对象，指定显示的Surface
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceView.getHolder());
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(videoUrl);
            // prepareAsync returns at once; the outcome arrives through the prepared or error
            // listeners set below.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // resumePlayback starts the player and seeks to playTime, so a value given to
                    // setPlayTime before preparation finishes is where playback begins.
                    if (!mp.isPlaying()) {
                        resumePlayback();
                    }
                    bottomBar.setDuration(mp.getDuration());
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (null != videoListener) {
                        videoListener.onError();
                    }
                    // Returning false tells MediaPlayer the error was not handled here.
                    return false;
                }
            });
            mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    adjustVideoSize(mp, width, height);
                }
            });
        } catch (Exception e) {
            Logger.logException(e.getMessage(), e);
            // Releasing and clearing the field lets a later startPlayback create a new player.
            mediaPlayer.release();
            mediaPlayer = null;
            if (null != videoListener) {
                videoListener.onError();
            }
        }
    }

    /**
     * 根据屏幕比例调整视频播放的大小
     *
     * @param mp     媒体播放器
     * @param width  调整后的视频宽度
     * @param height 调整后的视频高度
     */
    private void adjustVideoSize(MediaPlayer mp, int width, int height) {
        // 视频尺寸变化时，都会触发本方法。调整当前的尺寸，更新播放器的大小
        if (mp == null) {
            return;
        }
        // 视频尺寸未知时不调整
        if (width <= 0 || height <= 0) {
            return;
        }
        // 保持视频的播放比例不变
        ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
        // Video wider than the screen fills the screen width, other video fills the height,
        // keeping the aspect ratio. For example, a 1280x720 video on a 1080x1920 screen gives 1080
        // x 1080*720/1280 = 1080 x 607.
        if (width * screenHeight > screenWidth * height) {
            lp.width = screenWidth;
            lp.height = lp.width * height / width;
        } else {
            // Example for the other branch: a 720x1280 video on a 1080x1920 screen gives 720*1920
            // = 1080*1280, which is not greater, so the height is 1920 and the width is
            // 1920*720/1280 = 1080.
            lp.height = screenHeight;
            lp.width = lp.height * width / height;
        }
        // 重新设置播放器的显示大小
        surfaceView.setLayoutParams(lp);
    }

    /**
     * 释放播放器资源
     */
    public void releasePlayer() {
        // 结束播放时，也需要停止进度的刷新循环
        if (null == mediaPlayer) {
            return;
        }
        paused = true;
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        // Removing the tick stops updateProgress from running on a cleared player field.
        progressHandler.removeCallbacks(progressRunnable);
        // 播放按钮改成暂停状态
        bottomBar.setPlayStatus(false);
        // 结束播放时，也需要通知监听器停止播放
        if (null != videoListener)
            videoListener.onStopped();
    }

    @Override
    public void seekTo(int position) {
        if (null == mediaPlayer) {
            return;
        }
        // 恢复播放时，进度条按钮显示为暂停状态
        if (!mediaPlayer.isPlaying()) {
            // Seeking while paused also restarts playback and switches the button to its pause
            // icon.
            mediaPlayer.start();
            bottomBar.setPlayStatus(true);
        }
        mediaPlayer.seekTo(position);
        paused = false;
        // 刷新进度条，开始刷新进度循环
        updateProgress();
        // Removing before posting keeps exactly one pending tick, starting a fresh one-second
        // interval.
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, 1000);
    }

    @Override
    public void onUpdate() {
        // 点击返回按钮时，通知监听器
        if (null != videoListener) {
            // Called from the top bar when its back button or title is clicked.
            videoListener.onBack();
        }
    }

    @Override
    public void resetHideTimer() {
        // 用户操作控制条时，保持控制条显示并重新计时
        controlsVisible = true;
        // Called from bottom-bar gestures so that the five-tick hide countdown starts again.
        hideCounter = 0;
    }

    @Override
    public void togglePlayback() {
        if (null == mediaPlayer) {
            return;
        }
        // 正在播放时，点击会暂停播放。暂停时，需要点击会切换到播放状态
        if (mediaPlayer.isPlaying()) {
            pausePlayback();
        } else {
            resumePlayback();
        }
    }

    @Override
    public int getCurrentTime() {
        // Returns 0 while no player exists; values are in milliseconds.
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public int getPlayerDuration() {
        // Reads the same value as getDuration; the bottom bar uses this one to map seek-bar
        // positions.
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public void setPlayTime(int time) {
        // The value is used by the next resumePlayback, including the first one after preparation.
        this.playTime = time;
    }

    /**
     * 设置媒体播放器的状态监听器对象
     *
     * @param listener 媒体播放器状态监听器
     */
    public void setVideoListener(PlayerListener listener) {
        this.videoListener = listener;
    }

    /**
     * 返回媒体播放器的状态，是否暂停了播放
     *
     * @return 是否暂停了播放
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 暂停当前播放的媒体视频，如果播放过程中点击暂停按钮，则会调用此方法
     */
    public void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            paused = true;
            // The position is saved before pausing; for example, pausing at 42000 ms stores 42000,
            // and the next resume seeks there.
            playTime = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            // 暂定播放时，移除循环刷新进度条
            progressHandler.removeCallbacks(progressRunnable);
            // 暂停时，进度条的按钮显示为播放状态
            bottomBar.setPlayStatus(false);
            // 暂停位置监听器上在播放的进度，并通知位置监听器
            if (null != videoListener)
                videoListener.onPaused(playTime);
        }
    }

    /**
     * 从上次停留的位置继续播放媒体视频，
     * 如果尚未在播放，则启动播放
     */
    public void resumePlayback() {
        if (mediaPlayer == null) {
            return;
        }
        if (!mediaPlayer.isPlaying()) {
            paused = false;
            mediaPlayer.start();
            // The seek comes after start, so playback resumes from the saved playTime.
            mediaPlayer.seekTo(playTime);
            // 重启播放时，要恢复进度条的刷新，并更新显示进度条的按钮显示状态为可点状态
            updateProgress();
            // The progress loop restarts; the button is enabled here for the first time after
            // preparation.
            progressHandler.postDelayed(progressRunnable, 1000);
            bottomBar.enablePlayButton();
            bottomBar.setPlayStatus(true);
            // 重启播放时，需要通知位置监听器媒体播放器播放的进度
            if (null != videoListener)
                videoListener.onResumed(playTime);
        }
    }

    /**
     * 设置媒体视频要播放的视频，
     * 如果显示界面尚未就绪，则每秒重试一次
     *
     * @param videoUrl 媒体视频的URL地址
     * @param title    视频抬头的名字
     */
    public void setVideo(String videoUrl, String title) {
        this.videoUrl = videoUrl;
        topBar.setTitle(title);
        if (surfaceReady) {
            startPlayback();
        } else {
            // Removing first keeps a single pending poll when setVideo is called again before the
            // surface is ready.
            readyHandler.removeCallbacks(startWhenReadyRunnable);
            readyHandler.postDelayed(startWhenReadyRunnable, 1000);
        }
    }
}
