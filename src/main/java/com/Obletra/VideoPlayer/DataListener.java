/*
 * Callback contract: implementers receive an h_2 instance through onData.
 */
package com.Obletra.VideoPlayer;

import e.c.b.a.h_2;

public interface DataListener {
    public void onData (h_2 player);
}
