// Stand-in for play-services ResultCallback (obfuscated name used by the app): a(result) gets the result.
package com.google.android.gms.common.api;

public interface l<R> {
    void a(R result);
}
