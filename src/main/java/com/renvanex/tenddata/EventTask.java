/*
 * Background task that turns a plain event into a MessageData and sends it to the shared handler
 * with what code 3. It initializes the agent first when needed. The event is dropped while no
 * session id exists.
 */
package com.renvanex.tenddata;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

final class EventTask implements Runnable {
	final Context context;
	final String eventId;
	final String eventLabel;

	EventTask(Context context, String eventId, String eventLabel) {
		this.context = context;
		this.eventId = eventId;
		this.eventLabel = eventLabel;
	}

	public void run() {
		try {

			if (!TCAgent.initialized) {
				TCAgent.init(context);
			}
			if (!TextUtils.isEmpty(TCAgent.sessionId)) {
				MessageData md = new MessageData();
				md.eventId = eventId;
				// A null or empty label is replaced by the fixed label, so the stored event always
				// carries one.
				if (TextUtils.isEmpty(eventLabel)) {
					md.label = "TCLabel";
				} else {
					md.label = eventLabel;
				}
				Handler handler = HandlerHolder.getHandler();
				Message message = Message.obtain(handler, 3, md);
				handler.sendMessage(message);
			}
		} catch (Throwable throwable) {
		}
	}
}
