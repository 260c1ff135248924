package cn.seldanix.base;

import android.net.TrafficStats;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The device's download speed (KB/s), measured every second while someone listens.
 */
public class NetSpeed {

	public interface OnNetSpeedRefreshListener {
		void OnNetSpeedRefresh(float kb_per_second);
	}

	private static NetSpeed mInstance = null;

	private OnNetSpeedRefreshListener mListener;
	private Timer mTimer;
	private long mLastBytes;

	public static synchronized NetSpeed getInstance() {
		if (mInstance == null) {
			mInstance = new NetSpeed();
		}
		return mInstance;
	}

	/**
	 * The shared timer starts on the first call only. Later calls just swap the listener, and null
	 * silences it without stopping the timer.
	 */
	public synchronized void setOnNetSpeedRefreshListener(OnNetSpeedRefreshListener listener) {
		mListener = listener;
		if (mTimer == null) {
			mLastBytes = TrafficStats.getTotalRxBytes();
			mTimer = new Timer("NetSpeed", true);
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					long bytes = TrafficStats.getTotalRxBytes();
					// The max keeps a falling counter from showing as negative speed. For example,
					// 2,097,152 new bytes in one second give 2048 KB/s.
					float speed = Math.max(0, bytes - mLastBytes) / 1024f;
					mLastBytes = bytes;
					OnNetSpeedRefreshListener listener = mListener;
					if (listener != null) {
						listener.OnNetSpeedRefresh(speed);
					}
				}
			}, 1000, 1000);
		}
	}
}
