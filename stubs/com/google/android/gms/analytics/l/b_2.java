// Stand-in for Google Analytics v4 ecommerce ProductAction (obfuscated name used by the app): the
// action and its Measurement Protocol fields.
package com.google.android.gms.analytics.l;

import java.util.HashMap;
import java.util.Map;

public class b_2 {
    public final Map<String, String> values = new HashMap<>();

    public b_2(String action) {
        values.put("&pa", action);
    }

    /** setProductActionList */
    public b_2 c(String list) {
        values.put("&pal", list);
        return this;
    }

    /** setTransactionId */
    public b_2 e(String transactionId) {
        values.put("&ti", transactionId);
        return this;
    }

    /** setTransactionAffiliation */
    public b_2 d(String affiliation) {
        values.put("&ta", affiliation);
        return this;
    }

    /** setTransactionRevenue */
    public b_2 f(double revenue) {
        values.put("&tr", String.valueOf(revenue));
        return this;
    }

    /** setTransactionTax */
    public b_2 h(double tax) {
        values.put("&tt", String.valueOf(tax));
        return this;
    }

    /** setTransactionShipping */
    public b_2 g(double shipping) {
        values.put("&ts", String.valueOf(shipping));
        return this;
    }
}
