// Stand-in for Google Analytics v4 ecommerce Product (obfuscated name used by the app): its
// Measurement Protocol fields, which the hit builder puts under &prN / &ilNpiN.
package com.google.android.gms.analytics.l;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    public final Map<String, String> values = new HashMap<>();

    /** setId */
    public a_2 d(String id) {
        values.put("id", id);
        return this;
    }

    /** setName */
    public a_2 e(String name) {
        values.put("nm", name);
        return this;
    }

    /** setCategory */
    public a_2 c(String category) {
        values.put("ca", category);
        return this;
    }

    /** setBrand */
    public a_2 b(String brand) {
        values.put("br", brand);
        return this;
    }

    /** setVariant */
    public a_2 h(String variant) {
        values.put("va", variant);
        return this;
    }

    /** setPrice */
    public a_2 f(double price) {
        values.put("pr", String.valueOf(price));
        return this;
    }

    /** setQuantity */
    public a_2 g(int quantity) {
        values.put("qt", String.valueOf(quantity));
        return this;
    }
}
