// Stand-in for the video engine (obfuscated e.c.b.a.i0.m): the MediaController control over a player; no media is decoded.
package e.c.b.a.i0;

import android.widget.MediaController;

/**
 * Forwards Android MediaPlayerControl calls to the wrapped player; negative durations become 0 and
 * the audio session id is always 0.
 */
public class m implements MediaController.MediaPlayerControl {
    private final e.c.b.a.h_2 player;

    public m(e.c.b.a.h_2 player) {
        this.player = player;
    }

    @Override
    public void start() {
        player.b(true);
    }

    @Override
    public void pause() {
        player.b(false);
    }

    @Override
    public int getDuration() {
        long duration = player.getDuration();
        return duration < 0 ? 0 : (int) duration;
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        player.o(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.e();
    }

    @Override
    public int getBufferPercentage() {
        return player.g();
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
}
