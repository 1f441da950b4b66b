/*
 * Declares four player operations: resetting a hide timer, seeking to a position, reading duration
 * and toggling playback.
 */
package com.jalrivik.linebus.customer.player;

public interface PlaybackController {
    void resetHideTimer();
    void seekTo(int position);
    int getPlayerDuration();
    void togglePlayback();
}
