/*
 * Checks the Lock Type list of the lock settings screen. Choosing a type with no secret registered
 * asks to register first, and the list value, its summary, the options fragment in frame2 and a
 * new lock screen's layout must all follow the active type. openLockSettings keeps the controller,
 * so a test can pause and resume the screen as happens on returning from registration. A second
 * test checks the camera switch.
 */
package com.syvidor.light.app_lock_water;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.ListPreference;
import android.view.View;

import com.syvidor.light.app_lock_water.character.First_character;
import com.syvidor.light.app_lock_water.character.Second_character;
import com.syvidor.light.app_lock_water.pattern.FirstPattern;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity.CharLock;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity.PatterLock;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity.PinLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsLockTypeTest {

    /**
     * answer() asserts this exact dialog text before pressing a button.
     */
    private static final String NO_PATTERN = "No Pattern is Registered !!!! Do You Want To Register??";

    /**
     * Both are set by openLockSettings: the controller drives the lifecycle and the field holds
     * its activity.
     */
    private ActivityController<Prefrence_Next_Activity> screen;
    private Prefrence_Next_Activity settings;

    private void openLockSettings() {
        shadowOf(main()).clickMenuItem(R.id.lock_setting_menu);
        screen = open(Prefrence_Next_Activity.class);
        settings = screen.get();
    }

    /** The list, its summary, the options below and the lock screen all show this type. */
    private void assertType(int index, String summary, Class<?> options, int lockView) {
        ListPreference lockType = (ListPreference) frame(settings, R.id.frame1).findPreference("lock_type");
        // The stored value is mapped back to its entry index: 0 for PIN, 1 for pattern, 2 for
        // password.
        assertEquals(index, lockType.findIndexOfValue(lockType.getValue()));
        assertEquals(summary, lockType.getSummary());
        assertEquals(options, frame(settings, R.id.frame2).getClass());
        // Each lock layout is recognised by a view only it has: num0, pattern_view or pass_edit.
        assertNotNull(lockScreen().findViewById(lockView));
    }

    @Test
    public void lockTypeAsksToRegisterThenSwitchesOnceRegistered() {
        openLockSettings();
        assertType(0, "PIN Lock is Activated", PinLock.class, R.id.num0);
        choose(settings, 1);
        answer(NO_PATTERN, BUTTON_NEGATIVE);
        // No keeps the PIN type.
        assertType(0, "PIN Lock is Activated", PinLock.class, R.id.num0);

        // Yes opens registration; leaving it without a pattern keeps the PIN.
        choose(settings, 1);
        // Yes starts FirstPattern, and the options fragment already switches to pattern options.
        answer(NO_PATTERN, BUTTON_POSITIVE);
        started(FirstPattern.class);
        assertEquals(PatterLock.class, frame(settings, R.id.frame2).getClass());
        // Resuming with no pattern registered must fall back to PIN.
        screen.pause().resume();
        idle();
        assertType(0, "PIN Lock is Activated", PinLock.class, R.id.num0);

        // Yes, then a password registered: back on this screen it is the active type.
        choose(settings, 2);
        answer("No Password Character is Registered !!!! Do You Want To Register??", BUTTON_POSITIVE);
        // Registers "abc" through both password screens.
        type(next(First_character.class), "abc");
        type(next(Second_character.class), "abc");
        screen.pause().resume();
        idle();
        assertType(2, "Password Character Lock is Activated", CharLock.class, R.id.pass_edit);

        // With one registered, the type switches at once.
        setting().edit().putString("pattern", "registered").commit();
        // A pattern is now stored, so choosing it switches at once, with no dialog.
        choose(settings, 1);
        assertEquals("pattern_lock", setting().getString("lock_type", ""));
        assertType(1, "Pattern Lock is Activated", PatterLock.class, R.id.pattern_view);
        choose(settings, 0);
        assertType(0, "PIN Lock is Activated", PinLock.class, R.id.num0);
    }

    @Test
    public void cameraSwitchStoresCameraEnable() {
        openLockSettings();
        // The camera button stays hidden until camera_enable is on.
        assertEquals(View.GONE, lockScreen().findViewById(R.id.camera_btn).getVisibility());
        tap(frame(settings, R.id.frame1), "camera_enable");
        assertTrue(setting().getBoolean("camera_enable", false));
        // Turning the switch on also requests the CAMERA permission.
        assertArrayEquals(new String[]{android.Manifest.permission.CAMERA},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        assertEquals(View.VISIBLE, lockScreen().findViewById(R.id.camera_btn).getVisibility());
        tap(frame(settings, R.id.frame1), "camera_enable");
        assertFalse(setting().getBoolean("camera_enable", true));
    }
}
