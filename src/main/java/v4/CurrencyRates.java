/*
 * Reads a rate cached in preferences under <currency>_rate_value, written there with putDouble.
 */
package v4;

import com.example.recycle15.tool.PrefsManager;

public class CurrencyRates {
    /** The rate last saved for the currency, -1.0 when none. */
    public static double getSavedRate(String currency) {
        return PrefsManager.getInstance().getDouble(currency + "_rate_value", -1.0);
    }
}
