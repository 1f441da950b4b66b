// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (obfuscated name e.c.e.d.a_2 used by the app):
// the link is the data Uri of the intent that opened the app; with none, the task succeeds with null.
package e.c.e.d;

import android.content.Intent;
import android.net.Uri;

import e.c.b.c.k.g_2;

public class a_2 {
    private static final a_2 INSTANCE = new a_2();

    /** getInstance */
    public static a_2 b() {
        return INSTANCE;
    }

    /** getDynamicLink */
    public g_2<b_2> a(Intent intent) {
        g_2<b_2> task = new g_2<>();
        Uri data = intent == null ? null : intent.getData();
        task.setResult(data == null ? null : new b_2(data));
        return task;
    }
}
