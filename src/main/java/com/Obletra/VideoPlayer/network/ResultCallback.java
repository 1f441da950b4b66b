/*
 * Single-method callback through which the network services deliver a successful result. Failures
 * go to an ErrorListener instead.
 */
package com.Obletra.VideoPlayer.network;

public interface ResultCallback<T> {

        public void onResult(T result);
}
