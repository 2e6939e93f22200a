/*
 * Holds the shared helpers for the lock tests. They reset static state between tests, start the
 * app the way a user does, type on the keypad, report apps coming to the front through the shadow
 * usage stats, and collect the activities the app started. reset and stopPoller end any poller
 * left running before the static flags and lists are cleared. startApp builds MainActivity,
 * captures the service intent it sent and starts ServiceClass from it. awaitLockScreen then waits
 * for the poller to start LockScreen.
 */
package com.syvidor.light.app_lock_water;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** The app started as a user starts it, keypad presses, apps coming to the front (usage stats). */
final class LockFixtures {
    static final String MAIL = "com.example.mail";
    /**
     * Six poll periods, so a check that no lock appears covers several runs of the poller.
     */
    static final long SEVERAL_POLLS = 6 * CheckRunningActivity.POLL_MS;
    /**
     * Indexed by digit value: '7' - '0' = 7 picks R.id.num7.
     */
    private static final int[] DIGITS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};
    /**
     * Timestamp of the last reported foreground event, used to keep event times strictly
     * increasing across calls.
     */
    private static long lastEvent;

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static void reset() throws Exception {
        // The poller is stopped first so it cannot act on the flags and app lists while they are
        // being cleared.
        stopPoller();
        CheckRunningActivity.exit = false;
        CheckRunningActivity.added = 0;
        CheckRunningActivity.continuee = false;
        CheckRunningActivity.view = null;
        CheckRunningActivity.overlay_up = false;
        ServiceClass.apps.clear();
        ServiceClass.sys_apps.clear();
    }

    /**
     * Ends the poller that ServiceClass started, if any, so that no earlier one keeps watching;
     * a poller that failed fails this test alone.
     */
    static void stopPoller() throws Exception {
        // The static field is read and then set to null, so the next startApp begins without an
        // earlier poller.
        CheckRunningActivity poller = ReflectionHelpers.getStaticField(ServiceClass.class, "checkRunningActivity");
        ReflectionHelpers.setStaticField(ServiceClass.class, "checkRunningActivity", null);
        while (poller != null) {
            // Both flags are set again on every round because doInBackground can clear exit; each
            // get waits one poll period.
            CheckRunningActivity.exit = true;
            CheckRunningActivity.continuee = true;
            try {
                // A TimeoutException starts another round, while any other exception from get ends
                // this call and fails the current test.
                poller.get(CheckRunningActivity.POLL_MS, TimeUnit.MILLISECONDS);
                poller = null;
            } catch (TimeoutException stillPolling) {
                // doInBackground may have set exit back to false on its way into first_time
            }
        }
    }

    static void storePin(String pin) {
        // first_time false keeps MainActivity from starting the first-run PIN setup.
        prefs("Setting").edit().putString("pin", pin).putBoolean("first_time", false).commit();
    }

    /** Digits, or "x" for delete. */
    static void press(View keypad, String keys) {
        for (char c : keys.toCharArray()) {
            // For "13x" this clicks num1, num3 and then delete; any character other than a digit
            // or 'x' indexes outside DIGITS.
            keypad.findViewById(c == 'x' ? R.id.delete : DIGITS[c - '0']).performClick();
        }
    }

    /**
     * The controllers of one started app; stop destroys the service and then runs reset, which
     * also ends its poller.
     */
    static final class Started {
        ActivityController<MainActivity> main;
        ServiceController<ServiceClass> service;

        void stop() throws Exception {
            service.destroy();
            reset();
        }
    }

    static Started startApp() {
        Started started = new Started();
        // setup runs MainActivity through create, start and resume, during which it starts the
        // service, and the intent is taken from the shadow application.
        started.main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(app()).getNextStartedService();
        assertNotNull(service);
        // The service is built from that intent and receives one start command with flags 0 and
        // start id 1.
        started.service = Robolectric.buildService(ServiceClass.class, service).create().startCommand(0, 1);
        return started;
    }

    static void toFront(String packagename, String classname) {
        // If the clock reads 5000 and lastEvent is 5000, this event gets 5001, so two calls within
        // one millisecond still have an order.
        long now = lastEvent = Math.max(System.currentTimeMillis(), lastEvent + 1);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE));
        // Records both a daily usage stat last used at now and a MOVE_TO_FOREGROUND event for the
        // class with the same timestamp.
        usage.addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(packagename).setFirstTimeStamp(now - 1000).setLastTimeStamp(now).setLastTimeUsed(now).build());
        usage.addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(packagename).setClass(classname)
                .setTimeStamp(now).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
    }

    static List<Intent> startedActivities() {
        List<Intent> all = new ArrayList<>();
        // Each getNextStartedActivity call removes the intent it returns, so a call here returns
        // only the starts since the previous drain.
        for (Intent next = shadowOf(app()).getNextStartedActivity(); next != null; next = shadowOf(app()).getNextStartedActivity()) {
            all.add(next);
        }
        return all;
    }

    static Intent find(List<Intent> intents, Class<?> activity) {
        for (Intent intent : intents) {
            // Intents without a component are skipped, and the match is on the full class name.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    static boolean wentHome(List<Intent> intents) {
        for (Intent intent : intents) {
            // A start of the home screen is recognised by ACTION_MAIN together with CATEGORY_HOME.
            if (Intent.ACTION_MAIN.equals(intent.getAction()) && intent.hasCategory(Intent.CATEGORY_HOME)) {
                return true;
            }
        }
        return false;
    }

    static Intent awaitLockScreen(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            // The main looper is idled before each look so that work posted to the main thread
            // runs; the loop looks at least once even with a timeout of 0.
            shadowOf(Looper.getMainLooper()).idle();
            Intent lock = find(startedActivities(), LockScreen.class);
            if (lock != null) {
                return lock;
            }
            // Waits 20 ms between looks until the deadline passes, then returns null.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    /** MAIL locked, the app started, MAIL brought to the front: the LockScreen that the poller opens. */
    static LockScreen lockedMailScreen() throws Exception {
        prefs("app_data").edit().putString("app0", MAIL).commit();
        Started started = startApp();
        toFront(MAIL, MAIL + ".Inbox");
        // The screen is set up before stop, so it stays open while the service is destroyed and
        // the static state is cleared.
        LockScreen screen = openLockScreen(awaitLockScreen(10000)).get();
        started.stop();
        return screen;
    }

    static Intent lockFor(String packagename) {
        // Builds the lock intent directly, for tests that need no service or poller.
        return new Intent(app(), LockScreen.class).putExtra("packagename", packagename);
    }

    static ActivityController<LockScreen> openLockScreen(Intent intent) {
        // The message reports an awaitLockScreen that returned null.
        assertNotNull("no LockScreen was started", intent);
        return Robolectric.buildActivity(LockScreen.class, intent).setup();
    }

    static void lockItems(MainActivity main, String... labels) {
        ListView items = (ListView) main.findViewById(R.id.system_app);
        for (String label : labels) {
            boolean found = false;
            // Builds the view of every row and clicks each one whose app_name text matches, then
            // asserts with the label as message that at least one matched.
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                View row = items.getAdapter().getView(i, null, items);
                if (((TextView) row.findViewById(R.id.app_name)).getText().toString().equals(label)) {
                    row.performClick();
                    found = true;
                }
            }
            assertTrue(label, found);
        }
    }
}
