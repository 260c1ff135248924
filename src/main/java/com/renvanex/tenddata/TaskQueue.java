package com.renvanex.tenddata;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The agent's serial worker: tasks run one after another on its own looper thread. A task posted
 * from that thread (a task that needs init first) runs at once, so it is done before the posting
 * task goes on.
 */
final class TaskQueue {

	private static Handler handler;

	/**
	 * The thread is created once, on first post. Posts from other threads run in the order they
	 * arrive.
	 */
	static synchronized void post(Runnable task) {
		if (handler == null) {
			HandlerThread thread = new HandlerThread("TCAgent-tasks");
			thread.start();
			handler = new Handler(thread.getLooper());
		}
		// A task posted from the worker thread runs at once instead of waiting behind the task
		// that posted it.
		if (Looper.myLooper() == handler.getLooper()) {
			task.run();
		} else {
			handler.post(task);
		}
	}
}
