// Stand-in for fastjson's JSONObject (obfuscated name e.a.a.e_2 used by the app): a thin adapter over
// com.alibaba.fastjson.JSONObject; nested objects and arrays come back as e_2 / b_2.
package e.a.a;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * get() wraps nested objects and arrays as e_2 and b_2, unlike fastjson's JSONObject, which
 * returns them as stored. values() and entrySet() still hand back the inner map's values
 * unwrapped. The typed getters read the inner com.alibaba.fastjson.JSONObject directly.
 */
public class e_2 extends a_2 implements Map<String, Object> {
    final JSONObject map;

    public e_2() {
        this(new JSONObject());
    }

    public e_2(Map<String, Object> map) {
        this.map = map instanceof JSONObject ? (JSONObject) map : new JSONObject(map);
    }

    /** getString */
    public String I(String key) {
        return map.getString(key);
    }

    /** getIntValue */
    public int A(String key) {
        return map.getIntValue(key);
    }

    /** getInteger */
    public Integer C(String key) {
        return map.getInteger(key);
    }

    /** getDoubleValue */
    public double u(String key) {
        return map.getDoubleValue(key);
    }

    /** getBooleanValue */
    public boolean s(String key) {
        return map.getBooleanValue(key);
    }

    /** getBooleanValue (the app reads it as a boolean, too) */
    public boolean t(String key) {
        return s(key);
    }

    /** getJSONObject */
    public e_2 H(String key) {
        Object v = map.get(key);
        if (v instanceof e_2) return (e_2) v;
        JSONObject o = map.getJSONObject(key);
        return o == null ? null : new e_2(o);
    }

    /** getJSONArray */
    public b_2 F(String key) {
        Object v = map.get(key);
        if (v instanceof b_2) return (b_2) v;
        JSONArray o = map.getJSONArray(key);
        return o == null ? null : new b_2(o);
    }

    @Override
    public String a() {
        return map.toJSONString();
    }

    @Override public int size() { return map.size(); }
    @Override public boolean isEmpty() { return map.isEmpty(); }
    @Override public boolean containsKey(Object key) { return map.containsKey(key); }
    @Override public boolean containsValue(Object value) { return map.containsValue(value); }
    @Override public Object get(Object key) { return wrap(map.get(key)); }
    @Override public Object put(String key, Object value) { return map.put(key, value); }
    @Override public Object remove(Object key) { return map.remove(key); }
    @Override public void putAll(Map<? extends String, ?> m) { map.putAll(m); }
    @Override public void clear() { map.clear(); }
    @Override public Set<String> keySet() { return map.keySet(); }
    @Override public Collection<Object> values() { return map.values(); }
    @Override public Set<Entry<String, Object>> entrySet() { return map.entrySet(); }
}
