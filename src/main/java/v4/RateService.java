/*
 * Builds one GET URL per currency from a base URL held in a system property, and fetches it on a
 * fresh thread for each subscription. The reply must be a JSON object whose data array holds
 * objects with currency and rate fields. Any network or parse failure goes to onError, and no
 * partial list is delivered.
 */
package v4;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import observers.ResultObserver;

/** Asks the exchange-rate server for rates against USD. */
public class RateService {
    /** The setting that holds the server's base URL; by default the rate server from stubs/ on this machine. */
    public static final String BASE_URL_SETTING = "rates.url";
    private static final RateService api = new RateService();

    public static RateService getApi() {
        return api;
    }

    public Request getExchangeRate(String currency) {
        // The base must end with a slash, because the path is appended directly: a base ending in
        // / and EUR give <base>rate?currency=EUR. The property is read on every call, so tests can
        // point it at their own server.
        return new Request(System.getProperty(BASE_URL_SETTING, "http://localhost:8089/")
                + "rate?currency=" + URLEncoder.encode(currency, StandardCharsets.UTF_8));
    }

    public static class Request {
        private final String url;

        Request(String url) {
            this.url = url;
        }

        /** Sends the request off the main thread, and tells the observer on that thread. */
        public void subscribeObserver(ResultObserver<ExchangeRateBean> observer) {
            new Thread(() -> {
                List<ExchangeRateBean.Rate> rates = new ArrayList<>();
                try (InputStream in = new URL(url).openStream()) {
                    JSONArray data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject rate = data.getJSONObject(i);
                        rates.add(new ExchangeRateBean.Rate(rate.getString("currency"), rate.getDouble("rate")));
                    }
                } catch (Exception e) {
                    // The return keeps onSuccess from also running after a failure.
                    observer.onError(e);
                    return;
                }
                // This call sits outside the try, so an exception thrown by onSuccess is not
                // passed to onError; it ends the worker thread.
                observer.onSuccess(new ExchangeRateBean(rates));
            }).start();
        }
    }
}
