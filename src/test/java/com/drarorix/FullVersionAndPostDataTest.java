package com.drarorix;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import cn.seldanix.basketball_game.TestUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.LicenceServer;

@RunWith(RobolectricTestRunner.class)
public class FullVersionAndPostDataTest {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void fullVersionCheckIsRefusedByTheLicenceServer() throws Exception {
        HttpServer licence = LicenceServer.start(LicenceServer.PORT);
        try {
            ApplicationInfo ai = new ApplicationInfo();
            ai.metaData = new Bundle();
            ai.metaData.putString("FV_Url", "http://127.0.0.1:" + LicenceServer.PORT + "/check?");
            ai.metaData.putString("FV_PrivateKey", "k");
            FullVersionCheckThread check = new FullVersionCheckThread(RuntimeEnvironment.getApplication(), ai);
            // An array lets the lambda write the answer. Null means no answer yet, which is kept
            // apart from false.
            Boolean[] full = {null};
            check.setHandler(isFull -> full[0] = isFull);
            check.startCheck();
            waitFor("the answer", () -> full[0] != null);
            // The licence server's refusal reaches the handler as false.
            assertFalse(full[0]);
            String request = check.makeFullVersionCheck();
            // The pattern has the port as 8093, so it only matches while LicenceServer.PORT is
            // 8093. The "?" kept at the end of FV_Url is followed directly by "mac=". The sign
            // must be 32 upper-case hex digits.
            assertTrue(request, request.matches("http://127.0.0.1:8093/check\\?mac=.*&game=basketball_game&sign=[0-9A-F]{32}"));
        } finally {
            licence.stop(0);
        }
    }

    @Test
    public void postDataIsKeptWhenThePostFailsAndSentLater() throws Exception {
        String path = dir.getRoot().getPath();
        // Nothing is served on port 1, so the post fails and the data is kept in tmppostlog.xml.
        CPostData failing = new CPostData(path, "http://127.0.0.1:1/log", null, "id1", "zuma", "1.0");
        failing.postData(CPostData.KEY_SYSTEM, "start");
        failing.flush();
        File saved = new File(path, "tmppostlog.xml");
        // The file is written on another thread, so the test waits for it.
        waitFor("the saved log", () -> TestUtil.read(saved).contains("start"));

        List<String> posted = new ArrayList<>();
        // Port 0 lets the system pick a free port.
        HttpServer logServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        logServer.createContext("/log", exchange -> {
            posted.add(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        logServer.start();
        try {
            CPostData later = new CPostData(path, "http://127.0.0.1:" + logServer.getAddress().getPort() + "/log",
                    null, "id1", "zuma", "1.0");
            // Building CPostData already takes the saved log, before anything new is posted.
            assertFalse(saved.exists());
            later.postData(CPostData.KEY_AD, "shown");
            later.flush();
            waitFor("the post", () -> !posted.isEmpty());
            String xml = posted.get(0);
            assertTrue(xml, xml.contains("<androidid>id1</androidid>") && xml.contains("<gamename>zuma</gamename>"));
            assertTrue(xml, xml.contains("type=\"system\"") && xml.contains("<content>start</content>"));
            assertTrue(xml, xml.contains("type=\"ad\"") && xml.contains("<content>shown</content>"));
            // The saved entry and the new one travel in a single post.
            assertEquals(1, posted.size());

            java.nio.file.Files.write(saved.toPath(), "<rootelements><data".getBytes("UTF-8")); // a saved log cut short
            CPostData afterCut = new CPostData(path, "http://127.0.0.1:" + logServer.getAddress().getPort() + "/log",
                    null, "id1", "zuma", "1.0");
            afterCut.postData(CPostData.KEY_SYSTEM, "again");
            afterCut.flush();
            // A cut-short saved log must not stop later data from being posted.
            waitFor("the post after the cut log", () -> posted.size() == 2);
            assertTrue(posted.get(1), posted.get(1).contains("<content>again</content>"));
        } finally {
            logServer.stop(0);
        }
    }
}
