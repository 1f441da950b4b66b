/*
 * Custom alert built on AlertDialog. The constructor creates and shows a non-cancelable dialog at
 * once, replaces its content with the alert layout on a transparent window and keeps references to
 * that layout's views. Callers fill in the title and message and choose either the single OK
 * button or the left/right pair, then call dismiss() to close it.
 */
package com.jalrivik.linebus.customer.view.component;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.luckystar.customer.R;

public class AlertDialogView {

    private AlertDialog dialog;
    private Button okButton;
    private TextView messageView;
    private TextView titleView;
    private Button leftButton;
    private Button rightButton;
    private LinearLayout buttonLayout;

    public AlertDialogView(Context context) {
        dialog = new AlertDialog.Builder(context).create();

        // With cancel turned off, back presses and outside taps do not close the dialog; only
        // dismiss() does.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setInverseBackgroundForced(true);

        Window window = dialog.getWindow();

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout is set after show(), since AlertDialog installs its own content the first
        // time it is shown and would replace one set earlier.
        window.setContentView(R.layout.alert);

        okButton = window.findViewById(R.id.alert_ok_btn);
        messageView = window.findViewById(R.id.alert_message);
        titleView = window.findViewById(R.id.alert_title);

        leftButton = window.findViewById(R.id.alert_left_btn);
        rightButton = window.findViewById(R.id.alert_right_btn);
        buttonLayout = window.findViewById(R.id.alert_btn_layout);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void showLeftButton(String text, View.OnClickListener listener) {
        // Switches to the two-button row; INVISIBLE keeps the OK button's space in the layout.
        buttonLayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.INVISIBLE);

        leftButton.setText(text);
        leftButton.setOnClickListener(listener);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setTitleAndMessage(String title, String message) {
        // TextUtils.isEmpty is true for null as well as "", so either one removes the title row.
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        messageView.setText(message);
    }

    public void showOkButton(String text, View.OnClickListener listener) {
        // Switches back to the single OK button, hiding the row but keeping its space.
        buttonLayout.setVisibility(View.INVISIBLE);
        okButton.setVisibility(View.VISIBLE);
        okButton.setText(text);
        okButton.setOnClickListener(listener);
    }

    public void setRightButton(String text, View.OnClickListener listener) {
        // Changes neither visibility, so the pair is only seen after showLeftButton.
        rightButton.setText(text);
        rightButton.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        // Shows the title even when it is empty, unlike setTitleAndMessage.
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }
}
