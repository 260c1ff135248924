package cn.seldanix.process_utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

// 管理界面上大图片的加载与释放：图片作为层的背景，动画作为层的第一个子视图
public class ImageResourceManager {

    private static ImageResourceManager mInstance = null;

    private Context mContext;
    private Handler mMainThreadHandler;

    private ImageResourceManager(Context ctx, Handler main_thread_handler) {
        mContext = ctx;
        mMainThreadHandler = main_thread_handler;
    }

    /**
     * Must run before getInstance, which returns null until then. Each call replaces the instance.
     */
    public static void initial(Context ctx, Handler main_thread_handler) {
        mInstance = new ImageResourceManager(ctx, main_thread_handler);
    }

    public static ImageResourceManager getInstance() {
        return mInstance;
    }

    public void loadImage(FrameLayout layer, int res_id) {
        // Decoding happens on the caller's thread; only setting the background goes to the main
        // thread.
        loadImageFromBitmap(layer, BitmapFactory.decodeResource(mContext.getResources(), res_id));
    }

    public void loadImageFromBitmap(final FrameLayout layer, final Bitmap bitmap) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                layer.setBackground(new BitmapDrawable(mContext.getResources(), bitmap));
            }
        });
    }

    /**
     * Recycles the background bitmap, so no other view can draw that bitmap afterwards. Use
     * unloadImageWithoutRecycle when the bitmap is shared.
     */
    public void unloadImage(FrameLayout layer) {
        unload(layer, true);
    }

    public void unloadImageWithoutRecycle(FrameLayout layer) {
        unload(layer, false);
    }

    /**
     * Touches views directly, so call this on the main thread. The previous animation is removed
     * first. Index 0 puts the new one below the other children.
     */
    public void loadAnimationImage(FrameLayout layer, int res_id, boolean fit_layer) {
        ImageView anim_view = new ImageView(mContext);
        anim_view.setImageDrawable(mContext.getResources().getDrawable(res_id));
        anim_view.setScaleType(fit_layer ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.CENTER);
        unloadAnimationImage(layer);
        layer.addView(anim_view, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public void unloadAnimationImage(FrameLayout layer) {
        // Only an ImageView at index 0 holding an AnimationDrawable is removed; anything else
        // stays.
        if (layer.getChildCount() > 0 && layer.getChildAt(0) instanceof ImageView) {
            ImageView anim_view = (ImageView) layer.getChildAt(0);
            Drawable drawable = anim_view.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
                layer.removeViewAt(0);
            }
        }
    }

    private void unload(final FrameLayout layer, final boolean recycle) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Drawable background = layer.getBackground();
                // The background is detached before recycling, so the layer never draws a recycled
                // bitmap.
                layer.setBackground(null);
                if (recycle && background instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) background).getBitmap();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        });
    }

    private void runOnMainThread(Runnable r) {
        // On the main thread the work runs at once, so the change is done when the call returns.
        if (Looper.myLooper() == mMainThreadHandler.getLooper()) {
            r.run();
        } else {
            mMainThreadHandler.post(r);
        }
    }
}
