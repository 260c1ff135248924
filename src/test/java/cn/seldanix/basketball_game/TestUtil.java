package cn.seldanix.basketball_game;

import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;

/** Test helpers shared by the tests. */
public final class TestUtil {
    private TestUtil() {}

    /**
     * Runs the main looper until the condition holds: work from other threads posts to it, and
     * its clock follows the real one.
     */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // A 15 s budget in wall time. Each round moves the looper clock 10 ms and sleeps 10 ms, so
        // other threads get to run.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            // The AssertionError fails the test and names what it waited for.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Whether a log line of this tag contains the text. */
    public static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** A solid PNG (needs native graphics). */
    public static byte[] png(int color) {
        // 8x8 pixels, each one the given ARGB color.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Entries are written in the map's iteration order; an empty byte array gives an empty entry.
     */
    public static void zip(File file, Map<String, byte[]> entries) throws IOException {
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
    }

    public static String read(File f) {
        try {
            return new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8");
        } catch (IOException e) {
            // A missing or unreadable file reads as empty text.
            return "";
        }
    }

    public static void deleteTree(File f) {
        File[] children = f.listFiles();
        // listFiles returns null for a plain or missing file, which ends the recursion there. The
        // delete results are not checked.
        if (children != null) for (File c : children) deleteTree(c);
        f.delete();
    }

    /**
     * Built once per process and reused by every server started after that.
     */
    private static SSLContext logTls;
    private static SSLSocketFactory defaultTls;

    /**
     * The user-log servers' stand-in: an HTTPS server on port 443 (the log hosts resolve to this
     * machine) whose certificate for the two log hosts is made here with the JDK's keytool and
     * trusted by this process. The tests that use it run with the JDK's TLS (ConscryptMode OFF).
     */
    public static HttpsServer startLogServer(HttpHandler handler) throws Exception {
        if (logTls == null) {
            File store = File.createTempFile("userlog", ".p12");
            // Only the unique name is kept, because keytool must create the store itself; an
            // existing empty file does not load as PKCS12.
            store.delete();
            // The key is valid for 2 days and covers both log host names through SAN; keytool's
            // output goes to this process's console.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "log", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=api.userlog.example",
                    "-ext", "SAN=dns:api.userlog.example,dns:log.userlog.example", "-storetype", "PKCS12",
                    "-keystore", store.getPath(), "-storepass", "userlog", "-keypass", "userlog").inheritIO().start();
            // A non-zero exit stops here, before the store is read.
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(store)) {
                keys.load(in, "userlog".toCharArray());
            }
            // The keys stay in memory, so the file is not needed after the load.
            store.delete();
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "userlog".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store serves as the trust store, so clients in this process accept the
            // certificate made above.
            tmf.init(keys);
            logTls = SSLContext.getInstance("TLS");
            logTls.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            // Saves the factory in effect before the first switch; stopLogServer puts it back.
            defaultTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        }
        HttpsURLConnection.setDefaultSSLSocketFactory(logTls.getSocketFactory());
        // Binds loopback port 443; this fails if the port is taken.
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(logTls));
        server.createContext("/", handler);
        server.start();
        return server;
    }

    public static void stopLogServer(HttpsServer server) {
        server.stop(0);
        // Restores the factory saved in startLogServer, so call this only after that has run.
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultTls);
    }
}
