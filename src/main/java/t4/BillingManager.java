/*
 * Runs Google Play Billing for one weekly subscription and one one-time product. It builds a
 * shared static BillingClient, connects it, loads prices into BillingData, reconciles existing
 * purchases and launches purchase flows. initBillingClient must run first, because connectBilling,
 * queryPurchases, queryProducts and launchBillingFlow all dereference the static client without a
 * null check. Purchase results arrive in purchasesListener, which consumes them, notifies the
 * single PurchaseListener and logs events. Revenue passes through reportRevenue, which converts
 * the local micros price with an exchange rate from RateService. Subscription revenue is reported
 * later by connectBilling, once the stored start time is 3.5 to 5 days old.
 */
package t4;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.example.recycle15.tool.PrefsManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import annotations.NonNullParam;
import jonathanfinerty.once.Once;
import observers.ResultObserver;

import v4.CurrencyRates;
import v4.ExchangeRateBean;
import v4.RateService;

import w4.BillingData;
import w4.EventLogger;

public class BillingManager {
    /**
     * Receives purchase outcomes from purchasesListener. onPurchaseFailed also fires when a
     * product details query in onProductDetailsLoaded is not OK or returns no details.
     */
    public interface PurchaseListener {
        void onPurchase(Purchase purchase);

        void onPurchaseFailed(String message);
    }

    /**
     * Callback for queryPurchases. onSuccess runs only for an OK result with a non-empty list, so
     * an OK result with no purchases reaches onError instead.
     */
    public interface QueryCallback {
        void onSuccess(@NonNull List<Purchase> purchases);

        /**
         * Empty by default, so callers that only care about success can override onSuccess alone.
         */
        default void onError() {}
    }


    /**
     * Fallback amount logged as subscription revenue when no exchange rate can be obtained or
     * found saved.
     */
    public static final double SUBS_PRICE = 13.99;
    /**
     * Fallback amount logged as in-app revenue when no exchange rate is available.
     */
    public static final double INAPP_PRICE = 19.99;

    /**
     * Single listener slot: setListener replaces any earlier listener and clearListener empties
     * it, so only the most recently set screen is notified.
     */
    public PurchaseListener listener;

    public static BillingManager instance;
    public static final String TAG = "MyBillingUtils";
    /**
     * Static and shared by every BillingManager, and created at most once by initBillingClient.
     */
    public static volatile BillingClient billingClient;

    /**
     * Passed to queryProducts when setup succeeds; these ids must match the string cases used in
     * purchasesListener and logRevenueEvent.
     */
    public final String[] subsProductIds = new String[]{"3_free_weekly_pay"};
    public final String[] inAppProductIds = new String[]{"recovery_data_price"};


    /**
     * new BigDecimal(double) keeps the exact binary value, so HALF_DOWN only decides true ties.
     * For example, 0.125 is exact and becomes 0.12, while 2.675 is stored just below itself and
     * becomes 2.67.
     */
    public static double roundToTwoPlaces(double value) {
        BigDecimal bd = new BigDecimal(value);
        bd = bd.setScale(2, RoundingMode.HALF_DOWN);
        return bd.doubleValue();
    }

    /**
     * Lazily creates the singleton; the synchronized modifier keeps two threads from each creating
     * one.
     */
    public synchronized static BillingManager getInstance() {
        if (instance == null) {
            instance = new BillingManager();
        }
        return instance;
    }

    /**
     * Shared by the BillingClient built in initBillingClient, so every purchase flow result lands
     * here.
     */
    public final PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
            // A null or empty list goes to the failure branch. A non-empty list with a non-OK
            // result is dropped silently, with no failure callback.
            if (list != null && !list.isEmpty()) {
                if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                    for (Purchase purchase : list) {
                        if (purchase != null && purchase.h() == Purchase.PurchaseState.PURCHASED) {
                            // Consumption is requested for every PURCHASED entry before the
                            // listener is told, whatever its product id.
                            consumePurchase(purchase);
                            if (listener != null) {
                                listener.onPurchase(purchase);
                            }
                            List<String> products = purchase.g();
                            for (String pid : products) {
                                switch (pid) {
                                    case "3_free_weekly_pay":
                                        // Records the subscription start only when none is stored,
                                        // so a repeat purchase keeps the first time;
                                        // connectBilling measures the 3.5–5 day revenue window
                                        // from it.
                                        if (PrefsManager.getInstance().getWeekSubsTime() == 0) {
                                            PrefsManager.getInstance().putLong("week_subs_time", System.currentTimeMillis());
                                        }
                                        EventLogger.getInstance().logEventParam("subs_success", pid);
                                        break;
                                    case "recovery_data_price":
                                        // In-app revenue is reported at once, using the micros
                                        // price saved by onProductDetailsLoaded and INAPP_PRICE as
                                        // the fallback.
                                        reportRevenue(pid, BillingData.getInAppPriceMicros(), INAPP_PRICE);
                                        EventLogger.getInstance().logEventParam("inapp_success", pid);
                                        break;
                                }
                            }
                        }
                    }
                }
            } else {
                // The text from a() of the result is passed as the failure message.
                if (listener != null) {
                    listener.onPurchaseFailed(billingResult.a());
                }
                // On ITEM_ALREADY_OWNED both product types are queried again with no callback, so
                // the only effect is the acknowledge and consume work in onQueryPurchasesResponse.
                if (billingResult.b() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    queryPurchases(BillingClient.ProductType.SUBS, null);
                    queryPurchases(BillingClient.ProductType.INAPP, null);
                }
            }
        }
    };


    /**
     * Alias of microsToCurrency.
     */
    public static double microsToAmount(long micros) {
        return microsToCurrency(micros);
    }

    public static BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Asynchronous: the event is logged later from the observer, so the caller gets no result. In
     * every path the logged value is the local price divided by a rate, or defaultValue when no
     * rate is known.
     */
    @SuppressLint("CheckResult")
    public static void reportRevenue(String productId, long priceAmountMicros,
                                     double defaultValue) {
        // The rate requested is for the currency code saved in PrefsManager, the same code used to
        // look up the saved fallback rate.
        RateService.getApi().getExchangeRate(PrefsManager.getInstance().getCurrencyCode()).subscribeObserver(new ResultObserver<ExchangeRateBean>() {

            @Override
            public void onSuccess(@NonNullParam ExchangeRateBean exchangeRateBean) {
                // Empty data or a null first entry is treated like a network failure: the rate
                // saved earlier is used instead.
                if (exchangeRateBean.getData().isEmpty() || exchangeRateBean.getData().get(0) == null) {
                    double value = CurrencyRates.getSavedRate(PrefsManager.getInstance().getCurrencyCode());
                    // -1.0 from getSavedRate selects the fixed defaultValue instead of a converted
                    // price.
                    if (value == -1.0) {
                        logRevenueEvent(productId, defaultValue);
                    } else {
                        logRevenueEvent(productId, microsToAmount(priceAmountMicros) / value);
                    }
                    return;
                }
                ExchangeRateBean.Rate rate = exchangeRateBean.getData().get(0);
                String key = rate.getCurrency();
                double value = rate.getRate();
                // Caches the fresh rate under the currency plus "_rate_value", so a later failed
                // request can fall back to it.
                PrefsManager.getInstance().putDouble(key + "_rate_value", value);
                // Example: 70,000,000 micros becomes 70.0 and, with a rate of 5.0, logs 14.0.
                logRevenueEvent(productId, microsToAmount(priceAmountMicros) / value);
            }

            @Override
            public void onError(@NonNullParam Throwable e) {
                double value = CurrencyRates.getSavedRate(PrefsManager.getInstance().getCurrencyCode());
                if (value == -1.0) {
                    logRevenueEvent(productId, defaultValue);
                } else {
                    logRevenueEvent(productId, microsToAmount(priceAmountMicros) / value);
                }
            }
        });
    }

    /**
     * Divides by one million, so 19,990,000 micros gives 19.99. The BigDecimal wrap returns the
     * same double value.
     */
    public static double microsToCurrency(long micros) {
        BigDecimal bigDecimal = new BigDecimal(micros / 1000000D);
        return bigDecimal.doubleValue();
    }

    /**
     * Logs one bundle to up to three events: LTV_Revenue and billing_all_value always, and a
     * per-product event only for the two known ids.
     */
    public static void logRevenueEvent(String productId, double amount) {
        Bundle bundle = new Bundle();
        bundle.putString("productId", productId);
        // The currency is fixed as "USD"; reportRevenue divides by the exchange rate before
        // calling this.
        bundle.putString("currency", "USD");
        bundle.putDouble("value", amount);
        // Sends both the raw amount and a two-decimal copy; for example, 13.994 goes out as 13.994
        // and 13.99.
        bundle.putDouble("Similar_Value", roundToTwoPlaces(amount));
        EventLogger.getInstance().logEvent("LTV_Revenue", bundle);
        if (TextUtils.equals(productId, "3_free_weekly_pay")) {
            EventLogger.getInstance().logEvent("billing_subs_value", bundle);
        } else if (TextUtils.equals(productId, "recovery_data_price")) {
            EventLogger.getInstance().logEvent("billing_inapp_value", bundle);
        }
        EventLogger.getInstance().logEvent("billing_all_value", bundle);
    }


    /**
     * Looks up details for a single product, then onProductDetailsResponse starts the flow if the
     * returned details match productId.
     */
    public void launchPurchase(Activity activity, String productId, String productType) {
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(QueryProductDetailsParams.Product.a().b(productId).c(productType).a());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.a().setProductList(productList).a();
        // Creates the client on first use. initBillingClient also calls connectBilling, but the
        // details query below is issued without waiting for setup to finish.
        if (billingClient == null) {
            initBillingClient(activity);
        }
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> onProductDetailsResponse(productId, activity, billingResult, productDetailsList));
    }

    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }

    // google 支付
    public final void connectBilling() {
        // Starts a connection only when i() on the client is false, so repeated calls do not stack
        // listeners. The client must already exist.
        if (!billingClient.i()) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Product and purchase queries run only after an OK setup; a failed setup
                    // leaves the prices in BillingData as they were.
                    if (billingResult.b() == BillingClient.BillingResponseCode.OK) {
                        queryProducts(getInAppProductIds(), BillingClient.ProductType.INAPP);
                        queryProducts(getSubsProductIds(), BillingClient.ProductType.SUBS);

                        // The callback does nothing, but the response still passes through
                        // onQueryPurchasesResponse, which consumes and acknowledges in-app
                        // purchases.
                        queryPurchases(BillingClient.ProductType.INAPP, new QueryCallback() {
                            @Override
                            public void onSuccess(@NonNull List<Purchase> list) {

                            }

                            @Override
                            public void onError() {

                            }
                        });
                        // Subscription purchases drive the subscribed flag and the delayed revenue
                        // report.
                        queryPurchases(BillingClient.ProductType.SUBS, new QueryCallback() {
                            @Override
                            public void onSuccess(@NonNull List<Purchase> list) {
                                for (Purchase purchase : list) {
                                    List<String> products = purchase.g();
                                    int purchaseState = purchase.h();
                                    for (String pid : products) {
                                        if (TextUtils.equals(pid, "3_free_weekly_pay")) {
                                            // A PENDING subscription counts as not subscribed;
                                            // only PURCHASED sets the flag true.
                                            BillingData.setSubscribed(purchaseState == Purchase.PurchaseState.PURCHASED);
                                            long weekSubsTime = PrefsManager.getInstance().getWeekSubsTime();
                                            // The window runs from 302,400,000 ms (3.5 days) to
                                            // 432,000,000 ms (5 days) after the saved start. The
                                            // Once tag limits this to a single report, so a launch
                                            // outside the window reports nothing and a later one
                                            // inside it still can.
                                            if (weekSubsTime != 0 && !Once.beenDone("ltvWeekSubsTag")
                                                    && System.currentTimeMillis() - weekSubsTime >= 3.5 * 24 * 60 * 60 * 1000
                                                    && System.currentTimeMillis() - weekSubsTime < 5 * 24 * 60 * 60 * 1000L) {
                                                // Marked done right after the request, so a failed
                                                // rate lookup still counts as reported and falls
                                                // back to SUBS_PRICE or the saved rate.
                                                reportRevenue(pid, BillingData.getSubsPriceMicros(), SUBS_PRICE);
                                                Once.markDone("ltvWeekSubsTag");
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                                // Reached on a non-OK result and also when the user holds no
                                // subscription, so having no purchases clears the flag.
                                BillingData.setSubscribed(false);
                            }
                        });
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        }
    }

    private String[] getSubsProductIds() {
        return subsProductIds;
    }

    private String[] getInAppProductIds() {
        return inAppProductIds;
    }

    public void clearListener() {
        this.listener = null;
    }

    /**
     * Calls d() only when the client exists and i() reports true. The static reference is kept, so
     * the same client is reused afterwards.
     */
    public void endConnection() {
        if (billingClient != null) {
            if (billingClient.i()) {
                billingClient.d();
            }
        }
    }

    /**
     * Silently does nothing without a client or purchase, or when the state is not PURCHASED, so
     * pending purchases are left untouched.
     */
    public void consumePurchase(Purchase purchase) {
        if (billingClient == null) {
            return;
        }
        if (purchase == null) {
            return;
        }

        if (purchase.h() == Purchase.PurchaseState.PURCHASED) {
            // Built from j() of the purchase and captured by the listener so that a retry reuses
            // the same parameters.
            ConsumeParams consumeParams = ConsumeParams.b().b(purchase.j()).a();
            ConsumeResponseListener listener = new ConsumeResponseListener() {
                @SuppressLint("CheckResult")
                @Override
                public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String outToken) {
                    // On ERROR the same params and the same listener are submitted again, so the
                    // request repeats for as long as ERROR comes back; any other code ends it.
                    if (billingResult.b() == BillingClient.BillingResponseCode.ERROR) {
                        getBillingClient().consumeAsync(consumeParams, this);
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, listener);
        }
    }

    public static void onAcknowledged(@NonNull BillingResult billingResult) {

    }

    public static void onConsumed(@NonNull BillingResult billingResult) {

    }

    /**
     * Can start one flow per matching entry. Nothing happens, and no listener is told, when the
     * result is not OK or no entry matches.
     */
    public final void onProductDetailsResponse(String productId, Activity activity, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (productDetailsList.size() > 0 && billingResult.b() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails productInfo : productDetailsList) {
                if (productId.equals(productInfo.d())) {
                    launchBillingFlow(activity, productInfo);
                }
            }
        }
    }

    /**
     * Shared handler for every queryPurchases call. It reports to the optional callback, then
     * acknowledges or consumes each returned purchase by product type.
     */
    public final void onQueryPurchasesResponse(QueryCallback callback, String skuType, BillingResult billingResult, List<Purchase> purchases) {
        // The callback runs before acknowledgement, so it sees purchases in their state as
        // returned.
        if (billingResult.b() == BillingClient.BillingResponseCode.OK && !purchases.isEmpty()) {
            if (callback != null) {
                callback.onSuccess(purchases);
            }
            for (Purchase purchase : purchases) {
                if (purchase != null) {
                    if (skuType.equals(BillingClient.ProductType.SUBS)) {
                        // Subscriptions are only acknowledged, and only when n() is false; they
                        // are never consumed here.
                        if (!purchase.n()) {
                            // 谷歌的手动确认
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.b()
                                            .b(purchase.j())
                                            .a();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> onAcknowledged(billingResult1));
                        }
                    } else if (skuType.equals(BillingClient.ProductType.INAPP)) {
                        // 谷歌的手动消耗
                        consumePurchase(purchase);
                        // In-app purchases get both a consume request and, when n() is false, an
                        // acknowledge request.
                        if (!purchase.n()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.b()
                                            .b(purchase.j())
                                            .a();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> onConsumed(billingResult1));
                        }
                    }
                }
                if (purchase != null) {
                    switch (purchase.h()) {
                        case Purchase.PurchaseState.PENDING:
                            break;
                        case Purchase.PurchaseState.PURCHASED:
                            break;
                        case Purchase.PurchaseState.UNSPECIFIED_STATE:
                            break;
                    }
                }
            }
        } else {
            // Non-OK results and empty lists both land here, so callers cannot tell an error from
            // having no purchases.
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * Stores prices from a details response. Both product types write the same "Billing_Code"
     * preference, and queryProducts fires INAPP then SUBS asynchronously, so whichever response
     * arrives last sets it.
     */
    public final void onProductDetailsLoaded(@BillingClient.ProductType String type, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        if (!productDetailsList.isEmpty() && billingResult.b() == BillingClient.BillingResponseCode.OK) {
            for (ProductDetails product : productDetailsList) {
                if (type.equals(BillingClient.ProductType.INAPP)) {
                    ProductDetails.OneTimePurchaseOfferDetails offerDetails = product.c();
                    if (offerDetails != null) {
                        // Every in-app product sets the code and the in-app price, while
                        // setRecoveryPrice is only called for recovery_data_price.
                        PrefsManager.getInstance().putString("Billing_Code", offerDetails.c());
                        if (TextUtils.equals(product.d(), "recovery_data_price")) {
                            BillingData.setRecoveryPrice(offerDetails.a());
                        }
                        BillingData.setInAppPrice(offerDetails.b());
                    }
                } else {
                    List<ProductDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = product.f();
                    if (subscriptionOfferDetailsList != null
                            && !subscriptionOfferDetailsList.isEmpty()) {
                        // Only the first subscription offer is read; any other offers are ignored.
                        List<ProductDetails.PricingPhase> pricingPhaseList =
                                subscriptionOfferDetailsList.get(0).f().a();

                        // The last pricing phase is the one stored, so with phases [trial, weekly]
                        // the weekly phase supplies the code and prices.
                        if (!pricingPhaseList.isEmpty() && pricingPhaseList.get(pricingPhaseList.size() - 1) != null) {
                            PrefsManager.getInstance().putString("Billing_Code", pricingPhaseList.get(pricingPhaseList.size() - 1).e());
                            if (TextUtils.equals(product.d(), "3_free_weekly_pay")) {
                                BillingData.setWeeklyPrice(pricingPhaseList.get(pricingPhaseList.size() - 1).c());
                            }
                            BillingData.setSubsPrice(pricingPhaseList.get(pricingPhaseList.size() - 1).d());
                        }
                    }
                }
            }
        } else {
            // An empty or failed details load is reported through the purchase failure callback,
            // even though no purchase was attempted.
            if (listener != null) {
                listener.onPurchaseFailed(billingResult.a());
            }
        }
    }

    /**
     * Builds a one-product flow. The caller must pass details for a single product and a connected
     * client.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productInfo) {
        // Stays empty for products without subscription offers, such as the in-app product;
        // subscriptions use the first offer's token.
        String offerToken = "";
        if (productInfo.f() != null && !productInfo.f().isEmpty()) {
            ProductDetails.SubscriptionOfferDetails offerDetails = productInfo.f().get(0);
            offerToken = offerDetails.e();
        }
        List<BillingFlowParams.ProductDetailsParams> productParamsList = new ArrayList<>();
        productParamsList.add(BillingFlowParams.ProductDetailsParams.a()
                .setProductDetails(productInfo)
                .b(offerToken)
                .a());
        BillingFlowParams billingParams = BillingFlowParams.a()
                .setProductDetailsParamsList(productParamsList)
                .a();
        billingClient.launchBillingFlow(activity, billingParams);
    }

    /**
     * Asynchronous: results go through onQueryPurchasesResponse with this type and callback. The
     * callback may be null.
     */
    public final void queryPurchases(@BillingClient.ProductType String type, QueryCallback callback) {
        PurchasesResponseListener listener = (result, purchases) -> onQueryPurchasesResponse(callback, type, result, purchases);
        QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.a().b(type).a();
        billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
    }

    /**
     * Sends one batched details query for all ids. An empty id array sends nothing and so triggers
     * no callback.
     */
    public final void queryProducts(String[] productIds, @BillingClient.ProductType String type) { // 在启动时查询价格
        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        for (String productId : productIds) {
            QueryProductDetailsParams.Product queryProduct = QueryProductDetailsParams.Product.a().b(productId).c(type).a();
            productList.add(queryProduct);
        }
        if (!productList.isEmpty()) {
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.a().setProductList(productList).a();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> onProductDetailsLoaded(type, billingResult, productDetailsList));
        }
    }

    /**
     * Uses the application from the activity, so the shared client does not hold the activity
     * itself. It always calls connectBilling, which skips connecting when i() is already true.
     */
    public void initBillingClient(Activity activity) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(activity.getApplication()).setListener(purchasesListener).enablePendingPurchases(PendingPurchasesParams.c().b().a()).a();
        }
        connectBilling();
    }

}
