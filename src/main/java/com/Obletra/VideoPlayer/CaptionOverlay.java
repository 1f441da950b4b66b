/*
 * Shows a one-line countdown near the bottom of a parent layout, giving the time left before the
 * video starts. attachToLayout must run first, because it creates countdownView and adds it to the
 * container. show starts a daemon timer that ticks once a second. Each tick posts a UI-thread
 * update that reads the inherited listener and writes the remaining time as mm:ss. hide and
 * release cancel the timer.
 */
package com.Obletra.VideoPlayer;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

public class CaptionOverlay extends ViewController{
    private TextView countdownView;
    private Timer timer;
    private TimerTask timerTask;

    public CaptionOverlay(Context context, MediaPlayerWrapper mp)
    {
        super(context,mp);
    }


    /**
     * Stops any earlier timer first, so repeated show calls never stack two timers. The first tick
     * fires at once, with zero delay.
     */
    private void startCountdown()
    {
        stopTimer();

        timerTask = new TimerTask()
        {
            @Override
            public void run() {
                updateCountdown();
            }
        };

        timer = new Timer(true);
        timer.scheduleAtFixedRate(timerTask, 0, 1000);
    }

    private void stopTimer()
    {
        if(timer!=null) {
            timer.cancel();
            // A cancelled Timer cannot be scheduled again, so startCountdown always builds a new
            // one.
            timer = null;
        }
    }


    private void updateCountdown()
    {
        countdownView.removeCallbacks(null);
        // The timer thread must not touch the view, so the update is posted to run on the UI
        // thread.
        countdownView.post(new Runnable() {
            @Override
            public void run() {

                // After release clears the listener, an update that was already posted does
                // nothing.
                if(listener == null)return;
                int duration = listener.getDuration();
                int current = listener.getCurrentPosition();

                // Worked example: duration 125000 ms and position 5000 ms give 120 s, which shows
                // "02:00". Minutes wrap at 60, so 3700 s shows "01:40".
                int delta = (duration-current)/1000;
                int seconds = delta%60;
                delta = delta/60;
                int minutes=delta%60;
                countdownView.setText(String.format("  Your video will start in %02d:%02d  ", minutes, seconds));
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        stopTimer();
    }

    @Override
    public void show(long timeout) {
        super.show(timeout);

        startCountdown();

    }


    public void release(){
        listener = null;
        hide();

    }


    public void attachToLayout(RelativeLayout parent)
    {
        container = parent;

        countdownView = new TextView(context);
        view = countdownView;
        countdownView.setBackgroundColor(Color.BLACK);
        countdownView.setTextColor(Color.RED);
        countdownView.setTextSize(20f);
        countdownView.setText("");
        countdownView.setMaxLines(1);

        // Example: with a bottom of 1000 and a height of 45, topMargin is 885.
        int bottom = container.getBottom();
        int height = countdownView.getLineHeight() + 5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                height);
        params.leftMargin = 0;
        params.topMargin = bottom - height - 70;
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.addView(countdownView, params);
        // Starts hidden until show is called.
        hide();
    }




}
