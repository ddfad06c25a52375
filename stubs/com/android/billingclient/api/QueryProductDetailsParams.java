// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

import java.util.List;

/** Built by a(), setProductList(products), a(). */
public record QueryProductDetailsParams(List<Product> products) {
    public static Builder a() { return new Builder(List.of()); }

    public record Builder(List<Product> products) {
        public Builder setProductList(List<Product> products) { return new Builder(products); }

        public QueryProductDetailsParams a() { return new QueryProductDetailsParams(products); }
    }

    /** Built by a(), b(product id), c(product type), a(). */
    public record Product(String productId, String type) {
        public static ProductBuilder a() { return new ProductBuilder(null, null); }
    }

    public record ProductBuilder(String productId, String type) {
        public ProductBuilder b(String productId) { return new ProductBuilder(productId, type); }

        public ProductBuilder c(String type) { return new ProductBuilder(productId, type); }

        /**
         * A missing id or type gives a Product holding null here, while the Play Billing builder
         * throws instead.
         */
        public Product a() { return new Product(productId, type); }
    }
}
