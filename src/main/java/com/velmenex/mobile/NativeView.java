package com.velmenex.mobile;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

/**
 * The surface the native game draws on. It takes the focus and hands every key and motion
 * event to the activity, which passes them to the game.
 */
public class NativeView extends SurfaceView
{
    private NativeActivity mActivity;

    /**
     * The activity passed here is only the context. Events go to the activity set by setActivity,
     * so that must be called before the first event arrives.
     */
    public NativeView(NativeActivity activity)
    {
        super(activity);
        setFocusable(true);
        // Focusable in touch mode too, so key events still reach this view after the screen has
        // been touched.
        setFocusableInTouchMode(true);
    }

    public void setActivity(NativeActivity activity)
    {
        mActivity = activity;
    }

    /**
     * Returning true consumes every key event. None goes on to the view's own key handling.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        mActivity.onNativeKeyEvent(event);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        mActivity.onNativeMotionEvent(event);
        return true;
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event)
    {
        mActivity.onNativeMotionEvent(event);
        return true;
    }
}
