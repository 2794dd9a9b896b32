// Stand-in for Google Analytics' HitBuilders (play-services-analytics): each builder collects the
// fields set on it, and build() returns them as the hit's map of field name to value.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.analytics.ecommerce.Promotion;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> fields = new LinkedHashMap<>();
        private final List<Product> products = new ArrayList<>();
        private final List<Promotion> promotions = new ArrayList<>();
        private ProductAction productAction;

        protected void set(String name, String value) {
            if (value == null) {
                fields.remove(name);
            } else {
                fields.put(name, value);
            }
        }

        @SuppressWarnings("unchecked")
        public T addProduct(Product product) {
            products.add(product);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T addPromotion(Promotion promotion) {
            promotions.add(promotion);
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T setProductAction(ProductAction action) {
            productAction = action;
            return (T) this;
        }

        /**
         * Keys are plain words such as hitType, category and product1., unlike the Analytics
         * library's builders, which key the map by Measurement Protocol parameters such as &t and
         * &ec.
         */
        public Map<String, String> build() {
            Map<String, String> hit = new LinkedHashMap<>(fields);
            if (productAction != null) {
                hit.putAll(productAction.toFields());
            }
            for (int i = 0; i < products.size(); i++) {
                hit.putAll(products.get(i).toFields("product" + (i + 1) + "."));
            }
            for (int i = 0; i < promotions.size(); i++) {
                hit.putAll(promotions.get(i).toFields("promotion" + (i + 1) + "."));
            }
            return hit;
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("hitType", "event");
        }

        public EventBuilder setCategory(String category) {
            set("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            set("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            set("label", label);
            return this;
        }

        public EventBuilder setValue(long value) {
            set("value", String.valueOf(value));
            return this;
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("hitType", "screenview");
        }
    }
}
