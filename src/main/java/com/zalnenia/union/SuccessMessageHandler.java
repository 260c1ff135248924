package com.zalnenia.union;

import android.os.Handler;
import android.os.Message;

final class SuccessMessageHandler extends Handler {
    private final HttpCommon.HttpSuccessInterface callback;

    SuccessMessageHandler(HttpCommon.HttpSuccessInterface callback) {
        this.callback = callback;
    }
    
    @Override
	public final void handleMessage(Message msg) {
    	callback.run(msg.obj.toString());
    }

}
