/*
 * Static holders that billing code fills from the store's answers and other code reads. Nothing is
 * saved, so after a process restart every value is false, null or 0. Prices come both as the
 * store's formatted text and in micros, where 1,000,000 micros make one unit, e.g. 10,000,000 for
 * €10.00.
 */
package w4;

/** What the store told about prices and the subscription, kept in memory. */
public class BillingData {
    static boolean subscribed;
    static String recoveryPrice;
    static String weeklyPrice;
    private static long inAppPriceMicros;
    private static long subsPriceMicros;

    public static void setSubscribed(boolean value) {
        subscribed = value;
    }

    public static void setRecoveryPrice(String formattedPrice) {
        recoveryPrice = formattedPrice;
    }

    public static void setWeeklyPrice(String formattedPrice) {
        weeklyPrice = formattedPrice;
    }

    public static void setInAppPrice(long micros) {
        inAppPriceMicros = micros;
    }

    public static void setSubsPrice(long micros) {
        subsPriceMicros = micros;
    }

    public static long getInAppPriceMicros() {
        return inAppPriceMicros;
    }

    public static long getSubsPriceMicros() {
        return subsPriceMicros;
    }
}
