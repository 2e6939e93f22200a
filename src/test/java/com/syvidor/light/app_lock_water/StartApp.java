/*
 * Finds the launcher activity through the package manager, the way a host would, and builds it
 * under Robolectric with native graphics. It pops the service intent that the activity recorded
 * and runs that service, then reports any activity requests left in the queue. It draws the decor
 * view into a bitmap and writes it out as a PNG. At the end it sets the flags that let
 * CheckRunningActivity's poller finish.
 */
package com.syvidor.light.app_lock_water;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as the host would: the manifest's launcher activity, then the service it starts.
 * Prints what it started and saves the main screen to target/main_screen.png. Run by the README's
 * start command (mvn test -Dtest=StartApp); not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws if the launcher component is not an Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        System.out.println("Started " + activity.getClass().getName() + ": " + activity.getTitle());

        // Each call removes one recorded service intent. This takes the first one the activity
        // asked for.
        Intent service = shadowOf(app).getNextStartedService();
        // create() followed by startCommand with flags 0 and start id 1 mirrors a first start by
        // the system.
        Robolectric.buildService(ServiceClass.class, service).create().startCommand(0, 1);
        System.out.println("Started service " + service.getComponent().getClassName());
        // Drains the started-activity queue until it is empty. An intent with no component is
        // implicit, so its action is printed instead.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            System.out.println("Asked to open " + (next.getComponent() != null ? next.getComponent().getClassName() : next.getAction()));
        }

        View screen = activity.getWindow().getDecorView();
        // The decor view has its size from setup's layout pass. ARGB_8888 keeps full colour and
        // alpha for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main_screen.png")) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/main_screen.png");
        // These are the two flags TabsBase sets so that the service's poller ends.
        CheckRunningActivity.exit = true;
        CheckRunningActivity.continuee = true;
    }
}
