package com.jalrivik.linebus.customer.view.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.luckystar.customer.R;
import com.jalrivik.linebus.customer.Styleable;

/**
 * Menu tab with an icon and label whose colors and backgrounds switch between a selected and a
 * normal state.
 */
public class MenuItem extends RelativeLayout {

    private Context context;
    private ImageView icon;
    private TextView label;
    private int normalBgRes;
    private int selectedBgRes;

    public MenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.menu_item, this, true);

        this.context = context;

        icon = (ImageView) findViewById(R.id.menu_item_img);
        ImageView msgNotice = (ImageView) findViewById(R.id.msg_notice);
        label = (TextView) findViewById(R.id.menu_item_txt);

        // Attribute indexes: 0 is the normal background, 1 the selected background, 2 the selected
        // flag, 3 the label. Missing resources read as 0.
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.menuItem);
        String labelTxt = a.getString(3);

        normalBgRes = a.getResourceId(0, 0);
        selectedBgRes = a.getResourceId(1, 0);

        label.setText(labelTxt);
        icon.setBackgroundResource(normalBgRes);

        boolean selected = a.getBoolean(2, false);

        if (selected) {
            select();
        } else {
            deselect();
        }

        // Recycled only after every value has been read; the TypedArray cannot be used after this.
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
