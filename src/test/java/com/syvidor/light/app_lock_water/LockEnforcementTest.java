/*
 * Runs the real MainActivity and ServiceClass under Robolectric, reports apps coming to the front
 * through the shadow usage stats, and waits for the poller to start LockScreen. Each test starts
 * from cleared static state with the PIN 2468 stored, and tearDown destroys the service and clears
 * that state again. expectLock checks the packagename extra of the started lock, then unlocks it
 * with a wrong PIN followed by the right one. A test that expects no lock waits SEVERAL_POLLS for
 * a LockScreen start that must not come.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** With the service running, apps coming to the front (usage stats) open LockScreen. */
@RunWith(RobolectricTestRunner.class)
public class LockEnforcementTest {
    /**
     * Assigned by each test through startApp; tearDown calls stop on it to destroy the service and
     * stop the poller.
     */
    private Started started;

    @Before
    public void setUp() throws Exception {
        reset();
        storePin("2468");
    }

    @After
    public void tearDown() throws Exception {
        started.stop();
    }

    private static void unlock(Intent lock) {
        ActivityController<LockScreen> screen = openLockScreen(lock);
        // 1111 does not match the stored 2468, so the screen must stay open; only the second entry
        // finishes it.
        press(screen.get().getWindow().getDecorView(), "1111");
        assertFalse(screen.get().isFinishing());
        press(screen.get().getWindow().getDecorView(), "2468");
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
    }

    private static void expectLock(String packagename) throws Exception {
        // Waits up to 10 s but returns as soon as a LockScreen start appears, and drains every
        // started intent while it looks.
        Intent lock = awaitLockScreen(10000);
        assertNotNull(packagename, lock);
        assertEquals(packagename, lock.getStringExtra("packagename"));
        unlock(lock);
    }

    @Test
    public void aLockedAppIsLockedEachTimeItComesToTheFront() throws Exception {
        prefs("app_data").edit().putString("app0", MAIL).commit();
        started = startApp();
        assertTrue(ServiceClass.apps.contains(MAIL));
        toFront("com.android.launcher3", "com.android.launcher3.Launcher");
        assertNull(awaitLockScreen(SEVERAL_POLLS));
        // After the launcher, which opens nothing, the locked MAIL app at the front must open the
        // lock.
        toFront(MAIL, MAIL + ".Inbox");
        expectLock(MAIL);
        // Another MAIL activity straight after the unlock opens no second lock, while a different
        // app in between makes the next MAIL Inbox ask again.
        toFront(MAIL, MAIL + ".Compose");
        assertNull(awaitLockScreen(SEVERAL_POLLS));
        toFront("com.example.notes", "com.example.notes.Main");
        assertNull(awaitLockScreen(SEVERAL_POLLS));
        toFront(MAIL, MAIL + ".Inbox");
        expectLock(MAIL);
    }

    @Test
    public void thisAppManageSpaceAndTheDeviceAdminScreenAreLocked() throws Exception {
        started = startApp();
        toFront(app().getPackageName(), MainActivity.class.getName());
        expectLock(app().getPackageName());
        toFront("com.android.launcher3", "com.android.launcher3.Launcher");
        assertNull(awaitLockScreen(SEVERAL_POLLS));
        toFront(app().getPackageName(), ManageSpace.class.getName());
        // ManageSpace asks with an empty packagename extra, and the settings DeviceAdminAdd screen
        // asks with "device_admin".
        expectLock("");
        toFront("com.example.notes", "com.example.notes.Main");
        assertNull(awaitLockScreen(SEVERAL_POLLS));
        toFront("com.android.settings", "com.android.settings.DeviceAdminAdd");
        expectLock("device_admin");
    }

    @Test
    public void withNoPinThisAppIsOpen() throws Exception {
        // Clearing "Setting" removes the stored PIN, so bringing this app to the front must start
        // no LockScreen.
        prefs("Setting").edit().clear().commit();
        started = startApp();
        toFront(app().getPackageName(), MainActivity.class.getName());
        assertNull(awaitLockScreen(SEVERAL_POLLS));
    }

    @Test
    public void recentAppsLockedInTheSystemLockTabLocksTheSystemUi() throws Exception {
        started = startApp();
        // Clicking the "Recent Apps" row in MainActivity's system list locks the systemui Recents
        // activity under the package com.android.systemui.
        lockItems(started.main.get(), "Recent Apps");
        toFront("com.android.systemui", "com.android.systemui.recents.RecentsActivity");
        expectLock("com.android.systemui");
    }
}
