package org.chromium.caster_receiver_apk;

import static cn.seldanix.basketball_game.TestUtil.logged;
import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.seldanix.customDialog.CustomDialog;

import com.seldanix.service_client.Phone;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.chromium.caster_receiver_apk.SubModule.ContentShellJavascriptBridge;
import org.chromium.caster_receiver_apk.SubModule.DownloadManager;
import org.chromium.caster_receiver_apk.SubModule.FullScreenVideo;
import org.chromium.caster_receiver_apk.SubModule.MousePointerView;
import org.chromium.caster_receiver_apk.SubModule.RemoteVideoControlReceiver;
import org.chromium.content.browser.Page;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.FileServer;

/** The phone's channels, the update check and the page's downloads. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class TvLinkTest {

    @Rule public TemporaryFolder files = new TemporaryFolder();

    /**
     * logged matches part of a log line, so with an empty message this asserts that nothing at all
     * went to the phone on that pin.
     */
    private static boolean toPhone(String pin, String msg) {
        return logged("CastLinkerReceiverPin", pin + " to phone: " + msg);
    }

    @Test
    public void videoRemoteCommandsReachTheFullScreenVideoAndAnswer() throws Exception {
        Tv tv = Tv.start();
        Phone.sendToPin(tv.activity, "V_C_", "{\"cmd\":15}");
        assertFalse(toPhone("V_C_", "")); // no video is full screen

        // 600 is the length that cmd 11 reports back as "len".
        new FullScreenVideo(600);
        Phone.sendToPin(tv.activity, "V_C_", "{\"cmd\":16}"); // paused, as it was taken to be
        Phone.sendToPin(tv.activity, "V_C_", "{\"cmd\":15}");
        assertTrue(toPhone("V_C_", "{\"type\":13,\"status\":1}"));
        Phone.sendToPin(tv.activity, "V_C_", "{\"cmd\":11}");
        assertTrue(toPhone("V_C_", "{\"type\":10,\"len\":600,\"now\":0}"));
        ((RemoteVideoControlReceiver) tv.js("jRemoteVideoControlReceiver")).setPlayStatus("work");
        // Runs the queued main-thread work so the status answer is logged before the check.
        Tv.idle();
        assertTrue(toPhone("V_C_", "{\"type\":11,\"OV\":\"work\"}"));
        Phone.sendToPin(tv.activity, "V_C_", "{\"cmd\":17}");
        // cmd 17 leaves full screen, so no video is active afterwards.
        assertNull(FullScreenVideo.getActiveInstance());
    }

    @Test
    public void screenshotPinAnswersTheScreenshotsAddress() throws Exception {
        new File("/sdcard").mkdirs(); // the shared storage, as on a device
        Tv tv = Tv.start();
        Phone.sendToPin(tv.activity, "SSPn", "startScreenshot");
        // The host address in between is the device's own, so only the fixed ends of the answer
        // are checked; org.json writes each slash as \/.
        assertTrue(logged("CastLinkerReceiverPin", "SSPn to phone: {\"url\":\"http:\\/\\/"));
        assertTrue(logged("CastLinkerReceiverPin", ":9820\\/screenshot.png\"}"));
        HttpURLConnection shot = (HttpURLConnection) new URL("http://127.0.0.1:9820/screenshot.png").openConnection();
        assertEquals(200, shot.getResponseCode());
        File photo = new File("/sdcard/photo.jpg");
        Files.write(photo.toPath(), data(16));
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:9820/photo.jpg").openConnection();
        assertEquals(404, other.getResponseCode()); // nothing beside the screenshot
        photo.delete();
    }

    @Test
    public void phoneTouchPadDrivesThePointer() throws Exception {
        Tv tv = Tv.start();
        MousePointerView pointer = (MousePointerView) tv.activity.getModule("UiHelper", "MousePointerView");
        Phone.sendToPin(tv.activity, "S_D_", "{\"type\":\"MOUSE_ON\",\"MaxX\":640,\"MaxY\":360}");
        assertTrue(pointer.isShown());
        int x = pointer.getPointerX();
        int y = pointer.getPointerY();
        Phone.sendToPin(tv.activity, "S_D_", "{\"type\":\"MOUSE_MOVE\",\"dx\":10,\"dy\":5}");
        // The phone's 640x360 pad maps onto the 1280x720 screen of the test config, so each step
        // counts twice: dx 10 moves 20 and dy 5 moves 10.
        assertEquals(x + 20, pointer.getPointerX());
        assertEquals(y + 10, pointer.getPointerY());
        Phone.sendToPin(tv.activity, "S_D_", "{\"type\":\"MOUSE_OFF\"}");
        assertFalse(pointer.isShown());
    }

    /** Says yes to the update offer that is showing; returns what the app then starts. */
    private static Intent acceptUpdate(Tv tv) throws InterruptedException {
        // The offer is posted, so the looper runs and then waits until the dialog shows.
        Tv.idle();
        waitFor("the offer", () -> ShadowDialog.getLatestDialog() instanceof CustomDialog
                && ShadowDialog.getLatestDialog().isShowing());
        ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the package", () -> shadowOf(tv.activity).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent off the queue, so a later call sees only what
        // starts after it.
        return shadowOf(tv.activity).getNextStartedActivity();
    }

    @Test
    public void updateCheckFetchesTheNewPackageAndInstallsIt() throws Exception {
        Tv tv = Tv.start();
        ContentShellJavascriptBridge bridge = tv.js("jContentShellJBridge");
        // Before any check has run, the info is version 0, "0.0.0" and not valid.
        JSONObject none = new JSONObject(bridge.getNewVersionInfo());
        assertEquals(0, none.getInt("version_code"));
        assertEquals("0.0.0", none.getString("version_name"));
        assertFalse(none.getBoolean("valid"));

        File update = new File(files.getRoot(), "update");
        update.mkdirs();
        byte[] apk = data(30 * 1024);
        Files.write(new File(update, "app.apk").toPath(), apk);
        byte[] version = "{\"version_code\":2,\"version_name\":\"2.0\",\"apk_url\":\"http://127.0.0.1:8091/update/app.apk\"}".getBytes();
        Files.write(new File(update, "version.json").toPath(), version);
        Files.write(new File(update, "version_test.json").toPath(), version);
        // The file name carries the version_code: code 2 saves as update_2.apk. The path is
        // outside the temporary folder, so it outlives the test.
        File saved = new File("/data/data/cn.seldanix.basketball_game/download/update_2.apk");
        // apk_url above names port 8091, so the server has to listen on the port that URL uses.
        HttpServer server = FileServer.start(files.getRoot(), FileServer.UPDATE_PORT);
        try {
            bridge.softwareUpdate();
            Intent install = acceptUpdate(tv);
            assertEquals(Uri.fromFile(saved), install.getData());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
            JSONObject found = new JSONObject(bridge.getNewVersionInfo());
            assertEquals("2.0", found.getString("version_name"));
            assertTrue(found.getBoolean("valid"));

            new File(update, "app.apk").delete(); // the package fetched before serves again
            // The answer is the folder of the package URL, with the file name dropped.
            assertEquals("http://127.0.0.1:8091/update/", bridge.softwareUpdateForTest());
            assertEquals(Uri.fromFile(saved), acceptUpdate(tv).getData());
            assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));

            bridge.softwareUpdateForTest(true); // fetched anew, from a source that has none now
            Tv.idle();
            waitFor("the offer", () -> ShadowDialog.getLatestDialog().isShowing());
            ((CustomDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("the failed fetch", () -> logged("AutoUpdateTv", "no package"));
            // The failed fetch also removes the package that was saved before.
            assertFalse(saved.exists());
            // The two installs before were taken off the queue, so any intent here would come from
            // the failed fetch.
            assertNull(shadowOf(tv.activity).getNextStartedActivity());

            // a newer version without a package is neither offered nor called the latest
            Files.write(new File(update, "version.json").toPath(), "{\"version_code\":3,\"version_name\":\"3.0\"}".getBytes());
            bridge.softwareUpdate();
            Tv.idle();
            waitFor("the check", () -> bridge.getNewVersionInfo().contains("3.0"));
            // No toast has appeared during the whole test, this check included.
            assertNull(ShadowToast.getLatestToast());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.stop(0);
        }
    }

    /**
     * The fixed seed gives the same bytes on every call, so sizes that match give equal contents
     * to compare.
     */
    private static byte[] data(int size) {
        byte[] data = new byte[size];
        new Random(7).nextBytes(data);
        return data;
    }

    @Test
    public void downloadsFetchInThreadsAndReportProgress() throws Exception {
        byte[] data = data(200 * 1024);
        Files.write(new File(files.getRoot(), "film.bin").toPath(), data);
        // Port 0 lets the system pick a free port, read back below.
        HttpServer server = FileServer.start(files.getRoot(), 0);
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/film.bin";
        File saved = new File("/data/data/cn.seldanix.basketball_game/download/film.bin");
        // Removes a file left by an earlier run, since the download folder is not per test.
        saved.delete();
        try {
            Tv tv = Tv.start();
            ((ContentShellJavascriptBridge) tv.js("jContentShellJBridge")).setDownloadNotify(true);
            DownloadManager downloads = tv.js("jDownloadManager");
            // The last argument is the number of threads; 3 here.
            String token = downloads.startDownload(url, "film.bin", 3);
            waitFor("the download", () -> downloads.getDownloadInfo(token).contains("\"stat\":\"done\""));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
            JSONObject info = new JSONObject(downloads.getDownloadInfo(token));
            assertEquals(100, info.getInt("progress"));
            // 200 * 1024 = 204800 bytes.
            assertEquals(data.length, info.getInt("fileSize"));
            // Progress reaches the page only because download notify was turned on above.
            assertTrue(Page.ran("AppContextReciever.onDownloadProgress("));
            // The list is JSON, which escapes each slash in the path.
            assertTrue(downloads.getDownloadList().contains(saved.getPath().replace("/", "\\/")));
            downloads.deleteDownload(token);
            assertFalse(saved.exists());
            assertEquals("[]", downloads.getDownloadList());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aDownloadWithNoLengthArrivesAndOneWithNoFileAnswersAnError() throws Exception {
        byte[] data = data(200 * 1024);
        HttpServer server = FileServer.start(files.getRoot(), 0);
        server.createContext("/chunked.bin", exchange -> { // no Content-Length: sent in chunks
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        });
        File saved = new File("/data/data/cn.seldanix.basketball_game/download/chunked.bin");
        saved.delete();
        try {
            Tv tv = Tv.start();
            DownloadManager downloads = tv.js("jDownloadManager");
            String root = "http://127.0.0.1:" + server.getAddress().getPort();
            String token = downloads.startDownload(root + "/chunked.bin", "chunked.bin", 2);
            waitFor("the download", () -> downloads.getDownloadInfo(token).contains("\"stat\":\"done\""));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
            downloads.deleteDownload(token);

            // A URL that answers no file and one that is not a URL both return "error" in place of
            // a token and leave no entry and no file.
            assertEquals("error", downloads.startDownload(root + "/none.bin", "none.bin", 2));
            assertEquals("error", downloads.startDownload("not a url", "bad.bin", 2));
            assertEquals("[]", downloads.getDownloadList());
            assertFalse(new File("/data/data/cn.seldanix.basketball_game/download/none.bin").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aSourceThatBreaksOffLeavesTheDownloadPaused() throws Exception {
        List<String> parts = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the first request, with no Range, gets an answer, giving 4096 bytes. Every
            // ranged part then fails.
            if (exchange.getRequestHeaders().getFirst("Range") != null) {
                parts.add(exchange.getRequestHeaders().getFirst("Range"));
                throw new IOException("the network drops"); // the parts get no answer
            }
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        server.start();
        try {
            Tv tv = Tv.start();
            ((ContentShellJavascriptBridge) tv.js("jContentShellJBridge")).setDownloadNotify(true);
            DownloadManager downloads = tv.js("jDownloadManager");
            String token = downloads.startDownload("http://127.0.0.1:" + server.getAddress().getPort() + "/drop.bin", "drop.bin", 2);
            // With 2 threads, two ranged requests show that both parts were tried before the stop.
            waitFor("the download to stop", () -> parts.size() >= 2 // it was at work
                    && downloads.getDownloadInfo(token).contains("\"stat\":\"paused\""));
            waitFor("the page to hear it", () -> Page.ran(
                    "AppContextReciever.onDownloadProgress(\"{\\\"progress\\\":0,\\\"stat\\\":\\\"paused\\\""));
            downloads.deleteDownload(token);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aStoppedDownloadGoesOnFromTheDatabase() throws Exception {
        byte[] data = data(100 * 1024);
        CountDownLatch gate = new CountDownLatch(1);
        List<String> ranges = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The default executor runs handlers one at a time, so one stalled part would hold up the
        // other.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", exchange -> { // a source that stalls after 16 KB of each part until the gate opens
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = 0;
            int to = data.length - 1;
            if (range != null) {
                ranges.add(range);
                // "bytes=51200-102399" gives from 51200 and to 102399; substring(6) skips
                // "bytes=".
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
                to = Integer.parseInt(range.substring(range.indexOf('-') + 1));
            }
            // A ranged request answers 206 with just its slice, to - from + 1 bytes long.
            exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
            try (OutputStream out = exchange.getResponseBody()) {
                // While the gate is closed, each part sends its first 16 KB and then blocks. Once
                // the gate opens, the connection ends without the rest.
                if (range != null && gate.getCount() > 0) {
                    out.write(data, from, 16 * 1024);
                    out.flush();
                    gate.await();
                    exchange.close(); // the connection breaks
                    return;
                }
                out.write(data, from, to - from + 1);
            } catch (Exception e) {
                // the client went away
            }
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/show.bin";
        File saved = new File("/data/data/cn.seldanix.basketball_game/download/show.bin");
        saved.delete();
        try {
            DownloadManager first = Tv.start().js("jDownloadManager");
            String token = first.startDownload(url, "show.bin", 2);
            // A nonzero progress means the first 16 KB of some part was written.
            waitFor("the first parts", () -> first.getDownloadInfo(token).matches(".*\"progress\":[1-9].*"));
            // The pause comes before the gate opens, so the broken connections end a download that
            // is already paused.
            first.pauseDownload(token);
            gate.countDown();
            assertEquals("paused", new JSONObject(first.getDownloadInfo(token)).getString("stat"));

            // A second start reads the paused download back from the database.
            DownloadManager again = Tv.start().js("jDownloadManager"); // the app starts again
            assertTrue(again.getDownloadList().contains("\"stat\":\"paused\""));
            again.resumeDownload(token);
            waitFor("the rest", () -> again.getDownloadInfo(token).contains("\"stat\":\"done\""));
            assertArrayEquals(data, Files.readAllBytes(saved.toPath()));
            // Two ranges from the first start and two from the resume.
            assertEquals(4, ranges.size());
            // The resumed parts start past 0, so the bytes already saved are not fetched again.
            assertFalse(ranges.get(2).startsWith("bytes=0-") || ranges.get(3).startsWith("bytes=0-"));
        } finally {
            server.stop(0);
        }
    }
}
