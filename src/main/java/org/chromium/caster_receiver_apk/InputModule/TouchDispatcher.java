package org.chromium.caster_receiver_apk.InputModule;

import android.app.Instrumentation;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import cn.seldanix.process_utils.SystemInfo;

import org.chromium.caster_receiver_apk.SubModule.MousePointerView;
import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * @ingroup cast_services
 * @brief Touch event simulation
 * Touch event simulation
 */
public class TouchDispatcher extends TvMainActivity.ModulesHelper {
    private static final String TAG = "TouchDispatcher";
    private TvMainActivity mTvMainActivity;
    private Instrumentation mInstrumentation;

    private HandlerThread mInstrumentationThread = null;
    private Handler mInstrumentationHandler = null;
    
    /**
     * Set for 500 ms after each call to limit page swipes to one per interval.
     */
    private boolean mIsSwiped = false;

    /**
     * The reset is posted to the main looper so the flag is cleared on the main thread.
     */
    Handler mMainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * construction
     * @param activity TvMainActivity
     */
    public TouchDispatcher(TvMainActivity activity) {
        super(activity);
        mTvMainActivity = activity;
        mInstrumentationThread = new HandlerThread("Instrumentation_working");
        // The thread is started here and never stopped in this class.
        mInstrumentationThread.start();
        // sendPointerSync blocks, so taps are injected on this worker thread
        mInstrumentationHandler = new Handler(mInstrumentationThread.getLooper());
        mInstrumentation = new Instrumentation();
    }

    /**
     * @brief Touch event dispatch
     * Touch event dispatch
     */
    public boolean dispatchTouchEvent(MotionEvent e) {
        // Returns false so touch events are left to other handlers.
        return false;
    }

    /**
     * @brief Generic Motion event dispatch
     * Generic Motion event dispatch
     */
    public boolean dispatchGenericMotionEvent(MotionEvent e){
        return false;
    }

    /**
     * Send swipe event for switching page
     * @param dx swipe distance x-asix 像素尺度
     * @param dy swipe distance y-axis 像素尺度
     */
    public void flipPageUseFakedSwipeEvent(int dx, int dy) {
        if (!mIsSwiped) {
            SystemInfo.ScreenInfo screen_info = SystemInfo.getScreenInfo();
            int px = ((MousePointerView) mTvMainActivity.getModule("UiHelper", "MousePointerView")).getPointerX();
            // Tolerance of 3 px past either edge: on a 1920 wide screen, a target above 1923
            // swipes left-to-right-negative, below -3 swipes positive.
            if (px + dx > screen_info.ScreenWidth + 3) {
                // Swipe starts at screen centre; false sends a 100 px swipe to the left.
                constructSwipeEvent(screen_info.ScreenWidth / 2, screen_info.ScreenHeight / 2, false);
            }
            if (px + dx < -3) {
                constructSwipeEvent(screen_info.ScreenWidth / 2, screen_info.ScreenHeight / 2, true);
            }
            // Set even when no swipe was sent, so ordinary moves also start the 500 ms window.
            mIsSwiped = true;
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIsSwiped = false;
                }
            }, 500);
        }
    }
    
    /**
     * Send tap event
     * @param x_px x-axis position, pixel precision
     * @param y_px y-axis position, pixel precision
     */
    public void tapOnPosition(int x_px, int y_px) {
        mInstrumentationHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skips the tap if the activity has paused by the time the worker runs.
                if (!mTvMainActivity.isActivityPaused()) {
                    // Backdated 50 ms so the UP time, 50 ms later, is the current time rather than
                    // in the future.
                    long current_time = SystemClock.uptimeMillis() - 50;
                    MotionEvent downEvent = MotionEvent.obtain(current_time, current_time, MotionEvent.ACTION_DOWN, x_px, y_px, 0);
                    MotionEvent upEvent = MotionEvent.obtain(current_time, current_time + 50, MotionEvent.ACTION_UP, x_px, y_px, 0);
                    // Blocking injection; kept off the calling thread by running on the worker.
                    mInstrumentation.sendPointerSync(downEvent);
                    mInstrumentation.sendPointerSync(upEvent);
                    downEvent.recycle();
                    upEvent.recycle();
                }
            }
        });
    }

    /**
     * Construct faked swipe event
     * @param x_px x-axis position, pixel precision
     * @param y_px y-axis position, pixel precision
     * @param right true if swipe right
     */
    public void constructSwipeEvent(int x_px, int y_px, boolean right) {
        // Backdated 150 ms so the four events span up to now: down at 0, moves at 50 and 100, up
        // at 150.
        long current_time = System.currentTimeMillis() - 150;
        int sign = right ? 1 : -1;
        int dx = sign * 100;
        MotionEvent downEvent = MotionEvent.obtain(current_time, current_time, MotionEvent.ACTION_DOWN, x_px, y_px, 0);
        MotionEvent moveEvent1 = MotionEvent.obtain(current_time, current_time + 50, MotionEvent.ACTION_MOVE, x_px + dx, y_px, 0);
        // Second move repeats the same point; the whole 100 px offset lands on the first move.
        MotionEvent moveEvent2 = MotionEvent.obtain(current_time, current_time + 100, MotionEvent.ACTION_MOVE, x_px + dx, y_px, 0);
        MotionEvent upEvent = MotionEvent.obtain(current_time, current_time + 150, MotionEvent.ACTION_UP, x_px + dx, y_px, 0);

        // Dispatched directly to the activity on the caller's thread, unlike tapOnPosition.
        mTvMainActivity.dispatchTouchEvent(downEvent);
        mTvMainActivity.dispatchTouchEvent(moveEvent1);
        mTvMainActivity.dispatchTouchEvent(moveEvent2);
        mTvMainActivity.dispatchTouchEvent(upEvent);
        
		// Each obtained event is recycled once after dispatch and not used afterwards.
		downEvent.recycle();
		moveEvent1.recycle();
		moveEvent2.recycle();
		upEvent.recycle();
    }

    /**
     * Start or end a drag; moves in between go through dragMove
     * @param x_px x-axis position, pixel precision
     * @param y_px y-axis position, pixel precision
     * @param is_start true to send down, false to send up
     */
    public void dragOnPosition(int x_px, int y_px, boolean is_start) {
        // Each event gets a fresh down time, so DOWN and UP of one drag do not share a gesture
        // start time.
        long current_time = System.currentTimeMillis();
        if(is_start){
            Log.d(TAG, "dragOnPosition down");
            MotionEvent downEvent = MotionEvent.obtain(current_time, current_time, MotionEvent.ACTION_DOWN, x_px, y_px, 0);
            mTvMainActivity.dispatchTouchEvent(downEvent);
            downEvent.recycle();
        }else{
            Log.d(TAG, "dragOnPosition up");
            MotionEvent upEvent = MotionEvent.obtain(current_time, current_time, MotionEvent.ACTION_UP, x_px, y_px, 0);
            mTvMainActivity.dispatchTouchEvent(upEvent);
            upEvent.recycle();
        }
    }

    /**
     * Send a drag move event
     * @param x_px x-axis position, pixel precision
     * @param y_px y-axis position, pixel precision
     */
    public void dragMove(int x_px, int y_px) {
        long current_time = System.currentTimeMillis();
        Log.d(TAG, "dragMove x="+x_px+"y = "+y_px);
        // Down time equals event time, not the start of the drag.
        MotionEvent moveEvent = MotionEvent.obtain(current_time, current_time,MotionEvent.ACTION_MOVE,x_px,y_px,0);
        mTvMainActivity.dispatchTouchEvent(moveEvent);
        moveEvent.recycle();
    }
}
