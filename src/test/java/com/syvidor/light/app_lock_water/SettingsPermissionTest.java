/*
 * Checks the order of the permission screens MainActivity opens: usage access comes first, and
 * once access is granted and that screen resumes, the overlay screen follows. Back does not close
 * either screen; each sends the user to the matching system settings page and finishes when it
 * finds the permission on resume. The last test only checks the layout of the screen named Test.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

import me.zhanghai.android.patternlock.PatternView;

@RunWith(RobolectricTestRunner.class)
public class SettingsPermissionTest {

    @Test
    public void usageAccessThenOverlayPermissionAreAskedForInTurn() {
        // Usage access is not granted and overlays are refused; first_time false and a stored PIN
        // skip the first PIN setup.
        usageAccess(AppOpsManager.MODE_DEFAULT);
        ShadowSettings.setCanDrawOverlays(false);
        setting().edit().putBoolean("first_time", false).putString("pin", "1234").commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (asked.getComponent() == null) { // the device-admin request of the App Lock tab
            asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(Usage_Permission_activity.class.getName(), asked.getComponent().getClassName());
        ActivityController<Usage_Permission_activity> usage = Robolectric.buildActivity(Usage_Permission_activity.class, asked).setup();
        // Back is ignored, so the screen stays open.
        usage.get().onBackPressed();
        assertFalse(usage.get().isFinishing());
        usage.get().findViewById(R.id.go_setting).performClick();
        // Go to settings opens the system usage-access page.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

        // Once access is granted, resuming closes the screen.
        usageAccess(AppOpsManager.MODE_ALLOWED);
        usage.pause().resume();
        assertTrue(usage.get().isFinishing());
        // open() asserts that the next started activity is the overlay screen.
        ActivityController<Draw_permission_activity> draw = open(Draw_permission_activity.class);
        draw.get().onBackPressed();
        assertFalse(draw.get().isFinishing());
        draw.get().findViewById(R.id.go_draw_setting).performClick();
        Intent overlay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.getAction());
        // The overlay request targets this app through a package: URI.
        assertEquals("package:" + draw.get().getPackageName(), overlay.getDataString());

        ShadowSettings.setCanDrawOverlays(true);
        draw.pause().resume();
        assertTrue(draw.get().isFinishing());
    }

    @Test
    public void usageScreenJustClosesWhenOverlaysAreAlreadyAllowed() {
        usageAccess(AppOpsManager.MODE_DEFAULT);
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<Usage_Permission_activity> usage = Robolectric.buildActivity(Usage_Permission_activity.class).setup();
        assertFalse(usage.get().isFinishing());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        usage.pause().resume();
        assertTrue(usage.get().isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void testScreenShowsThePatternLayout() {
        // The fully qualified name is needed because org.junit.Test is also imported.
        com.syvidor.light.app_lock_water.Test screen =
                Robolectric.buildActivity(com.syvidor.light.app_lock_water.Test.class).setup().get();
        assertTrue(screen.findViewById(R.id.first_pattern) instanceof PatternView);
        assertNotNull(screen.findViewById(R.id.confirm));
        assertNotNull(screen.findViewById(R.id.redraw));
    }
}
