package com.Obletra.flixtercaptions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * One line of caption text, declared in the player layout.
 */
public class CaptionView extends TextView {

    public CaptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
