package cn.seldanix.basketball_game;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Test helper: render an activity's decor view to a PNG and dump its view tree. */
public final class Screens {
    private Screens() {}

    public static File outputDir() {
        // Output goes under the buildDir property, or under target when it is unset.
        return new File(System.getProperty("buildDir", "target"));
    }

    /**
     * Robolectric draws no frames: this is one frame for the view animations, stepped to the
     * clock's time; one that ended is cleared as the framework does.
     */
    public static void stepAnimations(View v) {
        Animation a = v.getAnimation();
        if (a != null) {
            // Computing the transformation at the clock's current time is what marks a finished
            // animation as ended.
            a.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            if (a.hasEnded() && !a.getFillAfter()) v.clearAnimation();
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) stepAnimations(g.getChildAt(i));
        }
    }

    /** Needs @GraphicsMode(NATIVE) on the calling test, otherwise the bitmap stays blank. */
    public static Bitmap render(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) { // not laid out by the window: do it by hand
            android.util.DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
        // createBitmap throws if the width or height is still 0; the measure above uses the
        // display size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static File writePng(Bitmap bitmap, File file) throws IOException {
        // Parent folders are made as needed. The mkdirs result is not checked, so a missing folder
        // shows up as the stream's exception.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("Bitmap.compress failed for " + file);
            }
        }
        return file;
    }

    public static String dumpTree(View root) {
        StringBuilder sb = new StringBuilder();
        dump(root, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        // Two spaces per level. A line reads, for example: android.widget.TextView id=pkg:id/title
        // [10,20 100x30] text="Hi".
        for (int i = 0; i < depth; i++) sb.append("  ");
        sb.append(v.getClass().getName());
        if (v.getId() != View.NO_ID) {
            String idName;
            try {
                idName = v.getResources().getResourceName(v.getId());
            } catch (Resources.NotFoundException e) {
                // An id with no resource name is printed in hex.
                idName = "0x" + Integer.toHexString(v.getId());
            }
            sb.append(" id=").append(idName);
        }
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        sb.append(" [").append(loc[0]).append(',').append(loc[1]).append(' ')
          .append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        // Visibility is printed as its int value: 4 for INVISIBLE, 8 for GONE.
        if (v.getVisibility() != View.VISIBLE) sb.append(" visibility=").append(v.getVisibility());
        if (v instanceof TextView) sb.append(" text=\"").append(((TextView) v).getText()).append('"');
        sb.append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1, sb);
        }
    }
}
