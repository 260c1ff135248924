package cn.seldanix.basketball_game;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: builds an activity under Robolectric at 1280x720, writes
 * target/launch/<Activity>.png and prints the view tree.
 *   mvn -q test -Dtest=Launch -Dlaunch.activity=com.drarorix.FadeInActivity [-Dlaunch.extra.key=value ...]
 * String extras come as -Dlaunch.extra.<key>=<value>, int extras as -Dlaunch.int.<key>=<value>.
 * -Dlaunch.wait=<ms> (default 3000) is how long the activity runs before its screen is taken.
 * Left out of the plain test run (surefire excludes it; -Dtest brings it in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class Launch {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("launch.activity", "");
        // With no activity given, the test is skipped instead of failed, so a plain run passes.
        Assume.assumeFalse("pass -Dlaunch.activity=<activity class>", name.isEmpty());
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent intent = new Intent();
        // Each prefixed property becomes one extra, named by what follows the prefix. For example,
        // launch.int.level=3 puts the int 3 under "level"; a non-number there throws
        // NumberFormatException.
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("launch.extra.")) {
                intent.putExtra(key.substring("launch.extra.".length()), System.getProperty(key));
            } else if (key.startsWith("launch.int.")) {
                intent.putExtra(key.substring("launch.int.".length()), Integer.parseInt(System.getProperty(key)));
            }
        }
        // the app's services are there to bind, as on a device
        Application app = RuntimeEnvironment.getApplication();
        // Each service in the manifest is created and its binder registered, so a bindService from
        // the activity connects.
        for (ServiceInfo service : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_SERVICES).services) {
            Class<? extends Service> sc = Class.forName(service.name).asSubclass(Service.class);
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, sc),
                    Robolectric.setupService(sc).onBind(new Intent(app, sc)));
        }
        // the activity is left running: the start ends with the process
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
        // the app's own threads (downloads, servers) get real time to post back
        for (long waited = 0; waited < Long.getLong("launch.wait", 3000L); waited += 10) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        Activity a = c.get();
        // Animations are stepped after the wait, so the picture shows their state at that moment.
        Screens.stepAnimations(a.getWindow().getDecorView());
        File png = Screens.writePng(Screens.render(a),
                new File(new File(Screens.outputDir(), "launch"), cls.getSimpleName() + ".png"));
        System.out.println("Launched " + name + " -> " + png);
        System.out.print(Screens.dumpTree(a.getWindow().getDecorView()));
    }
}
