// Stand-in for Google Analytics' ecommerce ProductAction (play-services-analytics): the action
// ("click", "detail", "purchase", ...) and its list and transaction fields that a hit carries.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProductAction {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public ProductAction(String action) {
        // The action is stored under a plain key, not the Measurement Protocol code the library
        // uses.
        fields.put("productAction", action);
    }

    public ProductAction setProductActionList(String list) {
        return put("productActionList", list);
    }

    public ProductAction setTransactionId(String id) {
        return put("transactionId", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("transactionAffiliation", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("transactionRevenue", String.valueOf(revenue));
    }

    public ProductAction setTransactionTax(double tax) {
        return put("transactionTax", String.valueOf(tax));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("transactionShipping", String.valueOf(shipping));
    }

    /** The action's fields, for HitBuilders.build(). */
    public Map<String, String> toFields() {
        return new LinkedHashMap<>(fields);
    }

    private ProductAction put(String name, String value) {
        if (value == null) {
            fields.remove(name);
        } else {
            fields.put(name, value);
        }
        return this;
    }
}
