// Stand-in for the browser engine's per-page core: there is no renderer here, so script and
// remote-IME input only go to the log.
package org.chromium.content.browser;

import android.util.Log;

public class ContentViewCore {

    public interface BrowserStateListener {
        void OnIframeUrlChange(String notify_text, String target_url);
    }

    public interface PhoneImeClient {
        boolean isRemoteImeWorking();

        void stopRemoteIme();

        boolean isPhoneConnected();

        void startRemoteIme(String origin_text);
    }

    public interface CustomGuestureReceiver {
        void sendRemoteImeText(String text, int start_index, int delete_count);

        void sendRemoteImeEditorAction(int action);

        void setPhoneImeClient(PhoneImeClient client);
    }

    public interface JavaScriptCallback {
        void handleJavaScriptResult(String json_result);
    }

    private final String mTabName;
    private PhoneImeClient mPhoneImeClient;

    private final CustomGuestureReceiver mGuestureReceiver = new CustomGuestureReceiver() {
        @Override
        public void sendRemoteImeText(String text, int start_index, int delete_count) {
            Log.i("ContentViewCore", mTabName + " ime text: " + text);
        }

        @Override
        public void sendRemoteImeEditorAction(int action) {
            Log.i("ContentViewCore", mTabName + " ime action: " + action);
        }

        @Override
        public void setPhoneImeClient(PhoneImeClient client) {
            mPhoneImeClient = client;
        }
    };

    public ContentViewCore(String tab_name) {
        mTabName = tab_name;
    }

    public CustomGuestureReceiver getCustomGuestureReceiver() {
        return mGuestureReceiver;
    }

    /**
     * The callback is never called in this stub, unlike Chromium, which hands it the script's
     * result as JSON.
     */
    public void evaluateJavaScript(String script, JavaScriptCallback callback) {
        Log.i("ContentViewCore", mTabName + " eval: " + script);
    }
}
