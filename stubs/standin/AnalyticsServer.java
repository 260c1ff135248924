// Stand-in for the analytics server (http://analytics.example/, where com.renvanex.tenddata sends),
// which can't be had: it takes every report (POST /session, /apps) and keeps it in memory. The
// tests' hosts file (src/test/resources/hosts) resolves analytics.example to this machine; it
// listens on port 80 like the real one.
//   mvn -q compile exec:java -Dexec.mainClass=standin.AnalyticsServer
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AnalyticsServer {

    public static final int PORT = 80;

    private final HttpServer mServer;
    private final List<String> mReports = new ArrayList<String>();

    public AnalyticsServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            String report = exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (mReports) {
                mReports.add(report);
            }
            System.out.println("report " + report);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The reports taken so far, each "<path> <body>". */
    public List<String> reports() {
        synchronized (mReports) {
            return new ArrayList<String>(mReports);
        }
    }

    public static void main(String[] args) throws IOException {
        new AnalyticsServer(PORT);
        System.out.println("analytics server stand-in on http://127.0.0.1:" + PORT + "/ (analytics.example)");
    }
}
