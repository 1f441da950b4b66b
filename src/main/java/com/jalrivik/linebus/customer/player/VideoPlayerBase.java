/*
 * Abstract FrameLayout base for video players: subclasses report the current time and duration and
 * accept a start position. PlayerListener lists the events a player sends to its owner, from
 * progress ticks to a back press.
 */
package com.jalrivik.linebus.customer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class VideoPlayerBase extends FrameLayout {

    public interface PlayerListener {
        void onProgress(int time);
        void onPaused(int time);
        void onResumed(int time);
        void onStopped();
        void onError();
        void onBack();
    }

    public VideoPlayerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract int getCurrentTime();

    public abstract int getDuration();

    public abstract void setPlayTime(int time);
}
