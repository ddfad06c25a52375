// Replacement for the exchange-rate server that v4.RateService asks: java -cp target/classes rates.RateServer PORT CODE=RATE...
// GET /rate?currency=CODE answers {"data":[{"currency":CODE,"rate":RATE}]} (units of CODE for one USD), or {"data":[]}.
package rates;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RateServer {
    /** Serves on this machine's loopback, at the port or at a free one for 0. */
    public static HttpServer start(int port, String... rates) throws IOException {
        Map<String, Double> known = new HashMap<>();
        for (String rate : rates) {
            known.put(rate.split("=")[0], Double.parseDouble(rate.split("=")[1]));
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/rate", exchange -> {
            String currency = String.valueOf(exchange.getRequestURI().getQuery()).replaceFirst("^currency=", "");
            Double rate = known.get(currency);
            String data = rate == null ? "" : "{\"currency\":\"" + currency + "\",\"rate\":" + rate + "}";
            byte[] body = ("{\"data\":[" + data + "]}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
    }
}
