package com.jalrivik.linebus.customer;

import com.luckystar.customer.R;

/**
 * Attribute arrays read by the custom views. The order is the index the view reads.
 */
public class Styleable {
    // 0 normal background, 1 selected background, 2 selected flag, 3 label
    public static final int[] menuItem = {R.attr.normalBg, R.attr.selectedBg, R.attr.selected, R.attr.label};
}
