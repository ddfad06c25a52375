// Stand-in for Google Play billing: only what t4.BillingManager calls, under the names it calls.
// The store lives in memory and answers at once, on the caller's thread. It answers unpaid: only code
// among the tests sets `paid`.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public interface ProductDetailsResponseListener {
        void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
    }

    public interface AcknowledgePurchaseResponseListener {
        void onAcknowledgePurchaseResponse(BillingResult billingResult);
    }

    /** The store's catalogue, set up in the store's console: empty at first. */
    public static final List<ProductDetails> catalogue = new ArrayList<>();
    /** The purchases that the store holds. */
    static final List<Purchase> held = new ArrayList<>();
    static boolean paid;

    private final PurchasesUpdatedListener purchasesListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        // The context is dropped here; the library's builder keeps it to bind the Play service.
        return new Builder(null);
    }

    /** Built by setListener(listener), enablePendingPurchases(params), a(). */
    public record Builder(PurchasesUpdatedListener listener) {
        public Builder setListener(PurchasesUpdatedListener listener) { return new Builder(listener); }

        public Builder enablePendingPurchases(PendingPurchasesParams params) { return this; }

        public BillingClient a() { return new BillingClient(listener); }
    }

    private static BillingResult result(int code) {
        return new BillingResult(code == BillingResponseCode.OK ? "" : "response code " + code, code);
    }

    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        // Setup always succeeds here; the library's setup can report a failure such as
        // BILLING_UNAVAILABLE.
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    /** Whether it is connected. */
    public boolean i() {
        return ready;
    }

    /** Ends the connection. */
    public void d() {
        ready = false;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        // Never checks ready, so it answers even after d(); the library's client gives
        // SERVICE_DISCONNECTED once the connection has ended.
        listener.onProductDetailsResponse(result(BillingResponseCode.OK), catalogue.stream().filter(details -> params.products().stream()
                .anyMatch(product -> product.productId().equals(details.productId()) && product.type().equals(details.type()))).toList());
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(result(BillingResponseCode.OK),
                held.stream().filter(purchase -> purchase.type().equals(params.type())).toList());
    }

    /**
     * Returns nothing and shows no purchase screen; the library returns a BillingResult and lets
     * the user decide the outcome.
     */
    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.products().get(0).details();
        if (held.stream().anyMatch(purchase -> purchase.productId().equals(details.productId()))) {
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null);
        } else if (!paid) {
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
        } else {
            Purchase purchase = new Purchase(details.productId(), details.type(), Purchase.PurchaseState.PURCHASED,
                    "GPA." + UUID.randomUUID(), UUID.randomUUID().toString(), false);
            held.add(purchase);
            purchasesListener.onPurchasesUpdated(result(BillingResponseCode.OK), List.of(purchase));
        }
    }

    private static Purchase heldPurchase(String token) {
        return held.stream().filter(purchase -> purchase.j().equals(token)).findFirst().orElse(null);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = heldPurchase(params.token());
        boolean consumed = purchase != null && purchase.type().equals(ProductType.INAPP) && held.remove(purchase);
        listener.onConsumeResponse(result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED), params.token());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = heldPurchase(params.token());
        if (purchase != null) {
            held.set(held.indexOf(purchase), new Purchase(purchase.productId(), purchase.type(), purchase.h(), purchase.c(), purchase.j(), true));
        }
        listener.onAcknowledgePurchaseResponse(result(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED));
    }
}
