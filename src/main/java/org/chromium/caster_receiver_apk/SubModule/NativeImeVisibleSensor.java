package org.chromium.caster_receiver_apk.SubModule;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Notices when the on-screen keyboard hides: the visible part of the content grows back. The BACK
 * that hid it should not also leave the page.
 */
public class NativeImeVisibleSensor {

    private final View mContentView;
    private final Rect mVisible = new Rect();
    private boolean mImeShown = false;
    private long mHidingTimeStamp = 0;

    public NativeImeVisibleSensor(View content_view) {
        mContentView = content_view;
        content_view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mContentView.getWindowVisibleDisplayFrame(mVisible);
                int hidden = mContentView.getRootView().getHeight() - mVisible.bottom;
                boolean shown = hidden > mContentView.getRootView().getHeight() / 4;
                if (mImeShown && !shown) {
                    mHidingTimeStamp = System.currentTimeMillis();
                }
                mImeShown = shown;
            }
        });
    }

    // when the keyboard last hid (ms), 0 if never
    public long getHidingTimeStamp() {
        return mHidingTimeStamp;
    }
}
