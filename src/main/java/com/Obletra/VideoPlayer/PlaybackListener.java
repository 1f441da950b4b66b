package com.Obletra.VideoPlayer;

public interface PlaybackListener {

    /**
     * This method allows the receiver to take action when player events occur.
     */
    public void onEvent(String message, boolean automaticallyRetry, Boolean ableToRetry);


    /**
     * Implementers receive player events, progress values and completion through these methods.
     */
    public void onProgress(int offsetSeconds);
    public void onClose();

}
