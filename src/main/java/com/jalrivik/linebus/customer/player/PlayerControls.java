/*
 * Control bar for the video player. After XML inflation it wires its back and mute buttons to
 * itself and forwards back taps to the ControlsListener. A mute tap flips the muted flag, swaps
 * the sound icon and reports the new state, and setTimeLast writes a seconds count into the time
 * text.
 */
package com.jalrivik.linebus.customer.player;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luckystar.customer.R;

public class PlayerControls extends LinearLayout implements View.OnClickListener {

    public interface ControlsListener {
        void onBack();
        void onMuteChanged(boolean muted);
    }

    /**
     * Optional; each callback checks for null, so mute taps before setListener only change the
     * icon.
     */
    private ControlsListener listener;
    /**
     * Starts false, so the first mute tap mutes; only onClick flips it.
     */
    private boolean muted;
    private ImageView soundIcon;
    private TextView timeText;

    public PlayerControls(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // The buttons, icon and time text are this bar's children in view_video_player2.
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        soundIcon = findViewById(R.id.sound_icon);
        timeText = findViewById(R.id.time_text);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.mute_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                if (listener != null) {
                    listener.onBack();
                }
                break;
            case R.id.mute_btn:
                // Flipped before the icon is chosen, so the icon and the listener both get the new
                // state.
                muted = !muted;
                int iconId = muted ? R.drawable.sound_off : R.drawable.sound_on;
                Drawable drawable = getResources().getDrawable(iconId);

                soundIcon.setImageDrawable(drawable);

                if (listener != null) {
                    listener.onMuteChanged(muted);
                }

                break;
            default:
                break;
        }
    }

    public void setListener(ControlsListener listener) {
        this.listener = listener;
    }

    public void setTimeLast(int seconds) {
        // Pads the number with a space on each side, so 42 is shown as " 42 ".
        timeText.setText(" " + seconds + " ");
    }
}
