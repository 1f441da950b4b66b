// Stand-in for the support library's ContextCompat (obfuscated name b.b.d.a.b_2 used by the app):
// permission, colour and drawable look-ups handed on to the framework Context.
package b.b.d.a;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class b_2 {
    /** checkSelfPermission */
    public static int a(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }

    /** getColor */
    public static int c(Context context, int id) {
        return context.getColor(id);
    }

    /** getDrawable */
    public static Drawable e(Context context, int id) {
        return context.getDrawable(id);
    }
}
