/*
 * Holds the currency and rate pairs that RateService parses from the server's data array; the list
 * is kept as passed in, without a copy.
 */
package v4;

import java.util.List;

/** The exchange-rate server's answer. */
public class ExchangeRateBean {
    private final List<Rate> data;

    public ExchangeRateBean(List<Rate> data) {
        this.data = data;
    }

    public List<Rate> getData() {
        return data;
    }

    public static class Rate {
        private final String currency;
        /**
         * E.g. 3.0 for EUR means 10.00 EUR is worth 3.33 USD.
         */
        private final double rate;

        public Rate(String currency, double rate) {
            this.currency = currency;
            this.rate = rate;
        }

        public String getCurrency() {
            return currency;
        }

        /** Units of the currency for one USD. */
        public double getRate() {
            return rate;
        }
    }
}
