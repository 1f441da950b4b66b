// Stand-in for fastjson's JSONArray (obfuscated name e.a.a.b_2 used by the app): a thin adapter over
// com.alibaba.fastjson.JSONArray; nested objects and arrays come back as e_2 / b_2.
package e.a.a;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class b_2 extends a_2 {
    final JSONArray array;

    public b_2() {
        this(new JSONArray());
    }

    b_2(JSONArray array) {
        this.array = array;
    }

    public boolean add(Object value) {
        return array.add(value);
    }

    public int size() {
        return array.size();
    }

    public boolean isEmpty() {
        return array.isEmpty();
    }

    public Object get(int index) {
        return wrap(array.get(index));
    }

    /** getJSONObject */
    public e_2 t(int index) {
        Object v = array.get(index);
        if (v instanceof e_2) return (e_2) v;
        JSONObject o = array.getJSONObject(index);
        return o == null ? null : new e_2(o);
    }

    @Override
    public String a() {
        return array.toJSONString();
    }
}
