// Stand-in for the pay (billing) server, which can't be had. R.string.recharge_server points at it
// (http://127.0.0.1:8092/pay/). It answers the payment's GET calls: consumerid, paytoken (with the
// order's payurl), status, confirm and balance; a bad request gets the server's error form
// {"erron":..,"errordescription":..}. Every order stays unpaid (status "1", open) and every
// balance is 0: only a test's own call (setStatus, setBalance) changes them.
//   mvn -q compile exec:java -Dexec.mainClass=standin.PayServer
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayServer {

    public static final int PORT = 8092;
    static final long EXPIRE_MS = 3600000L;

    private final HttpServer mServer;
    private final Set<String> mConsumers = new HashSet<String>();
    private final Map<String, String> mOrders = new HashMap<String, String>();
    private String mLastToken = null;
    private int mBalance = 0;
    private int mNext = 1;

    public PayServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/pay/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** A test's own call: the order becomes paid ("3"), locked ("4") or failed (another code). */
    public synchronized void setStatus(String token, String status) {
        mOrders.put(token, status);
    }

    /** A test's own call: the balance that every consumer gets. */
    public synchronized void setBalance(int balance) {
        mBalance = balance;
    }

    public synchronized String lastToken() {
        return mLastToken;
    }

    private synchronized String answer(String call, Map<String, String> q) {
        switch (call) {
            case "consumerid":
                if (q.get("clientid").isEmpty()) return error(1001, "missing clientid");
                String consumer = "c" + mNext++;
                mConsumers.add(consumer);
                return "{\"consumerid\":\"" + consumer + "\",\"expire\":" + EXPIRE_MS + "}";
            case "paytoken":
                if (!mConsumers.contains(q.get("consumerid"))) return error(1002, "unknown consumerid");
                if (q.get("clientid").isEmpty()) return error(1001, "missing clientid");
                if (q.containsKey("cnyamount") && parse(q.get("cnyamount")) <= 0) return error(1003, "invalid amount");
                String token = "t" + mNext++;
                mOrders.put(token, "1");
                mLastToken = token;
                return "{\"paytoken\":\"" + token + "\",\"expire\":" + EXPIRE_MS
                        + ",\"payurl\":\"http://127.0.0.1:" + mServer.getAddress().getPort() + "/pay/order/" + token + "\"}";
            case "status":
                String status = mOrders.get(q.get("paytoken"));
                if (status == null) return error(1004, "unknown paytoken");
                return "{\"status\":\"" + status + "\",\"expire\":" + EXPIRE_MS + "}";
            case "confirm":
                if (!mOrders.containsKey(q.get("paytoken"))) return error(1004, "unknown paytoken");
                return "{}";
            case "balance":
                if (!mConsumers.contains(q.get("consumerid"))) return error(1002, "unknown consumerid");
                return "{\"account\":" + mBalance + "}";
            default:
                if (call.startsWith("order/") && mOrders.containsKey(call.substring(6))) {
                    return "<html><body>order " + call.substring(6) + ": " + mOrders.get(call.substring(6)) + "</body></html>";
                }
                return null;
        }
    }

    private static String error(int code, String description) {
        return "{\"erron\":" + code + ",\"errordescription\":\"" + description + "\"}";
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        for (String name : new String[] {"clientid", "consumerid", "paytoken"}) {
            query.putIfAbsent(name, "");
        }
        String body = answer(exchange.getRequestURI().getPath().substring("/pay/".length()), query);
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        new PayServer(PORT);
        System.out.println("pay server stand-in on http://127.0.0.1:" + PORT + "/pay/");
    }
}
