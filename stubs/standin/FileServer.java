// Stand-in for the servers that only hand out files and can't be had: the game download server
// (gameDownloadUrl of seldanix_tv_config.json, port 8090: game/<game>/ad.zip and main.zip), the
// update server (autoUpdateUrl, port 8091: update/version.json with version_code, version_name and
// apk_url, and the package itself) and the sources of the pages' downloads (jDownloadManager). It
// serves a folder's files (GET and HEAD) with Content-Length and Last-Modified; a byte range
// (Range: bytes=a-b or bytes=a-) comes as 206 with Content-Range, and a range it can't read gets
// the whole file, as from a server that ignores it.
//   mvn -q compile exec:java -Dexec.mainClass=standin.FileServer -Dexec.args="<folder> [port]"
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileServer {

    public static final int GAME_PORT = 8090;
    public static final int UPDATE_PORT = 8091;

    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(exchange, folder));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, File folder) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath());
        boolean inside = file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
        if (!inside || !file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        long start = 0;
        long end = file.length() - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.matches()) {
            long from = Long.parseLong(m.group(1));
            long to = m.group(2).isEmpty() ? end : Math.min(end, Long.parseLong(m.group(2)));
            if (from <= to) {
                start = from;
                end = to;
                status = 206;
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + file.length());
            }
        }
        long length = end - start + 1;
        SimpleDateFormat http_date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        http_date.setTimeZone(TimeZone.getTimeZone("GMT"));
        exchange.getResponseHeaders().set("Last-Modified", http_date.format(new Date(file.lastModified())));
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(length));
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, length);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(start);
            byte[] buffer = new byte[8192];
            while (length > 0) {
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, length));
                if (n < 0) {
                    break;
                }
                out.write(buffer, 0, n);
                length -= n;
            }
        } catch (IOException e) {
            // the client went away (a paused download)
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        File folder = new File(args.length > 0 ? args[0] : "files");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : UPDATE_PORT;
        start(folder, port);
        System.out.println("files of " + folder.getAbsolutePath() + " on http://127.0.0.1:" + port + "/");
    }
}
