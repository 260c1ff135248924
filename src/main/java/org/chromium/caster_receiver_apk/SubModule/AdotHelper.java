/*
 * Bridges web-page video requests to an external parser over broadcasts. Construction sends a
 * start broadcast, and playAdotVideo shows a centered buffering spinner, then broadcasts the
 * target URL along with the failure action to answer with. Results arrive only after
 * registerStatusReceiver has run. On success the stored JavaScript callback is run with 'true' and
 * the escaped parsed URL; on failure buffering is cleared, the spinner hidden and the callback run
 * with 'false'. Both receivers then reset the callback name to playVideoWithAdotUrl, and
 * unregisterStatusReceiver releases both receivers and nulls their fields.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;

public class AdotHelper {
    private static final String TAG = "AdotHelper";
    private TvMainActivity mTvMainActivity;
    /**
     * Name of the JavaScript function run on a result. It is set per request by playVideoByADotSdk
     * and read by both receivers, so a second request made before the first answer replaces the
     * callback that the first answer will use.
     */
    private String mPlayVideoByADotCallback;
    /**
     * Spinner changes are posted through this main-looper handler.
     */
    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    private static final String ACTION_PARSE_VIDEO_OK = "com.rockitv.action.PARSE_VIDEO_OK";
    /**
     * Sent as the failAction extra with every play request, so the parser reports failure under
     * this action, which the fail receiver listens for.
     */
    private static final String ACTION_PARSE_VIDEO_FAIL = "com.rockitv.parsevideo_fail";

    public AdotHelper(final TvMainActivity mainActivity) {
        mTvMainActivity = mainActivity;
        startAdotSdk();
    }

    private BroadcastReceiver mAdotSucceedReceiver;
    private BroadcastReceiver mAdotFailReceiver;

    public void registerStatusReceiver() {
        IntentFilter successFilter = new IntentFilter(ACTION_PARSE_VIDEO_OK);
        successFilter.addAction(ACTION_PARSE_VIDEO_OK);
        mAdotSucceedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String parsedUrl = intent.getStringExtra("url");
                Log.d(TAG, "qtn: video url from adot is:" + parsedUrl);
                ContentViewProxy proxy = (ContentViewProxy) mTvMainActivity.getHelper("BrowserHelper")
                        .getModule("ContentViewProxy");
                proxy.evaluateJavaScript(mPlayVideoByADotCallback + "('true','" + escapeJsString(parsedUrl) + "')");
                // Reset after each answer so a later result with no fresh request uses the default
                // callback.
                mPlayVideoByADotCallback = "playVideoWithAdotUrl";
            }
        };
        mTvMainActivity.registerReceiver(mAdotSucceedReceiver, successFilter);

        IntentFilter failFilter = new IntentFilter(ACTION_PARSE_VIDEO_FAIL);
        failFilter.addAction(ACTION_PARSE_VIDEO_FAIL);
        mAdotFailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.d(TAG, "qtn: adot parse video url failed");
                mMainThreadHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        CircleAnimView circleView = (CircleAnimView) mTvMainActivity
                                .getHelper("UiHelper").getModule("CircleAnimView");
                        // Remove buffering mode
                        circleView.setVideoBufferingCircleStatus(false);
                        // hideCircleAnimView returns without doing anything while the buffering
                        // flag is set, so the flag must be cleared on the line before for the hide
                        // to take effect.
                        circleView.hideCircleAnimView();
                    }
                });
                ContentViewProxy proxy = (ContentViewProxy) mTvMainActivity.getHelper("BrowserHelper")
                        .getModule("ContentViewProxy");
                // The failure call passes the literal string 'null' as the URL argument, not a
                // JavaScript null.
                proxy.evaluateJavaScript(mPlayVideoByADotCallback + "('false','null')");
                mPlayVideoByADotCallback = "playVideoWithAdotUrl";
            }
        };
        mTvMainActivity.registerReceiver(mAdotFailReceiver, failFilter);
    }

    public void unregisterStatusReceiver() {
        mTvMainActivity.unregisterReceiver(mAdotSucceedReceiver);
        mAdotSucceedReceiver = null;
        mTvMainActivity.unregisterReceiver(mAdotFailReceiver);
        mAdotFailReceiver = null;
    }

    public void playAdotVideo(final String targetAdotUrl) {
        Log.i(TAG, "qtn: playAdotVideo");
        mMainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                CircleAnimView circleView = (CircleAnimView) mTvMainActivity.getHelper("UiHelper").getModule(
                        "CircleAnimView");
                circleView.showCenterCircleAnimaView();
                // Setting buffering after showing makes later hide calls no-ops until the fail
                // receiver clears it, and lets network-speed text appear in the spinner.
                circleView.setVideoBufferingCircleStatus(true);
            }
        });
        playVideoByADotSdk(targetAdotUrl, "playVideoWithAdotUrl");
    }

    public void playVideoByADotSdk(String url, String adotCallback) {
        Log.d(TAG, "qtn: playVideoByADotSdk, url=" + url);

        // Stored before the broadcast goes out so the callback is already in place when a result
        // comes back.
        mPlayVideoByADotCallback = adotCallback;
        Intent intent = new Intent();
        // setPackage limits delivery of the play request to components in this app's own package.
        intent.setPackage(mTvMainActivity.getPackageName());
        intent.setAction("com.rockitv.action.PLAY_VIDEO_START_WITHSDK");
        intent.putExtra("url", url);
        intent.putExtra("failAction", ACTION_PARSE_VIDEO_FAIL);
        mTvMainActivity.sendBroadcast(intent);
    }

    /**
     * Sent once from the constructor, as an implicit broadcast with no package set.
     */
    private void startAdotSdk() {
        Intent startIntent = new Intent();
        startIntent.setAction("com.rockitv.action.START_SDK");
        mTvMainActivity.sendBroadcast(startIntent);
    }

    // Escapes a value for use inside a single-quoted JavaScript string literal
    private static String escapeJsString(String value) {
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; for example it's becomes it\'s, not it\\'s, which would end the literal.
        // Null stays null and prints as null when concatenated.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
