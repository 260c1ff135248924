// Stand-in for the Chromium content shell's ShellManager, the browser engine's view that holds the
// tabs (shells); the engine is not rebuilt here. It launches, switches and closes named shells,
// shows the active one, reports each page as loaded at once (there is nothing to load), and takes
// screenshots of the active shell (none while no shell is active).
package org.chromium.content_shell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.chromium.content.browser.ContentReadbackHandler;
import org.chromium.content.browser.ContentViewProxy;
import org.chromium.content.browser.ContentViewRenderView;
import org.json.JSONArray;

public class ShellManager extends FrameLayout {

    private static final String TAG = "ShellManager";

    public interface LoadingProgressListener {
        void onUpdateProgress(double progress);

        boolean tabFilter(String tab_name);
    }

    public interface FullScreenVideoViewListener {
        void onEnterFullscreen();

        void onExitFullscreen();
    }

    private final Map<String, Shell> mShells = new LinkedHashMap<String, Shell>();
    private final List<LoadingProgressListener> mProgressListeners = new ArrayList<LoadingProgressListener>();
    private final ContentViewProxy mContentViewProxy = new ContentViewProxy(this);
    private final ContentViewRenderView mRenderView = new ContentViewRenderView();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Shell mActiveShell;
    private FullScreenVideoViewListener mFullScreenVideoViewListener;
    private Object mShellDownloader;

    public ShellManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentViewProxy getContentViewProxy() {
        return mContentViewProxy;
    }

    public ContentViewRenderView getContentViewRenderView() {
        return mRenderView;
    }

    public Shell getShell(String tab_name) {
        return mShells.get(tab_name);
    }

    public Shell getActiveShell() {
        return mActiveShell;
    }

    public void launchShell(String tab_name, Shell.ShellExData ex_data, String url) {
        show(create(tab_name, ex_data, url));
    }

    public void launchBackgroundShell(String tab_name, Shell.ShellExData ex_data, String url) {
        create(tab_name, ex_data, url);
    }

    public void switchToShell(String tab_name) {
        Shell shell = mShells.get(tab_name);
        if (shell != null) {
            show(shell);
        }
    }

    public void closeShell(String tab_name) {
        Shell shell = mShells.remove(tab_name);
        if (shell == null) {
            return;
        }
        removeView(shell);
        if (shell == mActiveShell) {
            mActiveShell = null;
            mContentViewProxy.onActiveShellChanged(null);
        }
        Log.i(TAG, "closed " + tab_name);
    }

    public boolean isShellAlive(String tab_name) {
        return mShells.containsKey(tab_name);
    }

    public String listShells() {
        return new JSONArray(mShells.keySet()).toString();
    }

    public void takeScreenshot(ContentReadbackHandler.GetBitmapCallback callback) {
        if (mActiveShell == null || mActiveShell.getWidth() == 0 || mActiveShell.getHeight() == 0) {
            callback.onFinishGetBitmap(null);
            return;
        }
        Bitmap shot = Bitmap.createBitmap(mActiveShell.getWidth(), mActiveShell.getHeight(), Bitmap.Config.ARGB_8888);
        mActiveShell.draw(new Canvas(shot));
        callback.onFinishGetBitmap(shot);
    }

    public void addLoadingProgressListener(LoadingProgressListener listener) {
        mProgressListeners.add(listener);
    }

    public void removeLoadingProgressListener(LoadingProgressListener listener) {
        mProgressListeners.remove(listener);
    }

    public void setFullScreenVideoViewListener(FullScreenVideoViewListener listener) {
        mFullScreenVideoViewListener = listener;
    }

    public void setShellDownloader(Object downloader) {
        mShellDownloader = downloader;
    }

    private Shell create(final String tab_name, Shell.ShellExData ex_data, String url) {
        closeShell(tab_name);
        Shell shell = new Shell(getContext(), tab_name, ex_data, url);
        shell.setVisibility(GONE);
        addView(shell, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mShells.put(tab_name, shell);
        Log.i(TAG, "launched " + tab_name + ": " + url);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (LoadingProgressListener l : new ArrayList<LoadingProgressListener>(mProgressListeners)) {
                    if (l.tabFilter(tab_name)) {
                        l.onUpdateProgress(1.0);
                    }
                }
            }
        });
        return shell;
    }

    private void show(Shell shell) {
        if (mActiveShell != null && mActiveShell != shell) {
            mActiveShell.setVisibility(GONE);
        }
        mActiveShell = shell;
        shell.setVisibility(VISIBLE);
        shell.getContentView().requestFocus();
        mContentViewProxy.onActiveShellChanged(shell);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mRenderView.onNewShellShown(3);
            }
        });
    }
}
