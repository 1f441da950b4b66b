package com.Obletra.VideoPlayer;

public interface PlaybackListener {

    /**
     * This method allows the receiver to take action when player events occur.
     */
    public void onEvent(String eventType, boolean started, Boolean isPaused);


    /**
     * Implementers receive player events, progress values and completion through these methods.
     */
    public void onProgress(int error);
    public void onClose();

}
