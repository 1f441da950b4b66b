/*
 * Callback contract: implementers receive a PlaybackParams value through onStatus.
 */
package com.Obletra.VideoPlayer;

public interface StatusListener
{
    public void onStatus(PlaybackParams params);
}
