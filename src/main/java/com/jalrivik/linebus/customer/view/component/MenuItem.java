/*
 * Menu tab item that inflates the menu_item layout and reads its label, normal and selected
 * background resources and starting state from the menuItem XML attributes. select and deselect
 * swap the icon background between the two resources and the text and item colors between their
 * pressed and normal values.
 */
package com.jalrivik.linebus.customer.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luckystar.customer.R;

public class MenuItem extends RelativeLayout {

    private Context context;
    private ImageView icon;
    private TextView label;
    private int normalBgRes;
    private int selectedBgRes;

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);

        // Kept for the color lookups that select and deselect do later.
        this.context = context;

        icon = findViewById(R.id.menu_item_img);
        ImageView msgNotice = findViewById(R.id.msg_notice);
        label = findViewById(R.id.menu_item_txt);

        // Missing resources read as 0.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.menuItem);
        // Reads as null when the attribute is missing, so the label then shows no text.
        String labelTxt = a.getString(R.styleable.menuItem_label);

        normalBgRes = a.getResourceId(R.styleable.menuItem_normalBg, 0);
        selectedBgRes = a.getResourceId(R.styleable.menuItem_selectedBg, 0);

        label.setText(labelTxt);
        // A resource id of 0 clears the icon background rather than setting one.
        icon.setBackgroundResource(normalBgRes);

        boolean selected = a.getBoolean(R.styleable.menuItem_selected, false);

        if (selected) {
            select();
        } else {
            deselect();
        }

        // The TypedArray is returned to the system after the last read and must not be used again.
        a.recycle();
    }

    public void select() {
        icon.setBackgroundResource(selectedBgRes);
        label.setTextColor(context.getResources().getColor(R.color.tab_txt_pressed));
        setBackgroundColor(context.getResources().getColor(R.color.tab_bg_pressed));
    }

    public void deselect() {
        icon.setBackgroundResource(normalBgRes);
        label.setTextColor(context.getResources().getColor(R.color.tab_txt_normal));
        setBackgroundColor(context.getResources().getColor(R.color.tab_bg_normal));
    }
}
