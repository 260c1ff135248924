package cn.seldanix.base;

import android.os.Handler;

/**
 * A progress that moves on smoothly while the real one comes in steps: it creeps up to a first cap
 * at once, then to whatever the real progress allows, never beyond it.
 */
public class SmoothProgress {

	public interface StepCallback {
		void advance(double new_progress);
	}

	private static final long STEP_MS = 50;

	private StepCallback mCallback;
	private Handler mHandler;
	private double mCap;
	private double mStepSize;
	private double mProgress = 0;
	private boolean mRunning = false;

	private final Runnable mStep = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			if (mProgress < mCap) {
				mProgress = Math.min(mCap, mProgress + mStepSize);
				mCallback.advance(mProgress);
			}
			// Ticking goes on at the cap, so a raised cap is followed at once.
			mHandler.postDelayed(this, STEP_MS);
		}
	};

	// first_cap: how far it goes before the real progress says more; seconds: time to go all the way
	public void start(StepCallback callback, Handler handler, double first_cap, double seconds) {
		mCallback = callback;
		mHandler = handler;
		mCap = first_cap;
		// This is the fraction added every 50 ms so that 0 to 1 takes the given time: 5 seconds
		// give 50 / 5000 = 0.01 per step, or 100 steps.
		mStepSize = STEP_MS / (seconds * 1000);
		mRunning = true;
		mHandler.post(mStep);
	}

	public void setMaxProgress(double max_progress) {
		// The cap only rises and never passes 1.0, so a lower or late report can't move progress
		// back.
		mCap = Math.max(mCap, Math.min(1.0, max_progress));
	}

	public void stop() {
		mRunning = false;
		if (mHandler != null) {
			mHandler.removeCallbacks(mStep);
		}
	}
}
