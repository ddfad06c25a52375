// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
package com.android.billingclient.api;

import java.util.List;

/** Built by a(), setProductDetailsParamsList(products), a(). */
public record BillingFlowParams(List<ProductDetailsParams> products) {
    public static Builder a() { return new Builder(List.of()); }

    public record Builder(List<ProductDetailsParams> products) {
        public Builder setProductDetailsParamsList(List<ProductDetailsParams> products) { return new Builder(products); }

        /**
         * Builds without any check; the library's build throws when the product list is empty.
         */
        public BillingFlowParams a() { return new BillingFlowParams(products); }
    }

    /** Built by a(), setProductDetails(details), b(offer token), a(). */
    public record ProductDetailsParams(ProductDetails details, String offerToken) {
        public static ParamsBuilder a() { return new ParamsBuilder(null, null); }
    }

    public record ParamsBuilder(ProductDetails details, String offerToken) {
        public ParamsBuilder setProductDetails(ProductDetails details) { return new ParamsBuilder(details, offerToken); }

        public ParamsBuilder b(String offerToken) { return new ParamsBuilder(details, offerToken); }

        public ProductDetailsParams a() { return new ProductDetailsParams(details, offerToken); }
    }
}
