/*
 * Bridges the web page's JavaScript and the Android side of the receiver. The static asset loader
 * extracts the local page files before anything loads. A JavaScript-callable DOMContentLoaded hook
 * hands each event to registered listeners on the main thread, filtered by tab name. Other methods
 * move focus and visibility between the page-cast, moretv and livetv iframes by evaluating
 * scripts. The buffering methods show a progress circle after a 100 ms delay, and each hide method
 * cancels any show that has not yet run.
 */
package org.chromium.caster_receiver_apk.SubModule;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import cn.seldanix.base.AssetsFileExtractor;
import cn.seldanix.process_utils.ReleaseTvConfig;

import java.util.ArrayList;
import java.util.List;

import org.chromium.caster_receiver_apk.TvMainActivity;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.JavascriptInterface;

//这个类中有很多js,java互调的东西。
public class SystemJsDelegate {
    private static final String TAG = "SystemJsDelegate";

    /**
     * A listener's tabFilter is asked first with the tab name passed from the page, and
     * onEventFired runs only when it returns true; both calls happen on the main thread.
     */
    public interface DOMContentLoadedListener {
        public boolean tabFilter(String tab_name);
        public void onEventFired();
    }

    private TvMainActivity mActivity;
    /**
     * Main-looper handler, so that work started from page callbacks, buffering calls and delayed
     * focus requests runs on the UI thread.
     */
    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Registered DOMContentLoaded listeners, kept free of duplicates by
     * addDOMContentLoadedListener.
     */
    List<DOMContentLoadedListener> mDOMContentLoadedListeners = new ArrayList<DOMContentLoadedListener>();
    private final String mSystemJsLocation;
    /**
     * Static, so it is shared by all instances; it is set true only after an extraction succeeds
     * and is never reset in this class.
     */
    private static boolean mAssetLoaded = false;
    private ContentViewProxy mContentViewProxy; // 因为目前只是给frame_livetv内使用 所以构造方法里初始化
    private boolean mIsLiveTvIframeActive = false;

    public SystemJsDelegate(TvMainActivity activity, ContentViewProxy content_view) {
        mActivity = activity;
        mContentViewProxy = content_view;
        ReleaseTvConfig tv_config = ReleaseTvConfig.getConfig(activity);
        String system_js_location = tv_config.mSystemJsLocation;
        if (!system_js_location.isEmpty()) {
            mSystemJsLocation = system_js_location;
        } else {
            mSystemJsLocation = "file:///data/data/" + activity.getPackageName() + "/asset_res/my_app.html";
        }
    }

    /* 把my_app.html等资源文件从assets解压出来 */
    public static void loadFileFromAsset(Activity ctx, final Runnable callback) {
        ReleaseTvConfig tv_config = ReleaseTvConfig.getConfig(ctx);

        // onExtractDone sets the loaded flag only on success, but it runs a non-null callback in
        // both cases, so the caller must not read a callback as proof of success.
        AssetsFileExtractor ext = new AssetsFileExtractor(ctx, new AssetsFileExtractor.ExtractorListener() {
            @Override
            public void onExtractStart() {
            }

            @Override
            public void onExtractDone(boolean is_success) {
                 if (is_success) {
                     mAssetLoaded = true;
                 }

                 if (callback != null) {
                     callback.run();
                 }
            }
        });
        // With no configured location the local page is used, so the named page, script, image and
        // archive files are extracted; otherwise extractFiles is called with no names.
        if (tv_config.mSystemJsLocation.isEmpty()) {
            ext.extractFiles("my_app.html", "blank.html" , "my_app.js", "condition_timer.js", "console_log.js", "remote_api.js", "web_page_cast.js", "websql.js","bg_disconnected.jpg","game.zip");
        } else {
            ext.extractFiles();
        }
    }


    /**
     * Called by the page's JavaScript once a main frame's DOM is ready, with the name of the tab
     * it belongs to; all listener work is posted to the main thread.
     */
    @JavascriptInterface
    public void mainFrameDOMContentLoaded(final String tab_name) {
        Log.i(TAG, "mainFrameDOMContentLoaded(): tab_name=" + tab_name);
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // Loop over a copy: a listener may remove itself in onEventFired.
                for (DOMContentLoadedListener listener : new ArrayList<DOMContentLoadedListener>(mDOMContentLoadedListeners)) {
                    // The listener decides by tab name whether the event concerns it, so one page
                    // load wakes only the listeners waiting on that tab.
                    if (listener.tabFilter(tab_name)) {
                        listener.onEventFired();
                    }
                }
            }
        });
    }


    public void addDOMContentLoadedListener(DOMContentLoadedListener listener) {
        // indexOf compares with equals, so adding the same listener twice keeps one entry, and a
        // single remove call then fully detaches it.
        if (mDOMContentLoadedListeners.indexOf(listener) == -1) {
            mDOMContentLoadedListeners.add(listener);
        }
    }

    public void removeDOMCOntentLoadedListener(DOMContentLoadedListener listener_to_remove) {
        // Removes the first matching entry; nothing happens if the listener was never added.
        mDOMContentLoadedListeners.remove(listener_to_remove);
    }

    public void requestFocusOnIframe() {
        // Looks up the proxy through the activity's BrowserHelper on every call rather than using
        // the constructor's field, and returns silently while there is no proxy or content view.
        ContentViewProxy content_view_proxy = (ContentViewProxy) mActivity.getHelper("BrowserHelper").getModule("ContentViewProxy");
        if (content_view_proxy == null || content_view_proxy.getContentView() == null) {
            return;
        }

        Log.i(TAG, "requestFocusOnIframe(): old focus view=" + mActivity.getWindow().getDecorView().findFocus());
        // The native content view must hold focus first; the script then moves focus to the
        // page-cast iframe inside the page.
        content_view_proxy.getContentView().requestFocus();
        content_view_proxy.evaluateJavaScript("focusOnPageCastIframe()");
    }
    public void requestFocusOnMoretvIframe() {
        // Same steps as requestFocusOnIframe, but the proxy comes from QuickGetter and the script
        // focuses the moretv iframe's window.
        ContentViewProxy content_view_proxy = QuickGetter.getContentViewProxy(mActivity);
        if (content_view_proxy == null || content_view_proxy.getContentView() == null) {
            return;
        }

        Log.i(TAG, "requestFocusOnIframe(): old focus view=" + mActivity.getWindow().getDecorView().findFocus());
        content_view_proxy.getContentView().requestFocus();
        content_view_proxy.evaluateJavaScript("iframe_moretv_.contentWindow.focus()");
    }
    public void requestFocusOnLivetvIframe() {
        // Uses the proxy passed to the constructor, so this works without a module lookup.
        if (mContentViewProxy == null || mContentViewProxy.getContentView() == null) {
            return;
        }

        Log.i(TAG, "requestFocusOnLivetvIframe(): old focus view=" + mActivity.getWindow().getDecorView().findFocus());
        mContentViewProxy.getContentView().requestFocus();
        mContentViewProxy.evaluateJavaScript("iframe_livetv_.focus()");
    }




    // marks the buffering shows that are still waiting
    private final Object mBufferShowToken = new Object();

    /**
     * All three buffering methods post with a 100 ms delay; the hide methods below run at once and
     * drop a show still waiting.
     */
    public void onStartBufferRemoteVideo() {
        // Posting with mBufferShowToken lets every hide method remove all pending shows at once.
        // The circle therefore appears only if no hide comes within 100 ms of the start.
        mMainThreadHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                CircleAnimView cir = QuickGetter.getCircleAnimView(mActivity);
                // Remote video marks the buffering status and uses the centred circle.
                // onStartBufferVideo marks it and uses the normal circle, and onStartBufferAudio
                // leaves the status untouched.
                cir.setVideoBufferingCircleStatus(true);
                cir.showCenterCircleAnimaView();
            }
        }, mBufferShowToken, SystemClock.uptimeMillis() + 100);
    }

    public void onStartBufferVideo(){
        mMainThreadHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                CircleAnimView cir = QuickGetter.getCircleAnimView(mActivity);
                cir.setVideoBufferingCircleStatus(true);
                cir.showCircleAnimView();
            }
        }, mBufferShowToken, SystemClock.uptimeMillis() + 100);
    }

    public void onStartBufferAudio() {
        mMainThreadHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                CircleAnimView cir = QuickGetter.getCircleAnimView(mActivity);
                cir.showCircleAnimView();
            }
        }, mBufferShowToken, SystemClock.uptimeMillis() + 100);
    }

    public void onHideRemoteVideo() {
        Log.i(TAG, "dev:onHideRemoteVideo");
        // Drops shows that are still waiting first, so a start followed by a quick hide never
        // flashes the circle.
        mMainThreadHandler.removeCallbacksAndMessages(mBufferShowToken);
        CircleAnimView cir = QuickGetter.getCircleAnimView(mActivity);

        cir.setVideoBufferingCircleStatus(false);
        cir.hideCircleAnimView();
        // After hiding, focus goes back to the page-cast iframe through the SystemJsDelegate
        // module registered under UtilsHelper.
        SystemJsDelegate js_delegate = (SystemJsDelegate) mActivity.getModule("UtilsHelper", "SystemJsDelegate");
        js_delegate.requestFocusOnIframe();
    }



    public void hideCircleAnimView() {
        Log.i(TAG, "dev:SystemJsDelegate,hideCircleAnimView");
        // Same cancel-and-hide as onHideRemoteVideo, but focus is left where it is.
        mMainThreadHandler.removeCallbacksAndMessages(mBufferShowToken);
        CircleAnimView cir = QuickGetter.getCircleAnimView(mActivity);

        cir.setVideoBufferingCircleStatus(false);
        cir.hideCircleAnimView();
    }

    public void onHideRemoteAudio() {
        Log.i(TAG, "dev:onHideRemoteAudio");
        // Same steps as onHideRemoteVideo, including returning focus to the page-cast iframe.
        mMainThreadHandler.removeCallbacksAndMessages(mBufferShowToken);
        CircleAnimView cir = QuickGetter.getCircleAnimView(mActivity);

        cir.setVideoBufferingCircleStatus(false);
        cir.hideCircleAnimView();
        SystemJsDelegate js_delegate = (SystemJsDelegate) mActivity.getModule("UtilsHelper", "SystemJsDelegate");
        js_delegate.requestFocusOnIframe();
    }

    public boolean isLivetvActivate() {
        return mIsLiveTvIframeActive;
    }

    public void activateLivetvIframe() {
        // Needs a non-null proxy from the constructor. The page-cast iframe is hidden, the page's
        // enterLivetv runs, and its BrowserViewContext is told to ignore the body focus change.
        mIsLiveTvIframeActive = true;
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.style.display='none'");
        mContentViewProxy.evaluateJavaScript("enterLivetv()");
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");

        // Focus on the livetv iframe is requested 500 ms later on the main thread, not at once.
        mMainThreadHandler.postDelayed(new Runnable(){
            @Override
            public void run(){
                requestFocusOnLivetvIframe();
            }
        }, 500);
    }

    // This function is for the use of livetv,when livetv should exit,you can call this function
    public void exitLivetvIframe() {
        // Reverses activateLivetvIframe: page cast is shown, livetv is hidden, and focus returns
        // to page cast at once rather than after a delay.
        mIsLiveTvIframeActive = false;
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.style.display='block'");
        mContentViewProxy.evaluateJavaScript("iframe_livetv_.style.display='none';");
        mContentViewProxy.evaluateJavaScript("iframe_page_cast_.contentWindow.BrowserViewContext.IgnoreBodyFocusChange()");
        requestFocusOnIframe() ;
        Log.i(TAG, "exitLivetvIframe") ;
    }

    // 返回我的应用 url
    public String getSystemJsLocation() {
        // Either the configured location or the local my_app.html path chosen in the constructor.
        return mSystemJsLocation;
    }

    // from home page,enter screen cast, then exit screen cast, you want to go back to home page
    public void backToHomeNavConfig() {
        PageTabsManager page_tabs_manager = QuickGetter.getPageTabsManager(mActivity);
        // Runs in the tab named home and calls its page-cast iframe's backToHomeNavConfig.
        page_tabs_manager.evalJavascriptOfTab("home","iframe_page_cast_.contentWindow.backToHomeNavConfig()");
    }

}
