/*
 * Concrete subclass that keeps UnsupportedDrmHandler's behavior, adding nothing.
 */
package com.Obletra.VideoPlayer.playback;

public class DefaultUnsupportedDrmHandler extends UnsupportedDrmHandler {
}
