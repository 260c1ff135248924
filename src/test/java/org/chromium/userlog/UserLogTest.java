package org.chromium.userlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.seldanix.basketball_game.TestUtil;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.URI;
import java.net.URLDecoder;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** The log hosts resolve to this machine (src/test/resources/hosts): a local HTTPS server takes the logs. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS, on both ends
public class UserLogTest {

    private final BlockingQueue<URI> requests = new LinkedBlockingQueue<>();
    private HttpsServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Each request's URI is queued and answered 200 with no body. JUnit makes a new instance
        // for every test, so the queue starts empty, and the server is started anew each time.
        server = TestUtil.startLogServer(exchange -> {
            requests.add(exchange.getRequestURI());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        context = RuntimeEnvironment.getApplication();
        new UserLog(context, "tv", 1, "uuid-1", "1.0");
    }

    @After
    public void tearDown() {
        TestUtil.stopLogServer(server);
    }

    /**
     * The payload is everything after "data=", so data must be the last query parameter. 5 is the
     * length of "data=".
     */
    private List<LogInfo> sentLogs(URI request) throws Exception {
        String query = request.getRawQuery();
        String data = URLDecoder.decode(query.substring(query.indexOf("data=") + 5), "UTF-8");
        return JSON.parseArray(data, LogInfo.class);
    }

    @Test
    public void storedLogsAreSentTogetherOnceTwoAreKept() throws Exception {
        File logFile = new File(context.getFilesDir(), "log.json");
        // A single stored log is written to log.json in the files directory and is not sent, which
        // the 300 ms with no request shows.
        UserLog.packUserLogMessage(UserLog.USER_ACTION_BROWSE_WEB, 1.5f, "http://a", "A", "", false);
        assertTrue(logFile.exists());
        assertEquals(1, JSON.parseArray(UserLog.get().getUserLog(), LogInfo.class).size());
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));

        // The second stored log sends both in one request, oldest first, each with the uuid given
        // to UserLog.
        UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_APP, 0f, "http://b", "B", "app", false);
        URI sent = requests.poll(5, TimeUnit.SECONDS);
        assertNotNull(sent);
        assertEquals("/app/index.php/collect/collect/add_user_log", sent.getPath());
        List<LogInfo> logs = sentLogs(sent);
        assertEquals(2, logs.size());
        assertEquals("http://a", logs.get(0).url);
        assertEquals(UserLog.USER_ACTION_LAUNCH_APP, logs.get(1).action);
        assertEquals("uuid-1", logs.get(1).uuid);

        // the sent logs are not kept: the next one waits for a partner again
        UserLog.packUserLogMessage(UserLog.USER_ACTION_BROWSE_WEB, 0f, "http://c", "C", "", false);
        assertNull(requests.poll(300, TimeUnit.MILLISECONDS));
        assertEquals(1, JSON.parseArray(UserLog.get().getUserLog(), LogInfo.class).size());
    }

    @Test
    public void moreTvActionsAreNotSentAndOthersWithNoTitleAre() throws Exception {
        // A MoreTV action is not sent, even with the last argument true.
        UserLog.packUserLogMessage(UserLog.USER_ACTION_MORETV, 0f, "", "", "", true);
        assertNull(requests.poll(500, TimeUnit.MILLISECONDS));
        // This one is sent on its own, and a null title stays null in the sent JSON.
        UserLog.packUserLogMessage(UserLog.USER_ACTION_START_SELDANIX, 0f, "", null, "", true);
        assertNull(sentLogs(requests.poll(5, TimeUnit.SECONDS)).get(0).title);
    }
}
