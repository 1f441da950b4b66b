/*
 * Base type that both the ad and the main video fragments extend; it declares no members of its
 * own.
 */
package com.jalrivik.linebus.customer.fragment;

import android.support.v4.app.i_2;

public class BaseVideoFragment extends i_2 {
}
