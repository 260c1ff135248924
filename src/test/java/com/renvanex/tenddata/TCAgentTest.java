package com.renvanex.tenddata;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.AnalyticsServer;

@RunWith(RobolectricTestRunner.class)
public class TCAgentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AnalyticsServer server;

    @Before
    public void setUp() throws Exception {
        // the agent keeps its state in statics, which a new process would start without
        TCAgent.initialized = false;
        TCAgent.sessionId = null;
        TCAgent.appId = null;
        TCAgent.resetEventFields();
        TCAgent.loginTime = -1L;
        // This drops tasks queued by an earlier test, so they cannot report into this test's
        // server.
        HandlerHolder.getHandler().removeCallbacksAndMessages(null);
        // The port is fixed, so tearDown must stop it before the next test.
        server = new AnalyticsServer(AnalyticsServer.PORT);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private interface Awaited {
        boolean test(JSONObject reports) throws Exception;
    }

    /** The rows of every report that this server took, table by table. */
    private JSONObject reports() throws Exception {
        JSONObject merged = new JSONObject();
        // Each table starts empty, so a lookup finds an empty array instead of a missing key.
        for (String table : new String[] {"activity", "event", "error"}) merged.put(table, new JSONArray());
        for (String r : server.reports()) {
            // Only session reports are merged. The JSON follows the "/session " prefix.
            if (!r.startsWith("/session ")) continue;
            JSONObject report = new JSONObject(r.substring("/session ".length()));
            for (String table : new String[] {"activity", "event", "error"}) {
                JSONArray rows = report.getJSONArray(table);
                for (int i = 0; i < rows.length(); i++) merged.getJSONArray(table).put(rows.get(i));
            }
            // The app object of the last report wins.
            merged.put("app", report.get("app"));
        }
        return merged;
    }

    /**
     * Sends what the agent stored until the reports show what is awaited: the tasks run on the
     * agent's own threads.
     */
    private JSONObject send(Awaited awaited) throws Exception {
        long[] sent = {0};
        waitFor("the report", () -> {
            // The send is repeated at most every 200 ms. sent[0] starts at 0, so the first poll
            // sends at once.
            if (System.currentTimeMillis() - sent[0] > 200) {
                TCAgent.delaySendSession(7, 0L);
                sent[0] = System.currentTimeMillis();
            }
            try {
                return awaited.test(reports());
            } catch (Exception e) {
                return false;
            }
        });
        return reports();
    }

    /** The last row of the table whose column has this value (an open activity is sent again when it ends). */
    private static JSONObject row(JSONObject report, String table, String column, String value) throws Exception {
        JSONArray rows = report.getJSONArray(table);
        // Searching from the end returns the last row, which is the one sent when the activity
        // ended.
        for (int i = rows.length() - 1; i >= 0; i--) {
            if (value.equals(rows.getJSONObject(i).optString(column))) return rows.getJSONObject(i);
        }
        throw new AssertionError(table + " has no " + column + "=" + value + ": " + rows);
    }

    @Test
    public void initReadsAppIdAndChannelIgnoringCase() throws Exception {
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The keys differ in case from each other, and init must still find both.
        meta.putString("td_app_id", "A1B2");
        meta.putString("Td_Channel_Id", "tv_store");
        TCAgent.init(app);
        // Init finishes on the agent's thread, so the test waits for the flag.
        waitFor("init", () -> TCAgent.initialized);
        assertEquals("A1B2", TCAgent.getAppId());
        assertEquals("tv_store", TCAgent.channel);
    }

    @Test
    public void firstLaunchWithAContextKnowsTheAppIdFirst() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("TD_APP_ID", "A1B2");
        DeviceUtil.context = app;
        // An empty launch id makes the next check a first launch.
        DeviceUtil.saveLaunchId("");
        assertEquals(1, TCAgent.isFirstLaunch(app));
        // The launch id is the device id followed by the app id.
        assertEquals(TCAgent.getDeviceId(app) + "A1B2", DeviceUtil.getLaunchId());
        // The id was saved by the first check, so the second reports 0.
        assertEquals(0, TCAgent.isFirstLaunch(app));
    }

    @Test
    public void sessionsEventsAndErrorsReachTheServer() throws Exception {
        ActivityController<AnalyticsExample> host = Robolectric.buildActivity(AnalyticsExample.class).setup();
        Map<String, Object> data = new HashMap<>();
        data.put("price", 6);
        TCAgent.onEvent(host.get(), "buy", "gold", data);
        TCAgent.onError(host.get(), new IllegalStateException("boom"));
        // Pausing ends the activity, which sends its row again with a duration.
        host.pause();

        JSONObject report = send(r -> r.toString().contains("boom")
                && row(r, "activity", "name", AnalyticsExample.class.getName()).getLong("duration") >= 0);
        String sid = TCAgent.sessionId;
        JSONObject activity = row(report, "activity", "name", AnalyticsExample.class.getName());
        assertEquals(sid, activity.getString("sid"));
        assertTrue(activity.getLong("duration") >= 0);
        JSONObject buy = row(report, "event", "event_id", "buy");
        assertEquals(sid, buy.getString("sid"));
        assertEquals("gold", buy.getString("label"));
        assertEquals(6, new JSONObject(buy.getString("params")).getInt("price"));
        row(report, "event", "event_id", "example_start");
        assertTrue(report.getJSONArray("error").getJSONObject(0).getString("stack").contains("IllegalStateException: boom"));
        assertEquals(app.getPackageName(), report.getJSONObject("app").getString("packageName"));
    }

    @Test
    public void gameLoginLogoutAndUncaughtCrashesAreRecorded() throws Exception {
        TCAgent.init(app, "A1B2", "tv_store");
        TCAgent.gameLogin(1, "player", 7L, "vip", "a1", "北区", "s1", "一服", "", "tv_store", "room");
        TCAgent.gameLogout();
        // From here an uncaught exception on any thread is recorded as an error.
        TCAgent.setReportUncaughtExceptions(true);
        Thread crashing = new Thread(() -> {
            throw new IllegalArgumentException("crash in game");
        });
        crashing.start();
        // Joining makes sure the crash has happened before sending starts.
        crashing.join();

        // Row "55" holds the logout and row "4" the login. The wait needs both the logout and the
        // crash.
        JSONObject report = send(r -> r.toString().contains("crash in game") && r.toString().contains("\"55\""));
        assertEquals("player", new JSONObject(row(report, "event", "event_id", "4").getString("params")).getString("userName"));
        assertTrue(new JSONObject(row(report, "event", "event_id", "55").getString("params")).has("duration"));
    }

    @Test
    public void anEventBeforeInitIsNotLost() throws Exception {
        // The event is sent before any init and must still be reported.
        TCAgent.onEvent(app, "early", "first");
        JSONObject report = send(r -> r.toString().contains("early"));
        assertEquals("first", row(report, "event", "event_id", "early").getString("label"));
    }
}
