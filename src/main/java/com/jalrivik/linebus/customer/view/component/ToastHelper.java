/*
 * Builds a centred toast from the toast layout with the given text and returns it without showing
 * it, so the caller must call show().
 */
package com.jalrivik.linebus.customer.view.component;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.luckystar.customer.R;

public class ToastHelper {

    public static Toast makeToast(Activity activity, String text, int duration) {
        LayoutInflater inflater = activity.getLayoutInflater();
        // With a null root, the layout's own root layout params are not applied.
        View layout = inflater.inflate(R.layout.toast, null);
        Toast toast = new Toast(activity.getApplicationContext());

        toast.setView(layout);
        // Only LENGTH_LONG is kept; any other value, such as 5000, becomes LENGTH_SHORT.
        toast.setDuration((duration == Toast.LENGTH_LONG) ? duration : Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        TextView txt = layout.findViewById(R.id.toast_text);

        txt.setText(text);

        return toast;
    }
}
