/*
 * Shared fixture for the Tabs tests. Before each test it empties ServiceClass's static lock lists,
 * marks the first run as done in the "Setting" preferences and makes DeviceAdmin the active admin.
 * After each test it empties the lists again and sets the flags that stop CheckRunningActivity.
 * Subclasses install fake packages first, then start MainActivity or the service. The helpers then
 * drive the main looper and read the rows back.
 */
package com.syvidor.light.app_lock_water;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.device_admin.DeviceAdmin;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared set-up of the Tabs tests: a user past the PIN setup, with apps installed through the shadow. */
public abstract class TabsBase {

    /**
     * Set in resetState before each test.
     */
    Application app;
    /**
     * Null until start() is called.
     */
    MainActivity activity;

    @Before
    public void resetState() {
        // These lists are static, so they outlive a test; they are cleared here so that no locks
        // carry over from an earlier test.
        ServiceClass.apps.clear();
        ServiceClass.sys_apps.clear();
        app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the flag is stored before any activity reads it.
        app.getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putBoolean("first_time", false).commit();
        // Registers DeviceAdmin as active, so the app's admin check passes without a settings
        // flow.
        shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE))
                .setActiveAdmin(new ComponentName(app, DeviceAdmin.class));
    }

    @After
    public void stopStatics() {
        ServiceClass.apps.clear();
        ServiceClass.sys_apps.clear();
        // Stops the poller, which would otherwise keep running on its thread into the next test.
        CheckRunningActivity.exit = true;
        CheckRunningActivity.continuee = true;
    }

    /** Installs a package with a launcher entry and its own icon; returns the icon. */
    Drawable install(String pkg, String label, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pm.installPackage(info);
        // Each label gets its own drawable instance, which the tests then compare by identity with
        // assertSame.
        Drawable icon = new ColorDrawable(label.hashCode());
        pm.setApplicationIcon(pkg, icon);
        if (launcher) {
            // Only packages with a MAIN/LAUNCHER activity get this entry. A package installed with
            // launcher false stays installed but unlisted, as the Background Service case shows.
            ComponentName main = new ComponentName(pkg, pkg + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(main, filter);
        }
        return icon;
    }

    void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after setup runs the tasks the activity posted while being created.
        idle();
    }

    /** Starts ServiceClass as the system would; its poller ends at once. */
    void startService() throws Exception {
        // The flags are set before the service starts, so its poller ends on its first check.
        CheckRunningActivity.exit = true;
        CheckRunningActivity.continuee = true;
        Robolectric.buildService(ServiceClass.class).create().startCommand(0, 1);
        LockFixtures.stopPoller();
    }

    /** Drains the started activities and returns their actions. */
    List<String> startedActions() {
        List<String> actions = new ArrayList<>();
        // Each call removes one intent, so this also clears the queue. The tests call it once to
        // discard earlier requests.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            actions.add(i.getAction());
        }
        return actions;
    }

    void tap(ListView list, int position) {
        // getChildAt indexes the laid-out children, which matches the adapter position only while
        // the list is not scrolled. That holds for these short lists.
        list.getChildAt(position).performClick();
        idle();
    }

    void idle() {
        // Advances the main looper's clock by 500 ms and runs every task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Waits for a list to be filled (the installed list loads on its own thread). */
    ListView list(int id) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(id);
        // Polls for up to 500 × 20 ms, about 10 s. The real sleep lets the loader thread run, and
        // idle() delivers its result on the main thread. If the adapter is still null after that,
        // the list is returned anyway and the test's assertions fail.
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        return list;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Reads only rows that are laid out, in display order.
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    static int lockIcon(View row) {
        // Returns locked_ico or unlocked_ico, the resource the row's lock image was created from.
        return shadowOf(((ImageView) row.findViewById(R.id.enable_lock)).getDrawable()).getCreatedFromResId();
    }

    SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
