// Stand-in for fastjson's JSONException (obfuscated name e.a.a.d_2 used by the app): unchecked parse error.
package e.a.a;

import com.alibaba.fastjson.JSONException;

public class d_2 extends JSONException {
    public d_2(String message, Throwable cause) {
        super(message, cause);
    }
}
