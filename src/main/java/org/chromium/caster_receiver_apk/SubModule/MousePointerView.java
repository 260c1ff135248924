package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;

import cn.seldanix.basketball_game.R;
import cn.seldanix.process_utils.SystemInfo;

import org.chromium.caster_receiver_apk.TvMainActivity;

/**
 * The mouse pointer of mouse mode: moved by the remote's D-pad (through the gesture receiver),
 * hidden a while after its last move.
 */
public class MousePointerView extends View {

    private static final int RADIUS = 12;
    /**
     * The pointer hides 5 s after its last move.
     */
    private static final long HIDE_AFTER_MS = 5000;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mPointerX;
    private int mPointerY;
    /**
     * 0 means no tap ring is drawn.
     */
    private int mTouchRadius = 0;

    private final Runnable mHideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public MousePointerView(TvMainActivity activity) {
        super(activity);
        setVisibility(GONE);
        ((FrameLayout) activity.findViewById(R.id.main_screen)).addView(this, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    // shows the pointer (again) and restarts its hiding time
    public void showing() {
        setVisibility(VISIBLE);
        bringToFront();
        // The pending hide is removed first, so each call restarts the full 5 s.
        removeCallbacks(mHideTask);
        postDelayed(mHideTask, HIDE_AFTER_MS);
    }

    public int getPointerX() {
        return mPointerX;
    }

    public int getPointerY() {
        return mPointerY;
    }

    // moves the pointer, kept on the screen
    public void moveBy(int dx, int dy) {
        SystemInfo.ScreenInfo screen = SystemInfo.getScreenInfo();
        // Clamped to 0..screen size: at x 10, dx -30 gives 0.
        mPointerX = Math.max(0, Math.min(screen.ScreenWidth, mPointerX + dx));
        mPointerY = Math.max(0, Math.min(screen.ScreenHeight, mPointerY + dy));
        showing();
        invalidate();
    }

    // a ring where the pointer taps
    public void startTouchPointAnimation(int x, int y) {
        // A ring three times the pointer's radius (36) shows for 300 ms, drawn around the
        // pointer's position.
        mTouchRadius = RADIUS * 3;
        invalidate();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mTouchRadius = 0;
                invalidate();
            }
        }, 300);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A white dot with an orange outline 3 px wide. The tap ring reuses the outline paint.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawCircle(mPointerX, mPointerY, RADIUS, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3);
        mPaint.setColor(0xFFF57C00);
        canvas.drawCircle(mPointerX, mPointerY, RADIUS, mPaint);
        if (mTouchRadius > 0) {
            canvas.drawCircle(mPointerX, mPointerY, mTouchRadius, mPaint);
        }
    }
}
