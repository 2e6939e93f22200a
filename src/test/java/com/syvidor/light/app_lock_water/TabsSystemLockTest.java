/*
 * Tests the System Lock tab's six items. Wifi and Bluetooth locks go to ServiceClass.sys_apps, and
 * New App Auto Lock is recorded there as well. Recent Apps locks the two package names UI and
 * RECENTS in ServiceClass.apps instead. All of these are stored in "sys_app_data" as sys_app0,
 * sys_app1 and so on, in tap order. The tests check that the screen and a new service read these
 * locks back, and how Recent Apps behaves after one of its names is unlocked on the Locked tab.
 * They also check that New App Auto Lock asks for the overlay permission only while it is not
 * granted.
 */
package com.syvidor.light.app_lock_water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;
import java.util.Collections;

/** System Lock tab. */
@RunWith(RobolectricTestRunner.class)
public class TabsSystemLockTest extends TabsBase {

    /**
     * The two names that locking Recent Apps stores.
     */
    private static final String UI = "com.android.systemui";
    private static final String RECENTS = "com.android.systemui.recent.RecentsActivity";

    private ListView openSystemTab() throws Exception {
        // Granted first, so tapping New App Auto Lock opens no settings page unless a test revokes
        // it.
        ShadowSettings.setCanDrawOverlays(true);
        start();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        return list(R.id.system_app);
    }

    @Test
    public void tapsLockAndUnlockItemsAndTheServiceReadsThem() throws Exception {
        ListView list = openSystemTab();
        assertEquals(Arrays.asList("Mobile Data 3G/4G", "Wifi", "Bluetooth", "Recent Apps", "New App Auto Lock",
                "Mobile Hotspot"), names(list));
        int[] icons = {R.drawable.ic_mobile_data, R.drawable.ic_wifi, R.drawable.ic_bluetooth, R.drawable.ic_recent,
                R.drawable.ic_auto_lock, R.drawable.ic_hotspot};
        for (int i = 0; i < 6; i++) {
            ImageView icon = (ImageView) list.getChildAt(i).findViewById(R.id.app_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Taps Wifi, then Recent Apps, then Bluetooth.
        tap(list, 1);
        tap(list, 3);
        tap(list, 2);
        assertEquals(R.drawable.locked_ico, lockIcon(list.getChildAt(3)));
        assertEquals(Arrays.asList("Wifi", "Bluetooth"), ServiceClass.sys_apps);
        assertEquals(Arrays.asList(UI, RECENTS), ServiceClass.apps);
        // Recent Apps takes two keys. Wifi is sys_app0, UI and RECENTS are sys_app1 and sys_app2,
        // and Bluetooth is sys_app3.
        assertEquals(Arrays.asList("Wifi", UI, RECENTS, "Bluetooth"), Arrays.asList(prefs("sys_app_data").getString("sys_app0", ""),
                prefs("sys_app_data").getString("sys_app1", ""), prefs("sys_app_data").getString("sys_app2", ""),
                prefs("sys_app_data").getString("sys_app3", "")));

        // a locked app after the Recent Apps pair; the screen built again shows the locks, and a
        // tap on a locked row unlocks it though later entries differ
        ServiceClass.apps.add("com.ex.a");
        // The static lists keep their contents, so the reopened screen sees UI, RECENTS and
        // com.ex.a.
        list = openSystemTab();
        assertEquals(R.drawable.locked_ico, lockIcon(list.getChildAt(1)));
        // Unlocks Wifi, then Recent Apps.
        tap(list, 1);
        tap(list, 3);
        assertEquals(R.drawable.unlocked_ico, lockIcon(list.getChildAt(1)));
        assertEquals(R.drawable.unlocked_ico, lockIcon(list.getChildAt(3)));
        assertEquals(Collections.singletonList("Bluetooth"), ServiceClass.sys_apps);
        // Only the Recent Apps pair is removed; the later com.ex.a stays.
        assertEquals(Collections.singletonList("com.ex.a"), ServiceClass.apps);

        // a new process: Bluetooth, stored after the unlocked items, is still locked
        ServiceClass.apps.clear();
        ServiceClass.sys_apps.clear();
        startService();
        // Bluetooth, at sys_app3, is read back after the earlier keys were removed.
        assertEquals(Collections.singletonList("Bluetooth"), ServiceClass.sys_apps);
        assertTrue(ServiceClass.apps.isEmpty());
    }

    @Test
    public void recentAppsUnlocksAfterOneOfItsNamesWasUnlockedOnTheLockedTab() throws Exception {
        // Locks Recent Apps, which adds both UI and RECENTS.
        tap(openSystemTab(), 3);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        idle();
        activity.findViewById(R.id.locked).performClick();
        idle();
        ListView locked = list(R.id.locked_app_list);
        // Unlocking row 1 on the Locked list leaves only UI locked.
        locked.performItemClick(locked.getChildAt(1), 1, 1);
        idle();
        assertEquals(Collections.singletonList(UI), ServiceClass.apps);

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle();
        ListView list = list(R.id.system_app);
        // With only UI left, a tap on Recent Apps unlocks it and removes UI from both the list and
        // the preferences.
        tap(list, 3);
        assertEquals(R.drawable.unlocked_ico, lockIcon(list.getChildAt(3)));
        assertTrue(ServiceClass.apps.isEmpty());
        assertFalse(prefs("sys_app_data").getAll().containsValue(UI));
    }

    @Test
    public void newAppAutoLockAsksForTheOverlayPermissionWhileNotGranted() throws Exception {
        ListView list = openSystemTab();
        startedActions();
        // The permission is granted, so the first tap locks without asking.
        tap(list, 4);
        assertTrue(startedActions().isEmpty());
        // The second tap unlocks.
        tap(list, 4);
        ShadowSettings.setCanDrawOverlays(false);
        // The permission is revoked, so the third tap opens its settings and still records the
        // lock.
        tap(list, 4);
        Intent asked = shadowOf(app).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.getAction());
        // The request targets this app through a "package:" uri.
        assertEquals(Uri.parse("package:" + app.getPackageName()), asked.getData());
        assertEquals(Collections.singletonList("New App Auto Lock"), ServiceClass.sys_apps);
    }
}
