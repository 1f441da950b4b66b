package com.Obletra.flixtercaptions;

/**
 * Gives the caption code the player's current position in milliseconds.
 */
public interface PositionProvider {

    public int getCurrentPosition();
}
