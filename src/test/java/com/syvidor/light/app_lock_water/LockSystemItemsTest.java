/*
 * Drives the app under Robolectric to check that locked system items (Wi-Fi, Bluetooth, mobile
 * data and hotspot) put the PIN overlay up when their state changes, and that installing a package
 * locks it once New App Auto Lock is on. Each test fakes the system change with a broadcast or a
 * settings write, then idles the main looper so the receivers run before anything is checked.
 * Whether the overlay is up is read from CheckRunningActivity's static view and overlay_up flag,
 * and overlayUp() requires the two to agree. Every unlock types the PIN stored before each test.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

/** Locked system items put the PIN overlay up on a change; new apps are auto-locked. */
@RunWith(RobolectricTestRunner.class)
public class LockSystemItemsTest {
    /**
     * Holds what startApp() returned so that tearDown can stop it after each test.
     */
    private Started started;

    @Before
    public void setUp() throws Exception {
        reset();
        storePin("1357");
        // Overlays are allowed by default so a locked item can draw; the second test withdraws
        // this at its end to check that nothing is drawn then.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() throws Exception {
        started.stop();
    }

    private static boolean overlayUp() {
        // Idling first lets pending main-thread work add or remove the overlay before the window
        // list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowWindowManagerImpl windows = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        // The overlay counts as up only if the static view is set and is also attached to the
        // window manager; the next line makes the test fail if overlay_up disagrees, for example a
        // flag left true after the view was removed.
        boolean up = CheckRunningActivity.view != null && windows.getViews().contains(CheckRunningActivity.view);
        assertEquals(up, CheckRunningActivity.overlay_up);
        return up;
    }

    private static void send(String action, String extra, int state) {
        app().sendBroadcast(new Intent(action).putExtra(extra, state));
        // Idling runs the receivers for the broadcast before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wifi(int state) {
        send(WifiManager.WIFI_STATE_CHANGED_ACTION, WifiManager.EXTRA_WIFI_STATE, state);
    }

    private static void bluetooth(int state) {
        send(BluetoothAdapter.ACTION_STATE_CHANGED, BluetoothAdapter.EXTRA_STATE, state);
    }

    private static void hotspot(int state) {
        send(SystemItemWatcher.ACTION_WIFI_AP_STATE_CHANGED, SystemItemWatcher.EXTRA_WIFI_AP_STATE, state);
    }

    private static void mobileData(int on) {
        // The value is written to Settings.Global and a change is notified on its URI so observers
        // of that setting run; there is no idle here because the following overlayUp() call idles
        // the looper.
        Settings.Global.putInt(app().getContentResolver(), "mobile_data", on);
        app().getContentResolver().notifyChange(Settings.Global.getUriFor("mobile_data"), null);
    }

    private static void unlockOverlay() {
        // Typing the stored PIN must take the overlay down.
        press(CheckRunningActivity.view, "1357");
        assertFalse(overlayUp());
    }

    @Test
    public void aLockedWifiPutsThePinOverlayUpWhenItChanges() {
        // Locks Wi-Fi by storing it as the first system item before the app starts.
        prefs("sys_app_data").edit().putString("sys_app0", "Wifi").commit();
        // The sticky ENABLED broadcast is the Wi-Fi state the app finds at start, so starting up
        // must not count as a change.
        app().sendStickyBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        started = startApp();
        assertFalse(overlayUp());
        // DISABLING is an in-between state and is expected not to raise the overlay; only the
        // settled DISABLED state does.
        wifi(WifiManager.WIFI_STATE_DISABLING);
        assertFalse(overlayUp());
        wifi(WifiManager.WIFI_STATE_DISABLED);
        assertTrue(overlayUp());
        // A wrong PIN leaves the overlay up.
        press(CheckRunningActivity.view, "2468");
        assertTrue(overlayUp());
        // The test expects "13x" followed by "357" to unlock with PIN 1357, and, further down, "x"
        // on an empty entry to send the user home.
        press(CheckRunningActivity.view, "13x");
        assertTrue(overlayUp());
        press(CheckRunningActivity.view, "357");
        assertFalse(overlayUp());
        // DISABLED again is not a change, so the overlay stays down.
        wifi(WifiManager.WIFI_STATE_DISABLED);
        assertFalse(overlayUp());
        wifi(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(overlayUp());
        startedActivities();
        press(CheckRunningActivity.view, "x");
        assertTrue(wentHome(startedActivities()));
        // Advancing the looper clock by 250 ms lets delayed work after the home press run before
        // the overlay is checked as gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertFalse(overlayUp());
    }

    @Test
    public void bluetoothMobileDataAndHotspotLockOnlyWhenLocked() {
        // Mobile data starts on, so the later mobileData(0) is a real change made while nothing is
        // locked.
        Settings.Global.putInt(app().getContentResolver(), "mobile_data", 1);
        started = startApp();
        // None of these changes may raise the overlay, because no item is locked yet.
        bluetooth(BluetoothAdapter.STATE_ON);
        mobileData(0);
        hotspot(SystemItemWatcher.WIFI_AP_STATE_ENABLED);
        assertFalse(overlayUp());

        // Locks the three items through the main screen by their shown names.
        lockItems(started.main.get(), "Bluetooth", "Mobile Data 3G/4G", "Mobile Hotspot");
        bluetooth(BluetoothAdapter.STATE_OFF);
        assertTrue(overlayUp());
        // A second locked change while the overlay is up must reuse the same view rather than
        // stack another.
        Object first = CheckRunningActivity.view;
        hotspot(SystemItemWatcher.WIFI_AP_STATE_DISABLED);
        assertSame("one overlay at a time", first, CheckRunningActivity.view);
        unlockOverlay();
        // Mobile data is already 0, so writing 0 again is no change.
        mobileData(0);
        assertFalse(overlayUp());
        mobileData(1);
        assertTrue(overlayUp());
        unlockOverlay();
        hotspot(SystemItemWatcher.WIFI_AP_STATE_ENABLED);
        assertTrue(overlayUp());
        unlockOverlay();

        // With the overlay permission withdrawn, a locked Bluetooth change must show nothing.
        ShadowSettings.setCanDrawOverlays(false);
        bluetooth(BluetoothAdapter.STATE_ON);
        assertFalse(overlayUp());
    }

    private static void installed(String packagename, boolean replacing) {
        // EXTRA_REPLACING true marks an update of an installed package, which the test expects to
        // be left unlocked.
        app().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + packagename))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newAppAutoLockLocksEachNewlyInstalledApp() throws Exception {
        // MAIL is stored as app0, so the first auto-locked app is expected at app1.
        prefs("app_data").edit().putString("app0", MAIL).commit();
        started = startApp();
        // Before auto-lock is on, a new install is not locked.
        installed("com.example.before", false);
        assertFalse(ServiceClass.apps.contains("com.example.before"));
        lockItems(started.main.get(), "New App Auto Lock");
        // The same package is installed twice to check it is stored only once.
        installed("com.example.game", false);
        installed("com.example.game", false);
        installed("com.example.updated", true);
        assertTrue(ServiceClass.apps.contains("com.example.game"));
        assertFalse(ServiceClass.apps.contains("com.example.updated"));
        assertEquals("com.example.game", prefs("app_data").getString("app1", ""));
        assertEquals("stored once", "", prefs("app_data").getString("app2", ""));
        // Bringing the new app to the front must start the lock screen for it within the wait
        // given to awaitLockScreen.
        toFront("com.example.game", "com.example.game.Play");
        assertEquals("com.example.game", awaitLockScreen(10000).getStringExtra("packagename"));
    }
}
