// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData (obfuscated name e.c.e.d.b_2 used by the app).
package e.c.e.d;

import android.net.Uri;

public class b_2 {
    private final Uri link;

    public b_2(Uri link) {
        this.link = link;
    }

    /** getLink */
    public Uri a() {
        return link;
    }
}
