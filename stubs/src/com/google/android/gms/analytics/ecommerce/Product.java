// Stand-in for Google Analytics' ecommerce Product (play-services-analytics): the product fields a hit carries.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields are stored under plain names such as "name" and "price", not the Measurement Protocol
 * codes the library sends.
 */
public class Product {

    private final Map<String, String> fields = new LinkedHashMap<>();

    public Product setId(String id) {
        return put("id", id);
    }

    public Product setName(String name) {
        return put("name", name);
    }

    public Product setCategory(String category) {
        return put("category", category);
    }

    public Product setPrice(double price) {
        return put("price", String.valueOf(price));
    }

    public Product setQuantity(int quantity) {
        return put("quantity", String.valueOf(quantity));
    }

    /** The fields under the given prefix, for HitBuilders.build(). */
    public Map<String, String> toFields(String prefix) {
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.put(prefix + e.getKey(), e.getValue());
        }
        return out;
    }

    private Product put(String name, String value) {
        if (value == null) {
            fields.remove(name);
        } else {
            fields.put(name, value);
        }
        return this;
    }
}
