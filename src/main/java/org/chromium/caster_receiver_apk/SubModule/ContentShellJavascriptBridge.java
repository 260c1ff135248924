/*
 * Exposes the TV receiver's native features to web pages: each @JavascriptInterface method is a
 * call a page's script can make, and most of them forward to a helper module fetched from the
 * TvMainActivity, either by helper and module name or through QuickGetter. Calls that touch views,
 * activities or module state are wrapped in a Runnable and posted to mMainThreadHandler, so they
 * run later on the main looper and return nothing to the page. Calls that return a value, such as
 * version, device, memory, tab or history data, run directly on the caller's thread. JSON strings
 * from the page are often parsed before anything is posted, and a parse failure logs and drops the
 * request. The instance keeps a little state across calls: the last accepted game launch time for
 * rate limiting, the live-TV entry time, a cached key-catching module, and values read once in the
 * constructor.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import cn.seldanix.baidulocation.BaiduLoc;
import cn.seldanix.base.JsDialog;
import cn.seldanix.base.VideoHistory;
import cn.seldanix.process_utils.CurrentAppVersion;
import cn.seldanix.process_utils.ReleaseTvConfig;
import cn.seldanix.process_utils.SystemInfo;

import com.seldanix.payment.PayActivity;
import com.seldanix.service_client.SeldaNixTvBridgeClient;
import com.drarorix.gamelauncher.GameLauncher;
import com.velmenex.mobile.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.chromium.caster_receiver_apk.CastLinkerHelper;
import org.chromium.caster_receiver_apk.InputModule.JsCatchedKey;
import org.chromium.caster_receiver_apk.InputModule.KeyboardDispatcher;
import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.JavascriptInterface;
import org.chromium.userlog.UserLog;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentShellJavascriptBridge {
    private static final String TAG = "ContentShellJavascriptBridge";
    /**
     * Bound to the main looper whatever thread builds the bridge, so every Runnable posted below
     * runs on the UI thread, in the order it was posted.
     */
    Handler mMainThreadHandler = new Handler (Looper.getMainLooper());

    /**
     * Time in milliseconds of the last accepted startGame call; 0 means no launch yet, which lets
     * the first request through without a time check.
     */
    private long mApkLaunchTime = 0L;
    /**
     * Read once in the constructor; getMemoryTotal scales this stored value down on every request
     * instead of querying again.
     */
    private long mMemoryTotal = 0L;
    /**
     * Channel string from the manifest meta-data key UMENG_CHANNEL, reported as UMCHN by
     * getDeviceInfo; stays empty when the package lookup fails.
     */
    private String mUmengChannel = "";
    /**
     * Filled lazily on the main thread by the first key-catching call and reused by later ones.
     */
    JsCatchedKey   mJsCatchedKey = null;
    private VideoHistory mVideoHistory;

    /**
     * Set when uploadLiveTVLog gets action 0 and read when it gets action 1; only touched inside
     * posted Runnables, so only on the main thread.
     */
    private Date mEnterLiveTime;

    /**
     * mContext and mActivity hold the same TvMainActivity; mContext serves system services and
     * content resolvers, mActivity serves module lookup and starting activities.
     */
    private Context mContext;
    private TvMainActivity mActivity;

    private BaiduLocJSCallback mBaiduLocJSCallback;

    /**
     * Collects values that do not change while the app runs: total memory, a VideoHistory store
     * tied to the activity, and the channel meta-data.
     */
    public ContentShellJavascriptBridge(TvMainActivity ctx) {
        mContext = ctx;
        mActivity = ctx;

        mMemoryTotal = SystemInfo.getTotalMemory(mActivity);
        mVideoHistory = new VideoHistory(ctx);

        try {
            // GET_META_DATA is needed for info.metaData to be filled; a NameNotFoundException only
            // prints the stack trace and leaves the channel empty.
            ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo(mActivity.getPackageName(), PackageManager.GET_META_DATA);
            mUmengChannel = info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the serial from the current local time, with year, month, day, hour, minute, second
     * and millisecond digits run together, 17 digits in all. Two calls within the same millisecond
     * give the same value. startPay uses it as the payment serial number.
     */
    @SuppressLint("SimpleDateFormat")
    public String generateSerialNumber() {
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date currentTime = new Date(System.currentTimeMillis());
        String serialNumber = df.format(currentTime);
        Log.v(TAG, "generate serialnumber: "+serialNumber);
        return serialNumber;
    }
    /**
     * Reads the ANDROID_ID key through Settings.System and returns it as the payment user id that
     * startPay passes to PayActivity.
     */
    public String getUserId() {
        Log.v(TAG, "generate user id for payment!");
        return Settings.System.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////

    @JavascriptInterface
    public void shutdownActivity() {
        // The exit preparation runs on the main thread after the page's call has already returned.
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                mActivity.prepareToExit();
            }
        });
    }

    /**
     * Posts a return to the home page through the navigation delegate. backToHomePage further down
     * does the same; JavaScript method names are case-sensitive, so each spelling is its own entry
     * point.
     */
    @JavascriptInterface
    public void backToHomepage() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getBrowserNavigationDelegate(mActivity).navBackToHomePage();
            }
        });
    }

    /**
     * Starts an update check only when the UiHelper has an AutoUpdateTv module; otherwise the
     * posted Runnable does nothing.
     */
    @JavascriptInterface
    public void softwareUpdate() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mActivity.hasModule("UiHelper", "AutoUpdateTv")) {
                        ((AutoUpdateTv)mActivity.getModule("UiHelper", "AutoUpdateTv")).StartCheckUpdate(false, true);
                }
            }
        });
    }

    /**
     * Defaults to not forcing a new download.
     */
    @JavascriptInterface
    public String softwareUpdateForTest() {
        return softwareUpdateForTest(false);
    }

    /**
     * The check itself is posted, but the returned path is read right away on the caller's thread,
     * so it may reflect the module's state from before the posted check has run.
     */
    @JavascriptInterface
    public String softwareUpdateForTest(boolean new_download) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mActivity.hasModule("UiHelper", "AutoUpdateTv")) {
                    ((AutoUpdateTv)mActivity.getModule("UiHelper", "AutoUpdateTv")).StartCheckUpdateForTest(false, true, new_download);
                }
            }
        });
        return ((AutoUpdateTv)mActivity.getModule("UiHelper", "AutoUpdateTv")).getUpdateCheckPath();
    }

    /**
     * Always returns JSON with version_code, version_name and valid. With no AutoUpdateTv module
     * or a null result, the fallback is version_code 0, version_name "0.0.0", valid false, so a
     * page can read the three keys either way; a JSON failure yields "{}".
     */
    @JavascriptInterface
    public String getNewVersionInfo() {
        AutoUpdateTv.NewAppVersion new_version_info = null;
        String new_version_json_string = null;
        if(mActivity.hasModule("UiHelper", "AutoUpdateTv")) {
            new_version_info = ((AutoUpdateTv)mActivity.getHelper("UiHelper").getModule("AutoUpdateTv")).getNewVersionInfo();
        }

        try {
            JSONObject new_version_json_obj = new JSONObject();
            if (new_version_info != null) {
                new_version_json_obj.put("version_code", new_version_info.mVersionCode);
                new_version_json_obj.put("version_name", new_version_info.mVersionName);
                new_version_json_obj.put("valid", new_version_info.mValid);
            } else {
                new_version_json_obj.put("version_code", 0);
                new_version_json_obj.put("version_name", "0.0.0");
                new_version_json_obj.put("valid", false);
            }

            new_version_json_string = new_version_json_obj.toString();
        } catch (JSONException e) {
            Log.e(TAG, "getNewVersionInfo JSON error");
            new_version_json_string = "{}";
        }

        return new_version_json_string;
    }

    /**
     * Logs right away on the caller's thread with a fixed action code and the duration as a float;
     * reportJSUserLog2 is the JSON form that also lets the page choose the action.
     */
    @JavascriptInterface
    public void reportJSUserLog(String web_url, String web_title, String content, float duration) {
        UserLog.packUserLogMessage(UserLog.USER_ACTION_REPORT_JS_LOG, duration, web_url, web_title, content, true);
    }

    /**
     * param must hold action, url, title, content and duration. getInt, getString and getLong
     * throw on a missing key, so one missing field drops the whole report with only a log line.
     * Unlike startGame and startPay, parsing happens inside the posted Runnable.
     */
    @JavascriptInterface
    public void reportJSUserLog2(final String param) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jo = new JSONObject(param);
                    int action = jo.getInt("action");
                    String url = jo.getString("url");
                    String title = jo.getString("title");
                    String content = jo.getString("content");
                    long duration = jo.getLong("duration");

                    UserLog.packUserLogMessage(action,duration,url,title,content, true);
                }catch (JSONException e) {
                    Log.e(TAG, "reportJSUserLog2 json process error"+ e.getMessage());
                }
            }
        });
    }

    /**
     * Runs on the caller's thread; the page's callback name goes to AdotHelper unchanged.
     */
    @JavascriptInterface
    public void playVideoByADotSdk(String web_url, String callback) {
        ((AdotHelper)mActivity.getHelper("ThirdPartyHelper").getModule("AdotHelper")).playVideoByADotSdk(web_url, callback);
    }

    @JavascriptInterface
    public void playAdotVideo(String video_url) {
        ((AdotHelper)mActivity.getHelper("ThirdPartyHelper").getModule("AdotHelper")).playAdotVideo(video_url);
    }

    /**
     * Returns "no" when the release config's mUseAdotFor3rdWebSite is off. Otherwise both branches
     * of the device-name test set "yes", so the result is "yes" whatever the base device name is.
     */
    @JavascriptInterface
    public String allowAdotSdk() {
        String allow_adot_sdk = "no";

        if (!ReleaseTvConfig.getConfig(mActivity).mUseAdotFor3rdWebSite) {
            return "no";
        }
        else if(((SystemHelper)mActivity.getHelper("UtilsHelper")
                .getModule("SystemHelper")).getBaseDeviceName().equalsIgnoreCase("unknown")) {
            allow_adot_sdk = "yes";
        }
        else {
            allow_adot_sdk = "yes";
        }

        return allow_adot_sdk;
    }

    /**
     * onHideRemoteVideo, onHideRemoteAudio and the Moretv notifications below only relay page
     * media events to their delegates, posted so the delegates run on the main thread.
     */
    @JavascriptInterface
    public void onHideRemoteVideo() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getSystemJsDelegate(mActivity).onHideRemoteVideo();
            }
        });
    }

    @JavascriptInterface
    public void onHideRemoteAudio() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getSystemJsDelegate(mActivity).onHideRemoteAudio();
            }
        });
    }

    /**
     * reason is final so the anonymous Runnable can capture it, and it is passed on unchanged.
     */
    @JavascriptInterface
    public void onHideMoretvVideo(final String reason) {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getMoreTvHelper(mActivity).onHideMoretvVideo(reason);
            }
        });
    }

    @JavascriptInterface
    public void onPlayMoretvVideo() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getMoreTvHelper(mActivity).onPlayMoretvVideo();
            }
        });
    }

    @JavascriptInterface
    public void onMoretvVideoPlaying() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getMoreTvHelper(mActivity).onMoretvVideoPlaying();
            }
        });
    }

    @JavascriptInterface
    public void onBufferedMoretvVideo() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getMoreTvHelper(mActivity).onBufferedMoretvVideo();
            }
        });
    }

    /**
     * Unlike the Moretv events above, this status report and the buffering notifications below
     * call their delegates directly on the caller's thread.
     */
    @JavascriptInterface
    public void reportMoretvVideoStatus(int duration, int currentTime) {
        QuickGetter.getMoreTvHelper(mActivity).reportMoretvVideoStatus(duration, currentTime);
    }

    @JavascriptInterface
    public void onStartBufferVideo() {
        QuickGetter.getSystemJsDelegate(mActivity).onStartBufferVideo();
    }

    @JavascriptInterface
    public void onStartBufferRemoteVideo() {
        QuickGetter.getSystemJsDelegate(mActivity).onStartBufferRemoteVideo();
    }
    @JavascriptInterface
    public void onStartBufferAudio() {
        QuickGetter.getSystemJsDelegate(mActivity).onStartBufferAudio();
    }

    /**
     * Not posted; the flag is handed straight to the DownloadManager module on the caller's
     * thread.
     */
    @JavascriptInterface
    public void setDownloadNotify(boolean enable) {
        ((DownloadManager)mActivity.getModule("UtilsHelper", "DownloadManager")).setDownloadNotify(enable);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////////

    @JavascriptInterface
    public void changeIntroduceScreen(String change_to_type) {
        // The argument is ignored; the call only logs, so pages that still use it get no error and
        // no effect.
        Log.e(TAG, "changeIntroduceScreen(): Deprecated API");
        return;
    }

    @JavascriptInterface
    public void setIntroduceScreenVisibility(String visible_string) {
        Log.i(TAG, "setIntroduceScreenVisibility(): Deprecated API");
        return;
    }

    @JavascriptInterface
    public void setDisplayDeviceId(String tv_id, String phone_id) {
        Log.e(TAG, "setDisplayDeviceId(): deprecated API, for title bar is removed");
        return;
    }

    @JavascriptInterface
    public String getDeviceName() {
        return ((SystemHelper)mActivity.getModule("UtilsHelper", "SystemHelper")).getDeviceName();
    }

    /**
     * Passing "UTF-8" means the title is used as is.
     */
    @JavascriptInterface
    public void updateWebPageTitle(String title) {
        updateWebPageTitle(title, "UTF-8");
    }

    /**
     * Only a charset of "gbk", in any case, triggers conversion: the string is encoded to GBK
     * bytes and those bytes are decoded as UTF-8. Any other charset leaves the title untouched,
     * and an unsupported encoding also keeps the original.
     */
    @JavascriptInterface
    public void updateWebPageTitle(String title, String char_set) {

        String title_utf8 = title;
        if (char_set.toLowerCase().equals("gbk")) {
            try {
                title_utf8 = new String(title.getBytes("GBK"),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                // keep the original title
            }
        }

        // Copied into a final local so the anonymous Runnable can capture the converted title.
        final String title_final = title_utf8;
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getBrowserNavigationDelegate(mActivity).setWebTitle(title_final);
            }
        });
    }

    /**
     * The flag is inverted: true turns mouse mode off, false turns it on.
     */
    @JavascriptInterface
    public void disableMouseMode(boolean state) {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                ((KeyboardDispatcher)mActivity.getModule("InputHelper", "KeyboardDispatcher")).setMouseMode(!state);

            }
        });
    }

    /**
     * Rate-limited to one accepted call per 5000 ms. With a launch at time t, a call at t+3000 is
     * rejected and the stored time is left alone, while one at t+6000 is accepted and becomes the
     * new reference. The parameter named packageName actually carries the whole game JSON.
     */
    @JavascriptInterface
    public void startGame(String packageName) {
        if (mApkLaunchTime != 0 && (System.currentTimeMillis() - mApkLaunchTime < 5000)) {
            Log.e(TAG, "forbidden relaunch so quick");
        } else {
            // The time is stored before the JSON is checked, so a malformed request still opens a
            // new 5-second window.
            mApkLaunchTime= System.currentTimeMillis();
            final Bundle data_obj = new Bundle();
            // Parsing here rejects bad JSON before anything is posted; the re-serialized string
            // travels to the main thread in a Bundle and is parsed again there.
            try {
                JSONObject json = new JSONObject(packageName);
                data_obj.putString("game_param", json.toString());
            } catch (JSONException e) {
                Log.e(TAG, "startGame(): JSON error");
                return;
            }

            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {

                    Log.i(TAG, "MSG_ID_startGame game_param="+data_obj.getString("game_param"));

                    // Fetched for every request but used only by the two download branches.
                    NativeAppWebLoader native_downloader = ((NativeAppWebLoader)mActivity.getModule("UiHelper", "NativeAppWebLoader"));

                    try {
                        JSONObject json = new JSONObject(data_obj.getString("game_param"));
                        // Adds the app's own version name, so the download call and both launch
                        // intents carry it.
                        json.put("seldanixVersion",CurrentAppVersion.getVerName(mActivity));

                        // Download branch: a packageName with one of the two listed prefixes, or
                        // gametype "3". It is a separate if, so the same request can also match a
                        // launch branch below. packageName is read with getString, so a request
                        // without it ends in the JSONException handler.
                        if (json.getString("packageName").indexOf("com.ci123.") == 0 ||
                                json.getString("packageName").indexOf("com.youjoy.strugglelandlord") == 0 ||
                                (json.has("gametype") && json.getString("gametype").equals("3"))) {

                            native_downloader.downloadGame(json);

                        }


                        // The launch branches exclude each other: the one exact package name or
                        // gametype "2" opens MainActivity; otherwise the listed prefix or gametype
                        // "1" opens GameLauncher. Both read controllerUrl and gameName for the log
                        // call, so if either is missing the exception fires before the activity
                        // starts.
                        if (json.getString("packageName").equals("com.drarorix.runcool") || (json.has("gametype") && json.getString("gametype").equals("2"))) {

                            Intent intent = new Intent(mActivity, MainActivity.class);
                            intent.putExtra("game_param", json.toString());
                            UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_GAME, 0.0f, json.getString("controllerUrl"), json.getString("packageName"), json.getString("gameName"), true);
                            ((CastLinkerHelper) mActivity.getHelper("CastLinkerHelper")).indicateSwitchToGameActivity();
                            // The cast link helper is told about the switch before the game
                            // activity is started.
                            mActivity.startActivity(intent);
                        } else {
                            if (json.getString("packageName").indexOf("com.drarorix.") == 0 || (json.has("gametype") && json.getString("gametype").equals("1"))) {

                                Intent intent = new Intent(mActivity, GameLauncher.class);

                                intent.putExtra("game_param", json.toString());
                                UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_GAME, 0.0f, json.getString("controllerUrl"), json.getString("packageName"), json.getString("gameName"), true);
                                ((CastLinkerHelper) mActivity.getHelper("CastLinkerHelper")).indicateSwitchToGameActivity();
                                mActivity.startActivity(intent);
                            }
                            // gametype "4" downloads only when the request missed the gametype "2"
                            // branch, because this check sits inside its else.
                            if (json.has("gametype") && json.getString("gametype").equals("4")) {

                                native_downloader.downloadGame(json);
                            }
                        }
                    } catch (JSONException e) {
                        Log.e(TAG, "startgame json process error" + e.getMessage());
                    }
                }
            });
        }
    }

    @JavascriptInterface
    public void startMoretvNativeApp(String param) {
        Log.e(TAG, "startMoretvNativeApp(): deprecated API, will NOT call to MoreTv apk");
        return;
    }

    /**
     * The JSON must contain appID, cny and goodsDesc; any missing key logs and returns before
     * anything is posted.
     */
    @JavascriptInterface
    public void startPay(String packageName) {
        final Bundle data_obj = new Bundle();
        try {
            JSONObject json = new JSONObject(packageName);
            data_obj.putString("appkey", json.getString("appID"));
            data_obj.putString("cnyamount", json.getString("cny"));
            data_obj.putString("gooddesc", json.getString("goodsDesc"));
        } catch (JSONException e) {
            Log.e(TAG, "startPay(): JSON error");
            return;
        }

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, PayActivity.class);
                String cny_amount_str = data_obj.getString("cnyamount");
                // cny is in yuan and becomes fen: "12.5" goes through float, 12.5 times 100 rounds
                // to 1250; "3" has no dot, parses as an int and becomes 300.
                int cny_amount = 0;
                if (cny_amount_str.contains(".")) {
                    cny_amount = Math.round(Float.parseFloat(cny_amount_str)*100);
                } else {
                    cny_amount = Integer.parseInt(cny_amount_str)*100;
                }

                String app_id = data_obj.getString("appkey");

                String gooddesc = data_obj.getString("gooddesc");
                String rechargetype = "direct_recharge";
                // The serial number and the user id are produced on the main thread, once per
                // payment request.
                String serialnumber = generateSerialNumber();
                intent.putExtra("appkey", app_id);
                intent.putExtra("appsecret", app_id);
                intent.putExtra("gooddesc", gooddesc);
                intent.putExtra("recharge_type", rechargetype);
                intent.putExtra("serialnumber", serialnumber);
                intent.putExtra("cnyamount", cny_amount);
                String user_id = getUserId();
                intent.putExtra("userid", user_id);
                intent.putExtra("token", "");
                intent.putExtra("recharge_url", "");
                // The payment helper gets the app id and the amount in fen, and its pay-activity
                // flag is set, all before startActivity launches PayActivity.
                QuickGetter.getPaymentHelper(mActivity).setThirdPartyAppID(app_id);
                QuickGetter.getPaymentHelper(mActivity).setPaymentCnyAmount(String.valueOf(cny_amount));
                UserLog.packUserLogMessage(UserLog.USER_ACTION_LAUNCH_PAYMENT, 0.0f, String.valueOf(cny_amount), app_id,
                        SeldanixPaymentConfig.USER_ACTION_LAUNCH_PAYMENT_THIRDPARTY_WEBAPP, true);

                QuickGetter.getPaymentHelper(mActivity).setPayActivityFlag();

                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Queried synchronously on the caller's thread; showIME uses it to choose the phone keyboard.
     */
    @JavascriptInterface
    public boolean isPhoneConnected() {
        return ((SeldaNixTvBridgeClient)mActivity.getModule("CastLinkerHelper", "SeldaNixTvBridgeClient")).isPhoneConnected();
    }

    /**
     * The JSON must contain packageName, param and activity, though activity may be an empty
     * string. A missing key logs whatever was stored so far, null for keys not reached, and
     * returns.
     */
    @JavascriptInterface
    public void startNativeApp(String json_str) {
        final Bundle data_obj = new Bundle();
        try {
            JSONObject json = new JSONObject(json_str);
            data_obj.putString("packageName", json.getString("packageName"));
            data_obj.putString("param", json.getString("param"));
            data_obj.putString("activity", json.getString("activity"));
        } catch (JSONException e) {
            Log.e(TAG, "kmt: startNativeApp(): JSON error,packageName=" + data_obj.getString("packageName")
                    + ",activity=" + data_obj.getString("activity")
                    + ",param=" + data_obj.getString("param"));
            return;
        }
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                String activity = data_obj.getString("activity");
                Log.d(TAG, "kmt:startNativeApp,package=" + data_obj.getString("packageName"));

                // With an activity name the intent is explicit and is kept only if the package
                // manager reports that activity as exported; an unknown component also drops it.
                // With no name, the package's launch intent is used, which is null when the
                // package has none or is not installed.
                if (activity != null && !activity.isEmpty()) {
                    Log.d(TAG, "kmt:startNativeApp,activityName=" + activity);
                    ComponentName comp = new ComponentName(data_obj.getString("packageName"),
                            activity);
                    intent.setComponent(comp);
                    // a page starts only an activity that any app may start
                    try {
                        if (!mActivity.getPackageManager().getActivityInfo(comp, 0).exported) intent = null;
                    } catch (PackageManager.NameNotFoundException e) {
                        intent = null;
                    }
                } else {
                    intent = mActivity.getPackageManager().getLaunchIntentForPackage(data_obj.getString("packageName"));
                }
                // In both paths param is added as a string extra named "param" before the activity
                // starts.
                if (intent!=null) {
                    intent.putExtra("param",data_obj.getString("param"));
                    mActivity.startActivity(intent);
                }else{
                    Log.e(TAG,"kmt: can't start activity for "+data_obj.getString("packageName")
                            +" due to intent creating failure, please check if it exits");
                }
            }
        });
    }

    @JavascriptInterface
    public void showIME() {
        showIME(false);
    }

    /**
     * The phone keyboard is used only when it is asked for and a phone is connected; otherwise the
     * system soft keyboard is shown for the active shell's content view. Runs on the caller's
     * thread, not posted.
     */
    @JavascriptInterface
    public void showIME(boolean show_phone_ime_if_possible) {
        Log.d(TAG, "showIME(): show_phone_ime_if_possible");
        if(show_phone_ime_if_possible && isPhoneConnected()) {
            QuickGetter.getContentViewProxy(mActivity).showImeIfNeeded();
        } else {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(mActivity.getActiveShell().getContentView(), 0);
        }
    }

    @JavascriptInterface
    public void hideIME() {
        // Hides the soft keyboard attached to the window of the active shell's content view.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mActivity.getActiveShell().getContentView().getWindowToken(), 0);
    }

    @JavascriptInterface
    public void addUserCollectedWebSite(String url,String title) {
        ((BrowserExtension)mActivity.getModule("BrowserHelper", "BrowserExtension")).collectWebSite(url,title);
    }

    @JavascriptInterface
    public void showMenu() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                ((MenuLayoutView)mActivity.getModule("UiHelper", "MenuLayoutView")).troggleMenu();
            }
        });
    }

    @JavascriptInterface
    public String getProductionMode() {
        return ReleaseTvConfig.getConfig(mActivity).mProductionMode;
    }

    @JavascriptInterface
    public String getHomePageUrl() {
        return ((BrowserNavigationDelegate)mActivity.getModule("BrowserHelper", "BrowserNavigationDelegate")).getHomePageUrl();
    }

    @JavascriptInterface
    public void hideTitlebar(boolean flag) {
        Log.e(TAG, "hideTitlebar(): deprecated API, for title bar is removed");
        return;
    }

    /**
     * Constant true, matching hideTitlebar being a no-op.
     */
    @JavascriptInterface
    public boolean isTitleBarHide() {
        return true;
    }

    /**
     * Posted, so the lock takes effect only after the call has returned to the page.
     */
    @JavascriptInterface
    public void lockKeyboard(boolean to_lock) {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                ((KeyboardDispatcher)mActivity.getModule("InputHelper", "KeyboardDispatcher")).lockKeyboard(to_lock);

            }
        });
    }

    /**
     * Reads the "android_id" key from Settings.Secure and returns it unmodified.
     */
    @JavascriptInterface
    public String getAndroidId() {
        return Settings.Secure.getString(mActivity.getContentResolver(), "android_id");
    }

    /**
     * Integer division by 1048576: a stored 2147483648 gives 2048, and any remainder below one
     * full unit is dropped.
     */
    @JavascriptInterface
    public long getMemoryTotal() {
        long memory_total = mMemoryTotal /(1024*1024);

        return memory_total;
    }

    @JavascriptInterface
    public void moveFocusToTitleBar(){
    }

    /**
     * Returns version_code and version_name of the running app as JSON, or "{}" if building the
     * JSON fails.
     */
    @JavascriptInterface
    public String getAppVersionString() {
        String version_json_string = null;

        try {
            JSONObject version_json_obj = new JSONObject();
            version_json_obj.put("version_code", CurrentAppVersion.getVerCode(mActivity));
            version_json_obj.put("version_name", CurrentAppVersion.getVerName(mActivity));
            version_json_string = version_json_obj.toString();
        } catch (JSONException e) {
            Log.e(TAG, "getAppVersionString JSON error");
            version_json_string = "{}";
        }

        return version_json_string;
    }

    /**
     * Keys: MODEL holds the real device name from the release config, SDK_INT and VERSION the OS
     * level and release, BOARD the board name, IP the address from SystemInfo, and UMCHN the
     * channel read in the constructor. A JSON failure yields "{}".
     */
    @JavascriptInterface
    public String getDeviceInfo() {
        String version_json_string = null;

        try {
            JSONObject version_json_obj = new JSONObject();
            version_json_obj.put("MODEL", ReleaseTvConfig.getRealDeviceName(mActivity));
            version_json_obj.put("SDK_INT", Build.VERSION.SDK_INT);
            version_json_obj.put("VERSION", Build.VERSION.RELEASE);
            version_json_obj.put("BOARD", Build.BOARD);
            version_json_obj.put("IP", SystemInfo.getIPAddress(true));
            version_json_obj.put("UMCHN", mUmengChannel);

            version_json_string = version_json_obj.toString();
        } catch (JSONException e) {
            Log.e(TAG, "getDeviceInfo JSON error");
            version_json_string = "{}";
        }

        return version_json_string;
    }

    @JavascriptInterface
    public void startUrlInNewTab(String target_url) {
        startUrlInNewTab(target_url, null);
    }

    /**
     * setting_json may be null, which is what the one-argument form passes.
     */
    @JavascriptInterface
    public void startUrlInNewTab(String target_url, final String setting_json) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getBrowserNavigationDelegate(mActivity).navToUrlInNewTab(target_url, setting_json);
            }
        });
    }

    @JavascriptInterface
    public void switchToTab(String name) {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getPageTabsManager(mActivity).switchToTab(name);
            }
        });
    }

    @JavascriptInterface
    public void closeTab(String name) {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getPageTabsManager(mActivity).closeTab(name);
            }
        });
    }

    /**
     * Read directly on the caller's thread, while switchToTab and closeTab are posted, so a
     * listing taken right after either call may not show its effect yet.
     */
    @JavascriptInterface
    public String listTabsName() {
        return QuickGetter.getPageTabsManager(mActivity).listTabsName();
    }

    ////////////////////////////////////////////////////////////////////////////
    /////////////////////// VideoHistory related APIs //////////////////////////
    @JavascriptInterface
    public void recordPlayedVideo(String json_video_info) {
        // The VideoHistory calls here run on the caller's thread; the page's JSON string is passed
        // on as given.
        mVideoHistory.savePlayedVideo(json_video_info);
    }

    @JavascriptInterface
    public String getVideoHistoryList() {
        return mVideoHistory.getAllVideoList();
    }

    @JavascriptInterface
    public void emptyVideoHistoryList() {
        mVideoHistory.emptyVideoHistoryList();

    }

    @JavascriptInterface
    public void removeItem(String sid) {
        mVideoHistory.removeItem(sid);

    }

    /**
     * Sends a full key press: an ACTION_DOWN followed by an ACTION_UP for the same code,
     * synchronously and in that order, so the dispatcher sees a matched pair.
     */
    @JavascriptInterface
    public void simulateKeyEvent(int key) {
        final KeyboardDispatcher keyboard = QuickGetter.getKeyboardDispatcher(mActivity);
        KeyEvent kevt_down = new KeyEvent(KeyEvent.ACTION_DOWN, key);
        keyboard.simulateKeyEvent(kevt_down);
        KeyEvent kevt_up = new KeyEvent(KeyEvent.ACTION_UP, key);
        keyboard.simulateKeyEvent(kevt_up);
    }

    /**
     * The target folder is move_to_folder under /data/data/<package>; the path check and the
     * download request both run on the main thread.
     */
    @JavascriptInterface
    public void backgroundDownloadFile(String download_url, String suggest_file_name, String move_to_folder, int speed_limit_kbs, int thread_max, boolean renew) {
        final TvMainActivity tmp_activity = mActivity;

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                String base_path = "/data/data/"+ mActivity.getPackageName();
                String full_path_move_to = base_path + "/"+ move_to_folder;
                // Refuses folders that resolve outside the base: "../other" becomes
                // /data/data/other and is rejected, while "cache/x" is accepted. An empty folder
                // leaves a trailing slash that resolves to the base itself, which is allowed.
                if (!isInsideFolder(new File(base_path), new File(full_path_move_to))) {
                    Log.e(TAG, "backgroundDownloadFile(): invalid folder " + move_to_folder);
                    return;
                }
                QuickGetter.getSeldaNixTvBridgeClient(tmp_activity).downloadFile(download_url, suggest_file_name, full_path_move_to, null, speed_limit_kbs, thread_max, renew);
            }
        });
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved first.
     * The separator is appended before startsWith so a sibling such as /data/data/pkg2 does not
     * count as inside /data/data/pkg. An IOException during resolution counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String base_path = base.getCanonicalPath();
            String target_path = target.getCanonicalPath();
            return target_path.equals(base_path) || target_path.startsWith(base_path + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    @JavascriptInterface
    public void backgroundInstallWebFile(String download_url, String apk_file_name, int speed_limit_kbs, int thread_max, boolean renew) {
        final TvMainActivity tmp_activity = mActivity;

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getSeldaNixTvBridgeClient(tmp_activity).installWebFile(download_url, apk_file_name, speed_limit_kbs, thread_max, renew);
            }
        });
    }


    ////////////////////////////////////////////////////////////////////////////////
    @JavascriptInterface
    public void addJsCatchedKeyCode(int keycode) {
        // Registers keycode with the key-catching module, fetching and caching the module on first
        // use.
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                Log.d(TAG, "addJsCatchedKeyCode(): keycode=" + keycode);
                if(mJsCatchedKey == null) {
                    mJsCatchedKey = (JsCatchedKey)mActivity.getModule("InputHelper", "JsCatchedKey");
                }
                mJsCatchedKey.addJsCatchedKeyCode(keycode);
            }
        });
    }

    /**
     * keyaction is a KeyEvent action code, for example ACTION_DOWN (0) or ACTION_UP (1); the event
     * is rebuilt from action and code only and handed back to JsCatchedKey.
     */
    @JavascriptInterface
    public void passthroughCatchedKeyCode(int keycode, int keyaction) {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                Log.d(TAG, "passthroughCatchedKeyCode(): keycode=" + keycode + " keyaction=" + keyaction);
                KeyEvent event = null;
                if (mJsCatchedKey == null) {
                    mJsCatchedKey = (JsCatchedKey) mActivity.getModule("InputHelper", "JsCatchedKey");
                }
                event = new KeyEvent(keyaction, keycode);
                mJsCatchedKey.onJsPassthroughCatchedKeyCode(event);
            }
        });
    }

    /**
     * testShowWebView and testDestroyWebView call the bridge client directly, while the introduce
     * show and hide pair below is posted to the main thread.
     */
    @JavascriptInterface
    public void testShowWebView(String testing_url) {
        QuickGetter.getSeldaNixTvBridgeClient(mActivity).showWebView(testing_url);
    }

    @JavascriptInterface
    public void testDestroyWebView() {
        QuickGetter.getSeldaNixTvBridgeClient(mActivity).destroyWebView(null);
    }

    @JavascriptInterface
    public void testShowIntroduce() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getSeldaNixTvBridgeClient(mActivity).showPhoneIntroduce();
            }
        });
    }

    @JavascriptInterface
    public void testHideIntroduce() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getSeldaNixTvBridgeClient(mActivity).hidePhoneIntroduce();
            }
        });
    }

    @JavascriptInterface
    public boolean hasAddressBar() {
        Log.e(TAG, "hasAddressBar(): deprecated");
        return false;
    }

    /**
     * Same behaviour as backToHomepage above.
     */
    @JavascriptInterface
    public void backToHomePage() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                QuickGetter.getBrowserNavigationDelegate(mActivity).navBackToHomePage();
            }
        });
    }

    ////////////////////////////////////////////////////////////////////////////////////

    @JavascriptInterface
    public String getServiceLibInfo() {
        // Returns the bridge client's library info string as is, on the caller's thread.
        return QuickGetter.getSeldaNixTvBridgeClient(mActivity).getLibInfo();
    }

    @JavascriptInterface
    public String getAppConfigJSON() {
        return ReleaseTvConfig.getConfig(mContext).getConfigJSONString();
    }

    /**
     * raw_url, needCrack and callback are forwarded unchanged; the call runs on the caller's
     * thread.
     */
    @JavascriptInterface
    public void parseVideo(String raw_url, boolean needCrack, String callback) {
        QuickGetter.getMoreTvHelper(mActivity).parseVideo(raw_url, needCrack, callback);
    }
    @JavascriptInterface
    public void stopHttpAgent() {
        QuickGetter.getMoreTvHelper(mActivity).stopHttpAgent();
    }

    @JavascriptInterface
    public void printDebugTimeStamp(String tag) {
        QuickGetter.getDebugHelper(mActivity).printDebugTimeStamp(tag);
    }

    /**
     * Posted to the main thread; the three strings go to the bridge client unchanged.
     */
    @JavascriptInterface
    public void enableMultiPlayers(String client_var_name, String client_file_name, String json_params) {

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getSeldaNixTvBridgeClient(mActivity).enableMultiPlayers(client_var_name, client_file_name, json_params);
            }
        });
    }

    /**
     * Does nothing when no socket server proxy exists; the proxy is looked up twice, once for the
     * check and once for the call.
     */
    @JavascriptInterface
    public void initSocketIo(String script_jar_url, String script_jar_filename, String script_packagename) {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                if(QuickGetter.getSocketIoServerProxy(mActivity) != null) {
                    QuickGetter.getSocketIoServerProxy(mActivity).startServer(script_jar_url, script_jar_filename, script_packagename);
                }
            }
        });
    }

    @JavascriptInterface
    public void stopSocketIoServer() {
        mMainThreadHandler.post(new Runnable(){
            @Override
            public void run() {
                if(QuickGetter.getSocketIoServerProxy(mActivity) != null) {
                    QuickGetter.getSocketIoServerProxy(mActivity).stopServer();
                }
            }
        });
    }

    @JavascriptInterface
    public void requestFocusOnIframe() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getSystemJsDelegate(mActivity).requestFocusOnIframe();
            }
        });
    }

    /**
     * The casting notifications below are all posted, so the casting key dispatcher sees them on
     * the main thread in the order the page sent them.
     */
    @JavascriptInterface
    public void onRemoteVideoCasting() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getCastingUiKeyDispatcher(mActivity).onRemoteVideoCasting();
            }
        });
    }

    @JavascriptInterface
    public void onRemoteImageCasting() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getCastingUiKeyDispatcher(mActivity).onRemoteImageCasting();
            }
        });
    }

    @JavascriptInterface
    public void onRemoteVideoHidden() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getCastingUiKeyDispatcher(mActivity).onRemoteVideoHidden();
            }
        });
    }

    @JavascriptInterface
    public void onRemoteImageHidden() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getCastingUiKeyDispatcher(mActivity).onRemoteImageHidden();
            }
        });
    }

    @JavascriptInterface
    public void showCircleAnimView() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ((CircleAnimView)mActivity.getModule("UiHelper", "CircleAnimView")).showCenterCircleAnimaView();
            }
        });
    }

    @JavascriptInterface
    public void activateMoretvIframe(final String value) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getMoreTvHelper(mActivity).activateMoretvIframe(value);
            }
        });
    }

    @JavascriptInterface
    public void exitMoretvIframe( ) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getMoreTvHelper(mActivity).exitMoretvIframe();
            }
        });
    }

    @JavascriptInterface
    public void activateLivetvIframe( ) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() { QuickGetter.getSystemJsDelegate(mActivity).activateLivetvIframe();
            }
        });
    }

    @JavascriptInterface
    public void exitLivetvIframe( ) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() { QuickGetter.getSystemJsDelegate(mActivity).exitLivetvIframe();
            }
        });
    }

    /**
     * Action 0 marks entry and logs a duration of 0. Action 1 logs whole seconds since the last
     * entry, e.g. 95400 ms later gives 95. Action 1 with no recorded entry, or any other action,
     * logs 0. The entry is never cleared, so repeated action-1 calls all measure from the same
     * entry.
     */
    @JavascriptInterface
    public void uploadLiveTVLog(int action) {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                long duration = 0;

                if (action == 0) {
                    mEnterLiveTime = new Date(System.currentTimeMillis());
                } else if( action == 1) {
                    Date tmp = new Date(System.currentTimeMillis());
                    if(mEnterLiveTime != null) {
                        duration = (tmp.getTime() - mEnterLiveTime.getTime())/1000;
                    }
                }

                // The action number is sent in its string form in the title slot of the log
                // message.
                UserLog.packUserLogMessage(UserLog.USER_ACTION_LIVETV, duration, "", String.valueOf(action), "",true);
            }
        });
    }

    @JavascriptInterface
    public void clearMemory() {
        ((SystemHelper)mActivity.getModule("UtilsHelper", "SystemHelper")).clearMemory();
    }

    @JavascriptInterface
    public long getAvailMemory() {
        return SystemInfo.getAvailMemory(mActivity);
    }

    /**
     * The startup screen is told first, then the network status UI is told the home page is ready,
     * both on the main thread.
     */
    @JavascriptInterface
    public void indicateHomePageLoadDone() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ((StartupScreenControl)mActivity.getModule("UiHelper", "StartupScreenControl")).startupMainpageLoadDone();
                ((NetworkStatusUi)mActivity.getModule("UiHelper", "NetworkStatusUi")).notifyHomepageReady();
            }
        });
    }

    /**
     * Returns nothing to the page; the report is triggered through the NetworkStatusUi module.
     */
    @JavascriptInterface
    public void getNetworkTypeStatus() {
        ((NetworkStatusUi)mActivity.getModule("UiHelper", "NetworkStatusUi")).tiggerNetworkTypeReport();
    }

    /**
     * frozePageLoadCover and notifyPageLoadDone call the tab-switching cover directly on the
     * caller's thread.
     */
    @JavascriptInterface
    public void frozePageLoadCover() {
        QuickGetter.getTabSwitchingCover2(mActivity).froze();
    }

    @JavascriptInterface
    public void notifyPageLoadDone() {
        QuickGetter.getTabSwitchingCover2(mActivity).onPageLoadDone();
    }

    @JavascriptInterface
    public void hideCircleAnimView() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                QuickGetter.getSystemJsDelegate(mActivity).hideCircleAnimView();
            }
        });
    }

    /**
     * The shorter forms fill the missing detail text or button labels with null and delegate to
     * the six-argument form.
     */
    @JavascriptInterface
    public void showSelectDialog(String title, String content, String btn_type) {
        showSelectDialog(title, content, null, btn_type, null, null);
    }

    /**
     * Argument order differs between overloads: here the third string is btn_type, while in the
     * four-argument form below it is the detail text.
     */
    @JavascriptInterface
    public void showSelectDialog(String title, String content, String btn_type, String positive_str, String negative_str) {
        showSelectDialog(title, content, null, btn_type, positive_str, negative_str);
    }

    @JavascriptInterface
    public void showSelectDialog(String title, String content, String detail_scroll_content, String btn_type) {
        showSelectDialog(title, content, detail_scroll_content, btn_type, null, null);
    }

    /**
     * Parameters are final so the Runnable can capture them; the dialog opens on the main thread.
     */
    @JavascriptInterface
    public void showSelectDialog(final String title, final String content, final String detail_scroll_content, final String btn_type, final String positive_str, final String negative_str) {

        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                ((JsDialog)mActivity.getModule("UtilsHelper", "JsDialog")).showSelectDialog(title, content, detail_scroll_content, btn_type, positive_str, negative_str);
            }
        });

    }

    /**
     * js_listener is registered only when the UtilsHelper has a BaiduLocJSCallback; locating then
     * starts with that callback, which is null if the module was absent.
     */
    @JavascriptInterface
    public void startLocating(String js_listener) {
        BaiduLocJSCallback cb = mActivity.getModule("UtilsHelper",BaiduLocJSCallback.class);
        if(cb != null) {
            cb.addJSListener(js_listener);
        }
        BaiduLoc obj = mActivity.quickGet(BaiduLoc.class);
        if(obj != null) {
            obj.startLocating_Java(cb);
        }
    }

}
