/*
 * Tests the Locked list of the App Lock tab. Three locks are seeded as app0 to app2 in "app_data",
 * and the service is started so that it loads them into ServiceClass.apps. MainActivity is then
 * opened on the Locked view. The tests check the rows, the result of tapping a row, and search by
 * name prefix regardless of case. An unlock updates the list, ServiceClass.apps and the stored
 * keys together.
 */
package com.syvidor.light.app_lock_water;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** App Lock tab, Locked list. */
@RunWith(RobolectricTestRunner.class)
public class TabsLockedAppsTest extends TabsBase {

    private ListView openLockedTab() throws Exception {
        install("com.ex.gcal", "Google Calendar", true);
        install("com.ex.camera", "Camera", true);
        install("com.ex.cal", "Calendar", true);
        // The key order sets the displayed order: gcal, camera, cal. This list is not sorted by
        // name.
        prefs("app_data").edit().putString("app0", "com.ex.gcal").putString("app1", "com.ex.camera")
                .putString("app2", "com.ex.cal").commit();
        // The service runs first, so ServiceClass.apps is filled before the activity reads it.
        startService();
        start();
        activity.findViewById(R.id.locked).performClick();
        idle();
        return list(R.id.locked_app_list);
    }

    private void tapRow(ListView list, int position) {
        // performItemClick goes through the list's item-click listener, while TabsBase.tap clicks
        // the row view itself. Both the position and the id are passed as the row index.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    @Test
    public void listsLockedAppsAndATapUnlocksOne() throws Exception {
        ListView list = openLockedTab();
        // Rows follow the stored order.
        assertEquals(Arrays.asList("Google Calendar", "Camera", "Calendar"), names(list));
        Drawable camera = app.getPackageManager().getApplicationIcon("com.ex.camera");
        assertSame(camera, ((ImageView) list.getChildAt(1).findViewById(R.id.app_icon)).getDrawable());
        assertEquals(R.drawable.locked_ico, lockIcon(list.getChildAt(1)));

        tapRow(list, 1);
        assertEquals(Arrays.asList("Google Calendar", "Calendar"), names(list));
        assertEquals(Arrays.asList("com.ex.gcal", "com.ex.cal"), ServiceClass.apps);
        // Once app1 (camera) is removed, cal moves down from app2 to app1 and two keys remain.
        assertEquals("com.ex.cal", prefs("app_data").getString("app1", ""));
        assertEquals(2, prefs("app_data").getAll().size());
    }

    @Test
    public void searchShowsTheMatchingLockedAppsAndATapUnlocksThatApp() throws Exception {
        ListView list = openLockedTab();
        SearchView search = (SearchView) activity.findViewById(R.id.locked_app_search);
        // The search field's text colour is black.
        assertEquals(Color.BLACK, ((EditText) search.findViewById(R.id.search_src_text)).getCurrentTextColor());
        // "CA" matches Camera and Calendar but not Google Calendar.
        search.setQuery("CA", false);
        idle();
        assertEquals(Arrays.asList("Camera", "Calendar"), names(list));

        // Row 1 of the filtered list is Calendar, so Calendar is the app unlocked here, not Camera
        // as in the full list.
        tapRow(list, 1);
        assertEquals(Collections.singletonList("Camera"), names(list));
        assertEquals(Arrays.asList("com.ex.gcal", "com.ex.camera"), ServiceClass.apps);
        // camera moves into app1 after cal, which was stored there, is removed.
        assertEquals("com.ex.camera", prefs("app_data").getString("app1", ""));

        search.setQuery("zz", false);
        idle();
        assertEquals(Collections.emptyList(), names(list));
        // cleared: every locked app again, by package name
        search.setQuery("", false);
        idle();
        // "com.ex.camera" sorts before "com.ex.gcal", which gives Camera, then Google Calendar.
        assertEquals(Arrays.asList("Camera", "Google Calendar"), names(list));
    }
}
