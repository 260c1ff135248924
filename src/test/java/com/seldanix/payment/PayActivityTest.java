package com.seldanix.payment;

import static cn.seldanix.basketball_game.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.seldanix.data.TokenData;
import com.seldanix.interfaces.MyBinderService;
import com.seldanix.service.PayService;
import com.seldanix.service_client.Phone;
import com.seldanix.sqlite.PayDatabaseAdapter;
import com.seldanix.tools.DialogManager;
import com.seldanix.tools.HttpTool;
import com.seldanix.tools.PayController;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.PayServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PayActivityTest {

    private static final String APP = "com.example.client";
    /**
     * One serial is shared by every direct recharge in this class, so each test finds its row by
     * it.
     */
    private static final String SERIAL = "20261212083000123";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> clientBroadcasts = new ArrayList<>();
    private PayServer server;
    private PayService service;

    @Before
    public void setUp() throws Exception {
        // The port is fixed. Test paidOrderShowsSuccessAndCloses expects it to be 8092 in the pay
        // URL.
        server = new PayServer(PayServer.PORT);
        // the pay service's binder, as Android hands it to whoever binds the service
        service = Robolectric.setupService(PayService.class);
        IBinder binder = service.onBind(new Intent());
        // A bindService for PayService is then answered with this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PayService.class), binder);
        // The service answers the client on a broadcast whose action is the app key.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                clientBroadcasts.add(intent);
            }
        }, new IntentFilter(APP));
    }

    @After
    public void tearDown() {
        // Polling timers would otherwise outlive the test and poll the next test's server.
        service.getPayController().cancelAllTimer();
        server.stop();
    }

    private ActivityController<PayActivity> startDirectRecharge(int fen) throws Exception {
        Intent intent = new Intent(app, PayActivity.class)
                .putExtra("recharge_type", "direct_recharge")
                .putExtra("appkey", APP).putExtra("appsecret", APP)
                .putExtra("serialnumber", SERIAL).putExtra("userid", "user1")
                .putExtra("cnyamount", fen).putExtra("gooddesc", "金币")
                .putExtra("token", "").putExtra("recharge_url", "");
        return Robolectric.buildActivity(PayActivity.class, intent).setup();
    }

    private Intent clientBroadcast(String payTokenStatus) {
        for (Intent i : clientBroadcasts) {
            if (payTokenStatus.equals(i.getStringExtra("paytokenstatus"))) return i;
        }
        return null;
    }

    /** The result dialog (DialogManager's layout), once shown: the progress dialogs are AlertDialogs too. */
    private static AlertDialog resultDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only the result dialog has dialog_title. A progress dialog gives null here.
        return dialog != null && dialog.findViewById(R.id.dialog_title) != null ? dialog : null;
    }

    private static String dialogText(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void paidOrderShowsSuccessAndCloses() throws Exception {
        PayActivity activity = startDirectRecharge(600).get();
        // The client hears status "1" once the order has its token.
        waitFor("the pay token", () -> server.lastToken() != null && clientBroadcast("1") != null);
        assertEquals("2", service.getDataBaseManager().getStatusBySerialNumber(SERIAL)); // open
        String token = server.lastToken();
        assertEquals(token, service.getDataBaseManager().getTokenBySerialNumber(SERIAL));
        assertEquals("http://127.0.0.1:8092/pay/order/" + token, service.getDataBaseManager().getPayUrlByToken(token));

        // A server status of "3" means paid. The row moves to "4" and the client gets "3" with
        // result true.
        server.setStatus(token, "3");
        waitFor("the success dialog", () -> resultDialog() != null);
        AlertDialog done = resultDialog();
        assertEquals(activity.getString(R.string.title_recharge_succeed), dialogText(done, R.id.dialog_title));
        assertEquals("4", service.getDataBaseManager().getStatusBySerialNumber(SERIAL));
        assertTrue(clientBroadcast("3").getBooleanExtra("result", false));

        // The success dialog counts down and then closes the screen.
        waitFor("the countdown to close the screen", activity::isFinishing);
    }

    @Test
    public void lockedThenFailedOrderShowsBothDialogs() throws Exception {
        PayActivity activity = startDirectRecharge(600).get();
        waitFor("the pay token", () -> clientBroadcast("1") != null);
        String token = server.lastToken();

        // A server status of "4" shows the locked notice as a progress dialog and sets the row to
        // "5".
        server.setStatus(token, "4");
        waitFor("the locked notice", () -> ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing() && clientBroadcast("4") != null);
        assertEquals("5", service.getDataBaseManager().getStatusBySerialNumber(SERIAL));

        // A server status of "7" ends the order. The row becomes "6" and the code is appended to
        // the message.
        server.setStatus(token, "7");
        waitFor("the failure dialog", () -> resultDialog() != null);
        AlertDialog failed = resultDialog();
        assertEquals(activity.getString(R.string.title_recharge_failed), dialogText(failed, R.id.dialog_title));
        assertEquals(activity.getString(R.string.message_recharge_errorcode) + 7, dialogText(failed, R.id.dialog_msg));
        assertEquals("6", service.getDataBaseManager().getStatusBySerialNumber(SERIAL));
    }

    @Test
    public void serverErrorEndsInTheFailureDialogWithItsCode() throws Exception {
        PayActivity activity = startDirectRecharge(0).get(); // the server refuses an amount of 0
        waitFor("the failure dialog", () -> resultDialog() != null);
        AlertDialog failed = resultDialog();
        // The server's error code 1003 follows the message text.
        assertTrue(dialogText(failed, R.id.dialog_msg).startsWith(activity.getString(R.string.message_recharge_errorcode) + 1003));
        assertEquals("6", service.getDataBaseManager().getStatusBySerialNumber(SERIAL));
    }

    @Test
    public void unreachableServerEndsInTheFailureDialog() throws Exception {
        // With no server the request fails, which shows error code 10000.
        server.stop();
        PayActivity activity = startDirectRecharge(600).get();
        waitFor("the failure dialog", () -> resultDialog() != null);
        assertTrue(dialogText(resultDialog(), R.id.dialog_msg)
                .startsWith(activity.getString(R.string.message_recharge_errorcode) + 10000));
        // A new server is started so tearDown has one to stop.
        server = new PayServer(PayServer.PORT);
    }

    @Test
    public void phoneCanCloseThePaymentScreen() throws Exception {
        PayActivity activity = startDirectRecharge(600).get();
        waitFor("the bridge", () -> clientBroadcast("1") != null);
        // This is the same command path a phone uses to leave the payment screen.
        Phone.sendString(activity, "{\"command\":\"exit_payment_activity\"}");
        waitFor("the screen to close", activity::isFinishing);
    }

    @Test
    public void binderCallsAndTheCallbackBroadcast() throws Exception {
        // This is the same binder a bound client receives.
        MyBinderService binder = (MyBinderService) service.onBind(new Intent());

        String serial = binder.rechargeDirect(APP, APP, 300, "体力");
        Intent started = shadowOf(app).getNextStartedActivity();
        // The action is the app's own package plus ".payment". Test
        // binderCallsAndTheCallbackBroadcast also checks the component.
        assertEquals(app.getPackageName() + ".payment", started.getAction());
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName()); // no other app's screen
        assertEquals(serial, started.getStringExtra("serialnumber"));
        assertEquals(300, started.getIntExtra("cnyamount", 0));

        // A plain recharge opens the screen as an indirect recharge.
        String indirect = binder.recharge(APP, APP);
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("indirect_recharge", started.getStringExtra("recharge_type"));
        assertNotNull(indirect);

        server.setBalance(42);
        binder.queryBalance(APP);
        waitFor("the balance", () -> {
            for (Intent i : clientBroadcasts) if ("querybalance".equals(i.getStringExtra("type"))) return true;
            return false;
        });
        // The balance broadcast is taken as the latest one received.
        Intent balance = clientBroadcasts.get(clientBroadcasts.size() - 1);
        assertTrue(balance.getBooleanExtra("result", false));
        assertEquals(42, balance.getIntExtra("balance", 0));

        // a paid order answers the callback with its status
        binder.doRechargeDirect("S1", "user1", APP, APP, 100, "金币");
        waitFor("the order", () -> clientBroadcast("1") != null);
        server.setStatus(server.lastToken(), "3");
        waitFor("the payment", () -> "4".equals(service.getDataBaseManager().getStatusBySerialNumber("S1"))
                && clientBroadcast("3") != null);
        // Clearing the list means a later "3" can only come from the callback below.
        clientBroadcasts.clear();
        // another app, without the app's signature permission, gets no answer
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The callback is sent from another package, which lacks the signature permission.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("callback").putExtra("serialnumber", "S1"));
        // Idling delivers any broadcast first, so the null below means no answer was given.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(clientBroadcast("3"));
        app.sendBroadcast(new Intent("callback").putExtra("serialnumber", "S1"));
        waitFor("the callback's answer", () -> clientBroadcast("3") != null);
        assertEquals("S1", clientBroadcast("3").getStringExtra("serialnumber"));
    }

    @Test
    public void aFinalAnswerOrAnErrorEndsThePollingOfATokenWithNoAppKey() throws Exception {
        PayController controller = service.getPayController();
        controller.doQueryConsumeId();
        String[] tokens = {null, null, "unknown"}; // the server answers an unknown token with its error form
        // The first two tokens are real orders. The third stays "unknown".
        for (int i = 0; i < 2; i++) {
            TokenData data = new TokenData();
            controller.doQueryToken(controller.getConsumeId(), APP, APP, data);
            tokens[i] = data.getToken();
        }
        server.setStatus(tokens[0], "3"); // paid
        server.setStatus(tokens[1], "7"); // failed
        for (String token : tokens) {
            controller.getPayTokenStatus("2", "none", token); // no row, so no app key
        }
        // Every poll must stop: the paid one, the failed one and the one answered with an error.
        waitFor("the polls to end", () -> !controller.findTimerData(tokens[0])
                && !controller.findTimerData(tokens[1]) && !controller.findTimerData(tokens[2]));
    }

    @Test
    public void stoppingTwiceUnbindsThePayServiceOnce() throws Exception {
        ActivityController<PayActivity> controller = startDirectRecharge(600);
        waitFor("the pay token", () -> clientBroadcast("1") != null);
        // The second stop, after a restart, must not unbind the service again.
        controller.pause().stop().restart().start().resume().pause().stop();
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void anErrorDialogCountsDownAgainAfterTheFirst() throws Exception {
        PayActivity activity = startDirectRecharge(600).get();
        DialogManager dialogs = new DialogManager(activity);
        dialogs.showErrorDialog("a", "b");
        AlertDialog first = resultDialog();
        // The first dialog must count down to its end before the second is shown.
        waitFor("the first countdown", () -> !first.isShowing());
        dialogs.showErrorDialog("c", "d");
        AlertDialog second = resultDialog();
        // The second dialog restarts its count instead of keeping the first dialog's ended one.
        waitFor("the second countdown", () -> "2".equals(dialogText(second, R.id.dialog_second)));
        assertTrue(second.isShowing());
    }

    @Test
    public void aLongAnswerIsReadWhole() throws Exception {
        StringBuilder body = new StringBuilder();
        while (body.length() < 5000) body.append("{\"status\":\"1\"}");
        HttpServer chunks = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunks.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // chunked
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < body.length(); i += 700) {
                    out.write(body.substring(i, Math.min(body.length(), i + 700)).getBytes("UTF-8"));
                    out.flush();
                }
            }
        });
        chunks.start();
        try {
            assertEquals(body.toString(), HttpTool.getHttpResponse(app,
                    "http://127.0.0.1:" + chunks.getAddress().getPort() + "/"));
        } finally {
            chunks.stop(0);
        }
    }

    @Test
    public void closingASecondDatabaseLeavesTheServiceOpen() throws Exception {
        // A second adapter on the same database is opened and closed. The service's own connection
        // must still work after that.
        PayDatabaseAdapter second = new PayDatabaseAdapter(app);
        second.open();
        second.close();
        service.getDataBaseManager().addRechargeData("S2", APP);
        assertEquals("0", service.getDataBaseManager().getStatusBySerialNumber("S2"));
    }
}
