// Stand-in for Google Analytics' ecommerce Promotion (play-services-analytics): the promotion fields a hit carries.
package com.google.android.gms.analytics.ecommerce;

import java.util.LinkedHashMap;
import java.util.Map;

public class Promotion {

    private String id;
    private String name;

    public Promotion setId(String id) {
        this.id = id;
        return this;
    }

    public Promotion setName(String name) {
        this.name = name;
        return this;
    }

    /** The fields under the given prefix, for HitBuilders.build(). */
    public Map<String, String> toFields(String prefix) {
        Map<String, String> out = new LinkedHashMap<>();
        if (id != null) {
            out.put(prefix + "id", id);
        }
        if (name != null) {
            out.put(prefix + "name", name);
        }
        return out;
    }
}
