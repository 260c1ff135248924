package com.drarorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import cn.seldanix.basketball_game.Screens;
import com.drarorix.gamelauncher.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FadeInActivityTest {

    @Test
    public void showsWelcomeThenStartsThePackageAction() throws Exception {
        ActivityController<FadeInActivity> c = Robolectric.buildActivity(FadeInActivity.class).setup();
        FadeInActivity activity = c.get();
        ImageView image = activity.findViewById(R.id.imageView1);
        assertNotNull(image.getBackground());

        // The first step starts the fade, so the idle below runs from its start.
        Screens.stepAnimations(image); // the fade starts with the first frame
        // 1100 ms covers the 1 s fade with 100 ms to spare, so the next step finds it over.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        Screens.stepAnimations(image); // and ends 1 s later
        ShadowLooper.idleMainLooper();
        // This sleeps in real time instead of idling the looper, so the timer is not driven by the
        // looper. The wait is up to 50 × 100 ms = 5 s, more than twice the 2 s delay.
        for (int i = 0; i < 50 && !activity.isFinishing(); i++) { // then the 2 s timer starts it
            Thread.sleep(100);
        }
        assertTrue(activity.isFinishing());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        // The started intent is named by its action alone.
        assertEquals("cn.seldanix.basketball_game", started.getAction());
    }
}
