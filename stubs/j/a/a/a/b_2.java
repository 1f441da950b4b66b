// Stand-in for commons-lang3 StringUtils (obfuscated name j.a.a.a.b_2 used by the app): handed on to
// org.apache.commons.lang3.StringUtils.
package j.a.a.a;

import org.apache.commons.lang3.StringUtils;

public class b_2 {
    /** equals */
    public static boolean a(CharSequence cs1, CharSequence cs2) {
        return StringUtils.equals(cs1, cs2);
    }

    /** isNumeric */
    public static boolean c(CharSequence cs) {
        return StringUtils.isNumeric(cs);
    }
}
