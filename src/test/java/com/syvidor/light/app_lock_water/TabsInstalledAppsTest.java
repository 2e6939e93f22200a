/*
 * Tests the Installed list of the App Lock tab using packages installed through TabsBase. It
 * checks that the list holds launcher apps sorted by label, and that search matches a name prefix
 * regardless of case. It checks that each tap toggles a lock in ServiceClass.apps and the
 * "app_data" preferences, and that a newly started service reads the same locks. When usage access
 * is denied, a tap also opens its settings page.
 */
package com.syvidor.light.app_lock_water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.support.v7.widget.SearchView;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** App Lock tab, Installed list: the list and its search, and the lock toggle. */
@RunWith(RobolectricTestRunner.class)
public class TabsInstalledAppsTest extends TabsBase {

    @Test
    public void listsLauncherAppsByNameAndSearchesByPrefix() throws Exception {
        // The returned icon is kept to check below that the row shows this same instance.
        Drawable camera = install("com.ex.camera", "Camera", true);
        install("com.ex.gcal", "Google Calendar", true);
        install("com.ex.cal", "Calendar", true);
        install("com.ex.svc", "Background Service", false);
        start();
        ListView list = list(R.id.all_app_list);
        // this app itself and the package without a launcher entry are left out
        assertEquals(Arrays.asList("Calendar", "Camera", "Google Calendar"), names(list));
        // Camera is row 1 in the sorted order: Calendar, Camera, Google Calendar.
        assertSame(camera, ((ImageView) list.getChildAt(1).findViewById(R.id.app_icon)).getDrawable());

        SearchView search = (SearchView) activity.findViewById(R.id.all_app_search);
        // "cA" matches Calendar and Camera regardless of case. Google Calendar contains "Ca" but
        // does not start with it, so the search matches prefixes, not substrings.
        search.setQuery("cA", false);
        idle();
        assertEquals(Arrays.asList("Calendar", "Camera"), names(list));
        search.setQuery("zz", false);
        idle();
        assertEquals(Collections.emptyList(), names(list));
        // An empty query brings back the full sorted list.
        search.setQuery("", false);
        idle();
        assertEquals(Arrays.asList("Calendar", "Camera", "Google Calendar"), names(list));
    }

    @Test
    public void tapLocksAndUnlocksAndTheServiceReadsTheSameLocks() throws Exception {
        install("com.ex.a", "Alpha", true);
        install("com.ex.b", "Beta", true);
        install("com.ex.c", "Gamma", true);
        start();
        ListView list = list(R.id.all_app_list);
        for (int i = 0; i < 3; i++) {
            tap(list, i);
            assertEquals(R.drawable.locked_ico, lockIcon(list.getChildAt(i)));
        }
        // Locks appear in the order they were tapped.
        assertEquals(Arrays.asList("com.ex.a", "com.ex.b", "com.ex.c"), ServiceClass.apps);
        // Keys are numbered in tap order, so app2 holds the third lock.
        assertEquals("com.ex.c", prefs("app_data").getString("app2", ""));

        // Unlocks the middle app, Beta.
        tap(list, 1);
        assertEquals(R.drawable.unlocked_ico, lockIcon(list.getChildAt(1)));
        assertEquals(Arrays.asList("com.ex.a", "com.ex.c"), ServiceClass.apps);
        // usage access is granted (the shadow's default), so no settings page opened
        assertTrue(startedActions().isEmpty());

        // a new process: the service reads the stored locks again, including the one after the
        // unlocked app
        ServiceClass.apps.clear();
        startService();
        // com.ex.c was stored after the removed com.ex.b and is still loaded.
        assertEquals(Arrays.asList("com.ex.a", "com.ex.c"), ServiceClass.apps);
        start();
        list = list(R.id.all_app_list);
        // The newly built activity shows Gamma, row 2, as locked from the stored data.
        assertEquals(R.drawable.locked_ico, lockIcon(list.getChildAt(2)));
        tap(list, 2);
        assertEquals(Collections.singletonList("com.ex.a"), ServiceClass.apps);
        // Only com.ex.a's key remains after Gamma is unlocked.
        assertEquals(1, prefs("app_data").getAll().size());
    }

    @Test
    public void tapWithoutUsageAccessAlsoOpensItsSettings() throws Exception {
        install("com.ex.a", "Alpha", true);
        start();
        ListView list = list(R.id.all_app_list);
        // MODE_IGNORED denies usage stats to this app's uid and package.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        // Discards earlier requests, so only the tap's intent is checked.
        startedActions();
        tap(list, 0);
        assertEquals(Collections.singletonList(Settings.ACTION_USAGE_ACCESS_SETTINGS), startedActions());
        // The lock is recorded even though the settings page opens.
        assertEquals(Collections.singletonList("com.ex.a"), ServiceClass.apps);
    }
}
