/*
 * Adapts PlayerControls to MediaController.MediaPlayerControl so a stock MediaController can drive
 * playback. Until setPlayer supplies a player, queries return neutral values: buffer 0, position
 * and duration -1, and not playing. Commands do nothing in that state. All three capability checks
 * report true, and the audio session id is always 0.
 */
package com.Obletra.VideoPlayer;

import android.widget.MediaController;

public class MediaControllerAdapter implements MediaController.MediaPlayerControl
{
    private PlayerControls player;
    public MediaControllerAdapter()
    {
        player = null;
    }

    /**
     * Protected, so only this package or subclasses can attach a player.
     */
    protected void setPlayer(PlayerControls mp){
        player = mp;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    @Override
    public int getBufferPercentage() {
        if(player == null)return 0;
        return player.getBufferPercentage();
    }

    @Override
    public int getCurrentPosition() {
        // -1 signals that no player is attached.
        if(player == null) return -1;
        return player.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        if(player == null) return -1;
        return player.getDuration();
    }

    @Override
    public boolean isPlaying() {

        return player != null && player.isPlaying();
    }

    @Override
    public void pause() {
        // Pause and start both go through pause(boolean), with true to pause and false to start.
        if(player!=null)player.pause(true);
    }

    @Override
    public void seekTo(int pos) {
        if(player!=null)player.setCurrentPosition(pos);
    }

    @Override
    public void start() {
        if(player!=null)player.pause(false);
    }
}
