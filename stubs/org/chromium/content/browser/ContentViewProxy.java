// Stand-in for the browser engine's proxy to the active page (shell), not rebuilt here: it keeps
// the Java objects handed to pages by name (as the pages' script would see them), and the scripts
// it is asked to run only go to the log. There is no page history in the stand-in.
package org.chromium.content.browser;

import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.chromium.content_shell.Shell;
import org.chromium.content_shell.ShellManager;

public class ContentViewProxy {

    private static final String TAG = "ContentViewProxy";

    public interface ContentChangeListener {
        void onContentViewChange(ContentViewCore content_view_core);
    }

    final Map<String, Object> mJavascriptObjects = new LinkedHashMap<String, Object>();
    private final List<ContentChangeListener> mListeners = new ArrayList<ContentChangeListener>();
    private final ShellManager mShellManager;
    private FrameLayout mVideoLayer;
    private ContentViewCore.BrowserStateListener mBrowserStateListener;

    public ContentViewProxy(ShellManager shell_manager) {
        mShellManager = shell_manager;
    }

    public void evaluateJavaScript(String script) {
        Shell active = mShellManager.getActiveShell();
        if (active == null) {
            Log.i(TAG, "no page for: " + script);
        } else {
            active.getContentViewCore().evaluateJavaScript(script, null);
        }
    }

    public void ensuredEvalScript(String script) {
        evaluateJavaScript(script);
    }

    public View getContentView() {
        Shell active = mShellManager.getActiveShell();
        return active == null ? null : active.getContentView();
    }

    public ContentViewCore getContentViewCore() {
        Shell active = mShellManager.getActiveShell();
        return active == null ? null : active.getContentViewCore();
    }

    public boolean canGoBack() {
        return false;
    }

    public boolean canGoForward() {
        return false;
    }

    public void goBack() {
    }

    public void goForward() {
    }

    public void showImeIfNeeded() {
        Log.i(TAG, "showImeIfNeeded()");
    }

    public void addCoreChangedListener(ContentChangeListener listener) {
        mListeners.add(listener);
    }

    public void addJavascriptInterface(Object object, String name) {
        mJavascriptObjects.put(name, object);
    }

    public void addJavascriptInterfaceNoAnnotation(Object object, String name) {
        mJavascriptObjects.put(name, object);
    }

    public void coreSetVideoLayoutLayer(FrameLayout video_layer) {
        mVideoLayer = video_layer;
    }

    public void coreSetBrowserStateListener(ContentViewCore.BrowserStateListener listener) {
        mBrowserStateListener = listener;
    }

    /** The engine shows another page (or none). */
    public void onActiveShellChanged(Shell active) {
        for (ContentChangeListener l : new ArrayList<ContentChangeListener>(mListeners)) {
            l.onContentViewChange(active == null ? null : active.getContentViewCore());
        }
    }
}
