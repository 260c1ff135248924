/*
 * Passes each message's obj, converted to a String, to the callback on this handler's thread.
 * HttpGetTask and HttpPostTask put the response body, or {} on failure, there.
 */
package com.zalnenia.union;

import android.os.Handler;
import android.os.Message;

final class SuccessHandler extends Handler {
    private final HttpCommon.HttpSuccessInterface callback;

    /**
     * The no-argument Handler constructor binds to the constructing thread's Looper, so callbacks
     * run on that thread.
     */
    SuccessHandler(HttpCommon.HttpSuccessInterface callback) {
        this.callback = callback;
    }
    
    @Override
    public final void handleMessage(Message msg) {
    	callback.run(msg.obj.toString());
    }
}
