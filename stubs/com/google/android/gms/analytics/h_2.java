// Stand-in for Google Analytics v4 HitBuilders.ScreenViewBuilder (obfuscated name used by the app).
package com.google.android.gms.analytics;

public class h_2 extends g_2 {
    public h_2() {
        params.put("&t", "screenview");
    }
}
