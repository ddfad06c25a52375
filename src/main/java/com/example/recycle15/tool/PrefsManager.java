/*
 * Wraps one private preferences file as a process-wide singleton; getInstance returns null until
 * init has run, which App does at start. Writes go through apply(), so they show in memory at once
 * and reach disk later. A double is stored as the raw bits of a long, so a key written by
 * putDouble must be read with getDouble, not getLong.
 */
package com.example.recycle15.tool;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's SharedPreferences; the Application initialises it. */
public class PrefsManager {
    private static PrefsManager instance;
    private final SharedPreferences prefs;

    private PrefsManager(Context context) {
        prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PrefsManager(context);
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    public long getWeekSubsTime() {
        return prefs.getLong("week_subs_time", 0);
    }

    /** The store's currency code, USD until the store has told it. */
    public String getCurrencyCode() {
        return prefs.getString("Billing_Code", "USD");
    }

    public double getDouble(String key, double defValue) {
        // With nothing saved, the default's bits go in and come back unchanged, so a default of
        // -1.0 returns -1.0.
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToRawLongBits(defValue)));
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putDouble(String key, double value) {
        putLong(key, Double.doubleToRawLongBits(value));
    }
}
