/*
 * Video view that plays a URL through MediaPlayer on a SurfaceView, with a PlayerControls bar for
 * back and mute. load stores the URL and then resumes a paused player, builds one at once if the
 * surface exists, or polls each second through startRunnable until surfaceCreated sets
 * surfaceReady. When prepareAsync finishes, onPrepared calls resume, which starts playback and a
 * once-per-second tick that reports the position to the PlayerListener and the remaining seconds
 * to the bar. stop, reached from completion, errors, surface destruction or the caller, releases
 * the player and restores the saved music volume.
 */
package com.jalrivik.linebus.customer.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.login.Logger;

public class VideoPlayer2 extends VideoPlayerBase implements PlayerControls.ControlsListener {

    private SurfaceView surfaceView;
    private PlayerControls controls;
    private MediaPlayer mediaPlayer;
    /**
     * Optional; every use checks for null, so the player also runs without a listener.
     */
    private PlayerListener listener;
    private int savedVolume;
    /**
     * Position in ms that resume() seeks to; written by pause() and setPlayTime(), and 0 until
     * then.
     */
    private int savedPosition;
    private String videoUrl;
    /**
     * True between surfaceCreated and surfaceDestroyed; initPlayer is only reached while it is
     * set.
     */
    private boolean surfaceReady;
    /**
     * Set by pause() and stop() and cleared by resume(); load() resumes only when this is set and
     * a player still exists.
     */
    private boolean paused;
    private Handler handler;
    private Runnable progressRunnable;
    private Handler delayHandler;
    private Runnable startRunnable;
    // Bounds the surface is scaled into
    private int viewWidth;
    private int viewHeight;

    public VideoPlayer2(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_video_player2, this, true);
        surfaceView = findViewById(R.id.surface_view);
        controls = findViewById(R.id.controls);
        controls.setListener(this);
        // stop() restores this volume, so it starts as the music volume the user has.
        savedVolume = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);

        // The no-argument Handler binds to the constructing thread's looper, so the progress tick
        // runs on that thread.
        handler = new Handler();
        // Re-posts itself every 1000 ms until pause() or stop() removes it.
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                updateProgress();
                handler.postDelayed(progressRunnable, 1000);
            }
        };
        delayHandler = new Handler();
        // Polls once per second until surfaceCreated has set surfaceReady.
        startRunnable = new Runnable() {
            @Override
            public void run() {
                if (surfaceReady) {
                    initPlayer();
                } else {
                    delayHandler.postDelayed(startRunnable, 1000);
                }
            }
        };

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Only sets the flag; a pending startRunnable sees it on its next one-second tick
                // and calls initPlayer.
                surfaceReady = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            // Destroying the surface releases the player, as in VideoPlayer.
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                stop();
            }
        });
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // resizeVideo scales into these bounds; they stay 0 until the first layout pass.
        viewWidth = w;
        viewHeight = h;
    }

    /**
     * Does nothing while a player exists, so repeated calls from load and the start poll build at
     * most one; videoUrl must be set first.
     */
    private void initPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The surface exists at this point, because initPlayer runs only once surfaceReady is
            // set.
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(videoUrl);
                // Preparation runs asynchronously; the onPrepared listener below starts playback
                // once it finishes.
                mediaPlayer.prepareAsync();

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        stop();
                    }
                });

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (!mp.isPlaying()) {
                            // Starting through resume() also seeks to savedPosition and starts the
                            // progress tick.
                            resume();
                        }
                    }
                });

                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (listener != null) {
                            listener.onError();
                        }

                        // Returning false marks the error as unhandled, so MediaPlayer then calls
                        // the completion listener, which runs stop().
                        return false;
                    }
                });

                mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        resizeVideo(mp, width, height);
                    }
                });
            } catch (Exception e) {
                // The player is released, so a later initPlayer call builds a fresh one.
                Logger.logException(e.getMessage(), e);
                mediaPlayer.release();
                mediaPlayer = null;

                if (listener != null) {
                    listener.onError();
                }
            }
        }
    }

    /**
     * Fits the surface inside viewWidth by viewHeight while keeping the video's aspect ratio, by
     * rewriting its layout params.
     */
    private void resizeVideo(MediaPlayer mp, int width, int height) {
        // A size of 0 means no video or not yet known
        if (mp != null && width > 0 && height > 0) {
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            int newHeight;

            // Video wider than the bounds fits the width and scales the height. For example,
            // 1920x1080 into viewWidth 1000 gives 1000*1080/1920 = 562, truncated by integer division.
            if (width * viewHeight > viewWidth * height) {
                lp.width = viewWidth;
                newHeight = viewWidth * height / width;
            } else {
                // Other video fits the height. For example, 720x1280 with viewHeight 800
                // gives a width of 720*800/1280 = 450.
                newHeight = viewHeight;
                lp.width = width * newHeight / height;
            }

            lp.height = newHeight;
            // Setting the params again makes the surface lay out at the new size.
            surfaceView.setLayoutParams(lp);
        }
    }

    /**
     * Runs only while playing. The position goes to the listener in ms and the bar shows whole
     * seconds left; duration 90000 and position 61500 give (90000 - 61500) / 1000 = 28.
     */
    private void updateProgress() {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            int time = mediaPlayer.getCurrentPosition();

            if (listener != null) {
                listener.onProgress(time);
            }

            controls.setTimeLast((getDuration() - time) / 1000);
        }
    }

    @Override
    public void onBack() {
        if (listener != null) {
            listener.onBack();
        }
    }

    @Override
    public void onMuteChanged(boolean muted) {
        AudioManager manager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume;

        if (muted) {
            savedVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
            volume = 0;
        } else {
            volume = savedVolume;
        }

        manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    @Override
    public int getCurrentTime() {
        // Times are in ms; without a player both getters return 0.
        return (mediaPlayer == null) ? 0 : mediaPlayer.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return (mediaPlayer == null) ? 0 : mediaPlayer.getDuration();
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Only a playing player is paused. The position is saved so resume() can seek back, and the
     * progress tick is stopped.
     */
    public void pause() {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            paused = true;
            savedPosition = mediaPlayer.getCurrentPosition();
            mediaPlayer.pause();
            handler.removeCallbacks(progressRunnable);

            if (listener != null) {
                listener.onPaused(savedPosition);
            }
        }
    }

    public void resume() {
        if ((mediaPlayer != null) && !mediaPlayer.isPlaying()) {
            paused = false;
            mediaPlayer.start();
            // savedPosition survives stop(), so a player that load() rebuilds also jumps to the
            // last paused or set position.
            mediaPlayer.seekTo(savedPosition);

            // One update right away gives the listener and bar a value without waiting a second
            // for the first tick.
            updateProgress();
            handler.postDelayed(progressRunnable, 1000);

            if (listener != null) {
                listener.onResumed(savedPosition);
            }
        }
    }

    public void load(String url, String title) {
        videoUrl = url;

        // A player that pause() left is resumed. Before the view is prepared, the start is retried
        // after 1 s. The URL is stored first so the delayed start can use it.
        if (paused && mediaPlayer != null) {
            resume();
        } else if (surfaceReady) {
            initPlayer();
        } else {
            // Removing before posting keeps at most one start poll pending when load is called
            // repeatedly.
            delayHandler.removeCallbacks(startRunnable);
            delayHandler.postDelayed(startRunnable, 1000);
        }
    }

    public void stop() {
        if (mediaPlayer == null) {
            return;
        }

        // paused stays true after release, but with mediaPlayer null load() builds a new player
        // instead of resuming.
        paused = true;
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        // The tick is cancelled and the saved music volume is put back, which also ends a mute
        // made through the bar.
        handler.removeCallbacks(progressRunnable);

        ((AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);

        if (listener != null) {
            listener.onStopped();
        }
    }

    @Override
    public void setPlayTime(int position) {
        // Only stores the position; it takes effect at the next resume().
        savedPosition = position;
    }

    public void setVideoListener(PlayerListener playerListener) {
        listener = playerListener;
    }
}
