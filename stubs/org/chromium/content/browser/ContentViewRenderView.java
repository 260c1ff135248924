// Stand-in for the browser engine's render view: it tells its listeners when the window gets a
// new shell and when a frame of it was drawn (here: right after the switch, as no GPU draws).
package org.chromium.content.browser;

import java.util.ArrayList;
import java.util.List;

public class ContentViewRenderView {

    public interface SwapListener {
        void onSwapBuffersCompleted();

        void onSetWindowToNewShell();
    }

    private final List<SwapListener> mListeners = new ArrayList<SwapListener>();

    public void registerSwapListener(SwapListener listener) {
        mListeners.add(listener);
    }

    public void unregisterSwapListener(SwapListener listener) {
        mListeners.remove(listener);
    }

    /** The engine shows another shell; its first frames follow. */
    public void onNewShellShown(int frames) {
        for (SwapListener l : new ArrayList<SwapListener>(mListeners)) {
            l.onSetWindowToNewShell();
        }
        for (int i = 0; i < frames; i++) {
            for (SwapListener l : new ArrayList<SwapListener>(mListeners)) {
                l.onSwapBuffersCompleted();
            }
        }
    }
}
