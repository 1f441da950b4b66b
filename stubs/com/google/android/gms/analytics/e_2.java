// Stand-in for Google Analytics v4 HitBuilders.EventBuilder (obfuscated name used by the app).
package com.google.android.gms.analytics;

public class e_2 extends g_2 {
    public e_2() {
        params.put("&t", "event");
    }

    /** setCategory */
    public e_2 g(String category) {
        params.put("&ec", category);
        return this;
    }

    /** setAction */
    public e_2 f(String action) {
        params.put("&ea", action);
        return this;
    }

    /** setLabel */
    public e_2 h(String label) {
        params.put("&el", label);
        return this;
    }
}
