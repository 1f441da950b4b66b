/*
 * Declares a single callback, onUpdate, which takes no arguments and returns nothing.
 */
package com.jalrivik.linebus.customer.player;

public interface PlaybackObserver {
    void onUpdate();
}
