// Stand-in for Google Analytics v4 HitBuilder (obfuscated name used by the app): builds the hit's
// parameter map with Measurement Protocol keys (products &prN.., impressions &ilN.., product action).
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.l.a_2;
import com.google.android.gms.analytics.l.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects a hit's parameters, products, impressions grouped by list name and one product action,
 * then c() merges them into a new map, numbering products from &pr1 and impression lists from &il1
 * in first-use order.
 */
public class g_2 {
    protected final Map<String, String> params = new HashMap<>();
    private final List<a_2> products = new ArrayList<>();
    private final Map<String, List<a_2>> impressions = new LinkedHashMap<>();
    private b_2 productAction;

    /** addImpression */
    public g_2 a(a_2 product, String listName) {
        if (!impressions.containsKey(listName)) {
            impressions.put(listName, new ArrayList<a_2>());
        }
        impressions.get(listName).add(product);
        return this;
    }

    /** addProduct */
    public g_2 b(a_2 product) {
        products.add(product);
        return this;
    }

    /** setProductAction */
    public g_2 e(b_2 action) {
        productAction = action;
        return this;
    }

    /** build */
    public Map<String, String> c() {
        Map<String, String> hit = new HashMap<>(params);
        for (int i = 0; i < products.size(); i++) {
            putAll(hit, "&pr" + (i + 1), products.get(i).values);
        }
        int list = 1;
        for (Map.Entry<String, List<a_2>> entry : impressions.entrySet()) {
            hit.put("&il" + list + "nm", entry.getKey());
            for (int i = 0; i < entry.getValue().size(); i++) {
                putAll(hit, "&il" + list + "pi" + (i + 1), entry.getValue().get(i).values);
            }
            list++;
        }
        if (productAction != null) {
            hit.putAll(productAction.values);
        }
        return hit;
    }

    private static void putAll(Map<String, String> hit, String prefix, Map<String, String> values) {
        for (Map.Entry<String, String> entry : values.entrySet()) {
            hit.put(prefix + entry.getKey(), entry.getValue());
        }
    }
}
