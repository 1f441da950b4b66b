/*
 * Shows a remote-control overlay over the player and turns key events into playback changes. Key
 * events from the layout and its buttons all reach dispatchKeyEvent, which shows the controls and
 * maps media keys to play, pause, fast-forward and rewind. playSpeed drives trick play: at any
 * value other than 1, ProgressUpdater seeks the player forward or back every 100 ms while the
 * controls are visible. progressHandler carries that updater loop and hideHandler the pending
 * auto-hide; both are cleared on detach. Buttons with nothing to offer are collapsed to zero
 * width.
 */
package com.Obletra.VideoPlayer.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Obletra.VideoPlayer.DeviceUtils;
import com.Obletra.VideoPlayer.IdResources;
import com.Obletra.VideoPlayer.Logger;
import com.Obletra.VideoPlayer.MediaPlayerWrapper;
import com.Obletra.VideoPlayer.PlayerFragment;
import com.Obletra.VideoPlayer.StringResources;

import java.util.concurrent.TimeUnit;

public class RemoteControlsView extends FrameLayout {
    private final Context context;
    private final ViewGroup rootView;
    private final RelativeLayout controlsLayout;
    private final SeekBar progressBar;
    private final ImageButton closedCaptionButton;
    private final ImageButton audioLanguageButton;
    private final ImageButton volumeButton;
    private final MediaPlayerWrapper player;
    /**
     * 1 is normal playback; fastForward cycles 2 to 4 and skipPrevious cycles -2 to -4.
     */
    private int playSpeed = 1;
    private boolean playing = true;
    private boolean tvMode;
    /**
     * True during a touch drag on the seek bar, so progress changes only seek and do not restart
     * playback.
     */
    private boolean dragging;
    private Handler progressHandler = new Handler();
    private Handler hideHandler = new Handler();
    private Runnable progressUpdater;

    /**
     * All child views come from rootView, so it must hold every id used here; setupControls then
     * starts the controls hidden.
     */
    public RemoteControlsView(Context context, View rootView, MediaPlayerWrapper player, boolean tvMode) {
        super(context);
        this.context = context;
        this.rootView = (ViewGroup) rootView;
        this.player = player;
        this.tvMode = tvMode;

        this.controlsLayout = rootView.findViewById(IdResources.remoteControlControls);
        this.progressBar = this.rootView.findViewById(IdResources.progressBar);
        this.closedCaptionButton = this.rootView.findViewById(IdResources.closed_caption);
        this.audioLanguageButton = this.rootView.findViewById(IdResources.audio_language);
        this.volumeButton = this.rootView.findViewById(IdResources.volume_control);
        this.progressUpdater = new ProgressUpdater();

        setupControls();
    }

    private void updateProgress(int positionInMs, int durationInMs, SeekBar progressBar, TextView timeView) {
        timeView.setText(String.format("%s / %s", formatTime(positionInMs), formatTime(durationInMs)));
        // Max is set before progress so the progress is clamped against the new duration, not the
        // old one.
        progressBar.setMax(durationInMs);
        progressBar.setProgress(positionInMs);
    }

    private void refreshProgress() {
        // Dropping any queued update first keeps a single updater loop pending.
        progressHandler.removeCallbacksAndMessages(null);
        progressUpdater.run();
    }

    /**
     * Hours appear only when nonzero and are not padded: 3725000 ms is 3725 s, shown as 1:02:05,
     * while 65000 ms shows as 01:05.
     */
    private String formatTime(int totalMilliseconds) {
        int totalSeconds = totalMilliseconds / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%02d:%02d", minutes, seconds);
        }
    }

    /**
     * Adds a step of 24000/speedFactor ms times a factor: speed times 10, 20 or 40 for speeds of
     * magnitude 2, 3 or 4, -1 for speed -1, otherwise 1. With speedFactor 100 the step is 240 ms,
     * so speed 3 moves +14400 ms and speed -2 moves -4800 ms.
     */
    private int computeSeekPosition(int position, int speedFactor, int playSpeed) {
        int playSpeedFactor = 1;
        if (playSpeed != -1) {
            if (Math.abs(playSpeed) == 2) {
                playSpeedFactor = playSpeed * 10;
            } else if (Math.abs(playSpeed) == 3) {
                playSpeedFactor = playSpeed * 20;
            } else if (Math.abs(playSpeed) == 4) {
                playSpeedFactor = playSpeed * 40;
            }
        } else {
            playSpeedFactor = -1;
        }
        return position + ((1000 * 24) / speedFactor) * playSpeedFactor;
    }

    private void setupAudioLanguageButton() {
        // Zero width and left margin remove the button's slot from the row, which INVISIBLE alone
        // would still reserve; the caption and volume buttons collapse the same way.
        if (ControlsUtils.hasNoAudioTracks(player)) {
            audioLanguageButton.setVisibility(INVISIBLE);
            audioLanguageButton.getLayoutParams().width = 0;
            ((MarginLayoutParams) audioLanguageButton.getLayoutParams()).leftMargin = 0;
        } else {
            if (player.getControlsIcon() != null) {
                audioLanguageButton.setImageDrawable(player.getControlsIcon());
            }
            audioLanguageButton.setOnKeyListener(new KeyEventForwarder());
            audioLanguageButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info("RemoteControls", "Remote Controls audio language OnClick called");
                    player.showAudioDialog();
                    playing = true;
                }
            });
        }
    }

    private void setupCaptionButton() {
        if (ControlsUtils.hasNoSubtitleTracks(player)) {
            closedCaptionButton.setVisibility(INVISIBLE);
            closedCaptionButton.getLayoutParams().width = 0;
            ((MarginLayoutParams) closedCaptionButton.getLayoutParams()).leftMargin = 0;
        } else {
            if (player.getSubtitleIcon() != null) {
                closedCaptionButton.setImageDrawable(player.getSubtitleIcon());
            }
            closedCaptionButton.setOnKeyListener(new KeyEventForwarder());
            closedCaptionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info("RemoteControls", "Remote Controls closed caption OnClick called");
                    player.showSubtitleDialog();
                    playing = true;
                }
            });
        }
    }

    private void setupControls() {
        controlsLayout.setVisibility(View.GONE);
        setupControlsKeyListener();
        setupSeekBar();
        setupCaptionButton();
        setupAudioLanguageButton();
        setupVolumeButton();
    }

    private void setupControlsKeyListener() {
        controlsLayout.setOnKeyListener(new KeyEventForwarder());
    }

    private void setupSeekBar() {
        progressBar.setOnKeyListener(new KeyEventForwarder());
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Updates from updateProgress come with fromUser false and are ignored, so only
                // user moves seek.
                if (!fromUser) {
                    return;
                }
                Logger.info("RemoteControls", String.format("seek bar progress %d", progress));

                player.seekTo(progress);
                // A touch drag only moves the position; play resumes when it ends.
                if (dragging) {
                    return;
                }
                // Outside a drag, each move restarts normal-speed playback and refreshes the
                // display at once.
                player.start();
                playSpeed = 1;
                playing = true;
                refreshProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Pausing and clearing both handlers stops the updater from moving the bar and the
                // auto-hide from firing mid-drag.
                if (player != null) {
                    player.pause();
                    playing = false;
                }
                progressHandler.removeCallbacksAndMessages(null);
                hideHandler.removeCallbacksAndMessages(null);
                dragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // dragging must be cleared first, or the call below would return before restarting
                // playback.
                dragging = false;
                onProgressChanged(seekBar, seekBar.getProgress(), true);
            }
        });

        progressBar.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.info("RemoteControls", String.format("seek bar focus %s", hasFocus));
            }
        });
    }

    private void setupVolumeButton() {
        // The cast runs before the branch, so the view needs an Activity context even when the
        // button is hidden.
        final Activity activity = (Activity) context;
        // The button shows only in tv mode when DeviceUtils.hasNoTouchscreen is true.
        if (!tvMode || !DeviceUtils.hasNoTouchscreen(this)) {
            volumeButton.setVisibility(INVISIBLE);
            volumeButton.getLayoutParams().width = 0;
            ((MarginLayoutParams) volumeButton.getLayoutParams()).leftMargin = 0;
        } else {
            if (player != null && player.getVolumeThumbnail() != null) {
                volumeButton.setImageDrawable(player.getVolumeThumbnail());
            }
            volumeButton.setOnKeyListener(new KeyEventForwarder());
            volumeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.info("RemoteControls", "Remote Controls volume OnClick called");
                    AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                    // ADJUST_SAME with FLAG_SHOW_UI leaves the music volume as it is and only
                    // shows the system volume panel.
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                }
            });
        }
    }

    public void skipPrevious() {
        playing = true;
        hideHandler.removeCallbacksAndMessages(null);
        // Rewind cycles -2, -3, -4, then -2 again; normal speed starts it at -2 and any other
        // speed, such as 3, returns to 1.
        if (playSpeed > -4 && playSpeed < 0) {
            playSpeed--;
        } else if (playSpeed < 0 || playSpeed == 1) {
            playSpeed = -2;
        } else {
            playSpeed = 1;
        }
        refreshProgress();
    }

    public void showControls() {
        // Acts only when the controls are not yet visible, so repeated key presses do not restart
        // the fade or start extra updater loops.
        if (controlsLayout.getVisibility() != View.VISIBLE) {
            controlsLayout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));

            controlsLayout.setVisibility(View.VISIBLE);
            progressBar.requestFocus();
            // The updater runs after VISIBLE is set because it reposts itself only while the
            // controls are visible.
            progressUpdater.run();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.info("RemoteControls", String.format("Remote Controls dispatchKeyEvent called with action %s and keycode %s", event.getAction(), event.getKeyCode()));
        int keyCode = event.getKeyCode();
        // Only key-down events show the controls and handle media keys; key-up events other than
        // Back fall through to the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Any key press cancels a pending hide and shows the controls
            hideHandler.removeCallbacksAndMessages(null);
            showControls();
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    Logger.info("RemoteControls", String.format("Is Android TV: %s", DeviceUtils.isTelevision(context)));

                    // Center or Enter only returns to normal speed and is not consumed, so the
                    // focused view still receives it.
                    if (playSpeed != 1) {
                        playSpeed = 1;
                    }
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    Logger.info("RemoteControls", "Remote Controls - Pause Play");
                    togglePlayPause();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    Logger.info("RemoteControls", "Remote Controls - Media next");
                    fastForward();
                    return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    Logger.info("RemoteControls", "Remote Controls - Media previous");
                    skipPrevious();
                    return true;
                // Home and the red button go to the home screen through the static
                // PlayerFragment.sharedInstance, which must be set, and then close the player.
                case KeyEvent.KEYCODE_HOME:
                case KeyEvent.KEYCODE_PROG_RED:
                    Logger.info("RemoteControls", "Remote Controls - Home");
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    PlayerFragment.sharedInstance.startActivity(intent);
                    PlayerFragment.sharedInstance.closePlayer();
                    return true;
            }
        }

        // Back is consumed on down and up; the down event has already shown the controls above,
        // and the up event hides them at once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                Logger.info("RemoteControls", "Remote Controls - Back");
                hideControls();
            }
            return true;
        }

        Logger.info("RemoteControls", String.format("Remote Controls super.dispatchKeyEvent called with action %s and keycode %s", event.getAction(), event.getKeyCode()));
        return super.dispatchKeyEvent(event);
    }

    public int getPlaySpeed() {
        return playSpeed;
    }

    public void fastForward() {
        playing = true;
        hideHandler.removeCallbacksAndMessages(null);
        // Fast-forward cycles 2, 3, 4, then 2 again; normal speed starts it at 2 and any rewind
        // speed, such as -3, returns to 1.
        if (playSpeed >= 4)
        {
            playSpeed = 2;
        } else if (playSpeed < 4 && playSpeed > 0) {
            // increase playspeed
            playSpeed++;
        } else if (playSpeed <= 0) {
            // set playspeed to 1
            playSpeed = 1;
        }
        refreshProgress();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        progressHandler.removeCallbacksAndMessages(null);
        hideHandler.removeCallbacksAndMessages(null);
    }

    public void hideControls() {
        // Even with no delay the hide is posted, so it runs on a later pass of the message loop
        // rather than inline.
        hideControlsDelayed(0);
    }

    public void hideControlsDelayed(int delaySeconds) {
        hideHandler.removeCallbacksAndMessages(null);
        hideHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (controlsLayout.getVisibility() != View.GONE) {
                    controlsLayout.setAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_out));

                    controlsLayout.setVisibility(View.GONE);
                    controlsLayout.clearFocus();
                }
            }
        }, TimeUnit.SECONDS.toMillis(delaySeconds));
    }

    public void togglePlayPause() {
        showControls();
        // Pauses only during normal-speed playback; when paused or at any trick speed, such as 3,
        // it starts the player and resets playSpeed to 1.
        if (playing && playSpeed == 1) {
            player.pause();
            player.pause();
            playing = false;
        } else {
            player.start();
            playing = true;
            playSpeed = 1;
        }
        refreshProgress();
    }

    private class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            TextView speed = rootView.findViewById(IdResources.speed);
            TextView currentPosition = rootView.findViewById(IdResources.currentPosition);

            Logger.verbose("RemoteControls", "adjustPlaySpeed run() with playSpeed " + playSpeed);
            // Blank at speed 1, otherwise the signed speed, so rewinding at -3 shows -3x after the
            // rewinding label.
            if (playSpeed == 1) {
                speed.setText("");
            } else if (playSpeed > 0) {
                speed.setText(String.format("%s: %dx", context.getString(StringResources.fast_forwarding), playSpeed));
            } else if (playSpeed < 0) {
                speed.setText(String.format("%s: %dx", context.getString(StringResources.rewinding), playSpeed));
            }

            int position = player.getCurrentPosition();

            // okay so we need to update the UI for the progress bar
            if (playSpeed != 1) {
                // In trick play the updater moves the player itself: at speed 2 each 100 ms tick
                // seeks 4800 ms ahead.
                position = computeSeekPosition(position, 100, playSpeed);
                player.seekTo(position);
                updateProgress(position, player.getDuration(), progressBar, currentPosition);
            } else {
                updateProgress(position, player.getDuration(), progressBar, currentPosition);
                // hasMessages(0) also matches posted Runnables, whose messages have what 0, so an
                // already pending hide is left alone and the 5 s countdown is not restarted each
                // tick.
                if (hideHandler.hasMessages(0) == false) {
                    hideControlsDelayed(5);
                }
            }

            if (controlsLayout.getVisibility() == View.VISIBLE) {
                // Reposts every 100 ms only while the controls are visible; once hidden the loop
                // stops until showControls runs it again.
                progressHandler.postDelayed(this, 100);
            }
        }
    }

    /**
     * Sends child views' key events to this view's dispatchKeyEvent, whose result tells the child
     * whether the key was consumed.
     */
    private class KeyEventForwarder implements OnKeyListener {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            return dispatchKeyEvent(event);
        }
    }
}
