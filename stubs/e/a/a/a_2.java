// Stand-in for fastjson's JSON base class (obfuscated name e.a.a.a_2 used by the app):
// parse and serialise, handed on to com.alibaba.fastjson.
package e.a.a;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONAware;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public abstract class a_2 implements JSONAware {

    /** parseObject */
    public static e_2 i(String text) {
        try {
            JSONObject o = JSON.parseObject(text);
            return o == null ? null : new e_2(o);
        } catch (JSONException e) {
            throw new d_2(e.getMessage(), e);
        }
    }

    /** parseArray */
    public static b_2 g(String text) {
        try {
            JSONArray o = JSON.parseArray(text);
            return o == null ? null : new b_2(o);
        } catch (JSONException e) {
            throw new d_2(e.getMessage(), e);
        }
    }

    /** parse: objects come back as e_2, arrays as b_2 */
    public static Object d(String text) {
        try {
            return wrap(JSON.parse(text));
        } catch (JSONException e) {
            throw new d_2(e.getMessage(), e);
        }
    }

    static Object wrap(Object v) {
        if (v instanceof JSONObject) return new e_2((JSONObject) v);
        if (v instanceof JSONArray) return new b_2((JSONArray) v);
        return v;
    }

    /** toJSONString */
    public abstract String a();

    @Override
    public String toJSONString() {
        return a();
    }

    @Override
    public String toString() {
        return a();
    }
}
