/*
 * Same flow as the plain event task, but the message also carries the parameter map, and the label
 * is passed through unchanged even when empty. It initializes the agent if needed and requires a
 * non-empty session id. It then sends what code 3 to the shared handler. Every error is swallowed.
 */
package com.renvanex.tenddata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.util.Map;

final class EventWithDataTask implements Runnable {
	final Context context;
	final String eventId;
	final String eventLabel;
	final Map eventMap;

	EventWithDataTask(Context context, String eventId, String eventLabel,
			Map eventMap) {
		this.context = context;
		this.eventId = eventId;
		this.eventLabel = eventLabel;
		this.eventMap = eventMap;
	}

	public void run() {
		try {
			if (!TCAgent.initialized) {
				TCAgent.init(context);
			}
			if (!TextUtils.isEmpty(TCAgent.sessionId)) {
				MessageData md = new MessageData();
				md.eventId = eventId;
				md.label = eventLabel;
				md.params = eventMap;
				Handler handler = HandlerHolder.getHandler();
				Message message = Message.obtain(handler, 3, md);
				handler.sendMessage(message);
			}
		} catch (Throwable throwable) {

		}
	}

}
