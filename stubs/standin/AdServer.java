// Stand-in for the splash-ad server (http://ads.example/, fixed in LauncherView), which can't be
// had: it answers get_ad with one ad (its launcher and detail pages, status 1, shown 3 s) and
// serves those two pages, which call back the view's androidCallback object as the real ones do.
// The tests' hosts file (src/test/resources/hosts) resolves ads.example to this machine; it
// listens on port 80 like the real one.
//   mvn -q compile exec:java -Dexec.mainClass=standin.AdServer
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AdServer {

    public static final int PORT = 80;
    static final String BASE = "http://ads.example/";

    static final String LAUNCHER_PAGE = "<html><body style=\"margin:0;background:#1565C0;color:#fff;font-size:48px\">"
            + "<p>广告</p><script>window.onload = function() { androidCallback.launcherImageLoadAll(); };</script>"
            + "</body></html>";
    static final String DETAIL_PAGE = "<html><body style=\"margin:0;background:#2E7D32;color:#fff;font-size:32px\">"
            + "<p>广告详情</p><p id=\"more\" style=\"display:none\">更多内容</p><script>"
            + "var adxlShowMore = { showMore: function() { document.getElementById('more').style.display = 'block'; } };"
            + "window.onload = function() { androidCallback.detailImageLoadAll(); };</script></body></html>";

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", AdServer::handle);
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getQuery();
        String body = null;
        String type = "text/html; charset=utf-8";
        if (path.equals("/api/common") && "action=get_ad".equals(query)) {
            body = "{\"launcher_url\":\"" + BASE + "launcher.html\",\"detail_url\":\"" + BASE + "detail.html\","
                    + "\"status\":1,\"show_time\":3}";
            type = "application/json";
        } else if (path.equals("/launcher.html")) {
            body = LAUNCHER_PAGE;
        } else if (path.equals("/detail.html")) {
            body = DETAIL_PAGE;
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("ad server stand-in on http://127.0.0.1:" + PORT + "/ (ads.example)");
    }
}
