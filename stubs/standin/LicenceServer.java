// Stand-in for the full-version (licence) server that FullVersionCheckThread asks through the
// FV_Url meta-data, which can't be had. It always refuses: every check gets "0" (not full version).
//   mvn -q compile exec:java -Dexec.mainClass=standin.LicenceServer
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class LicenceServer {

    public static final int PORT = 8093;

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] refused = "0".getBytes();
            exchange.sendResponseHeaders(200, refused.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(refused);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        start(PORT);
        System.out.println("licence server stand-in on http://127.0.0.1:" + PORT + "/");
    }
}
