package com.velmenex.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.velmenex.mobile.http.HttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GlobalCfgTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void testFileGivesTheUrlsAndValues() throws Exception {
        // The file goes where load looks for it: the external files directory, or the internal one
        // when there is no external storage. Its name is the loaded name with a "Test" prefix, and
        // the asserts below show load reads it.
        File dir = context.getExternalFilesDir(null) != null ? context.getExternalFilesDir(null) : context.getFilesDir();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Testgame_cfg.xml"))) {
            out.write(("<Root><MainURL URL=\"http://127.0.0.1/main\"/><BBS URL=\"http://127.0.0.1/bbs\"/>"
                    + "<Config Name=\"Sound\" Value=\"true\"/><Config Name=\"Level\" Value=\"3\"/></Root>").getBytes());
        }
        GlobalCfg cfg = new GlobalCfg();
        cfg.load("game_cfg.xml", context);
        assertEquals("http://127.0.0.1/main", cfg.get("MainURL", ""));
        assertEquals("http://127.0.0.1/bbs", cfg.get("BBS", ""));
        // A numeric value comes back as its text through the string getter.
        assertEquals("3", cfg.get("Level", "0"));
        // The boolean getter turns "true" into true.
        assertTrue(cfg.get("Sound", false));
        // A key absent from the file gives back the default passed in.
        assertEquals("none", cfg.get("GM", "none"));

        GlobalCfg missing = new GlobalCfg(); // no test file and no such asset: defaults
        missing.load("other_cfg.xml", context);
        assertFalse(missing.get("Sound", false));
    }

    @Test
    public void httpUtilsGetAndPostReachTheServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply echoes the method, the query and the request body, so each assert sees
            // exactly what was sent.
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
                    + new String(exchange.getRequestBody().readAllBytes())).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
            HttpResponse got = HttpUtils.get(context, base + "?id=7");
            // A GET has an empty body, hence the trailing space.
            assertEquals("GET id=7 ", EntityUtils.toString(got.getEntity()));

            ArrayList<NameValuePair> form = new ArrayList<>();
            form.add(new BasicNameValuePair("score", "120"));
            HttpResponse posted = HttpUtils.post(context, base, form);
            // The POST has no query, so getQuery() gives null, and the form arrives url-encoded as
            // score=120.
            assertEquals("POST null score=120", EntityUtils.toString(posted.getEntity()));
        } finally {
            server.stop(0);
        }
    }
}
