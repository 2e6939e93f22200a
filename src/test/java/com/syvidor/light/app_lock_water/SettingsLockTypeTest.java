package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.syvidor.light.app_lock_water.character.First_character;
import com.syvidor.light.app_lock_water.character.Second_character;
import com.syvidor.light.app_lock_water.pattern.FirstPattern;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsLockTypeTest {

    private ActivityController<Prefrence_Next_Activity> screen;

    private PreferenceFragment frame(int id) {
        return SettingsScreens.frame(screen.get(), id);
    }

    private ListPreference lockType() {
        return (ListPreference) frame(R.id.frame1).findPreference("lock_type");
    }

    private void choose(int index) {
        SettingsScreens.choose(screen.get(), index);
    }

    /** The list, its summary, the options below and the lock screen all show this type. */
    private void assertType(int index, String summary, Class<?> options, int lockView) {
        assertEquals(index, lockType().findIndexOfValue(lockType().getValue()));
        assertEquals(summary, lockType().getSummary());
        assertEquals(options, frame(R.id.frame2).getClass());
        assertNotNull(lockScreen().findViewById(lockView));
    }

    @Test
    public void lockTypeAsksToRegisterThenSwitchesOnceRegistered() {
        shadowOf(main()).clickMenuItem(R.id.lock_setting_menu);
        screen = Robolectric.buildActivity(Prefrence_Next_Activity.class, started(Prefrence_Next_Activity.class)).setup();
        idle();
        assertType(0, "PIN Lock is Activated", Prefrence_Next_Activity.PinLock.class, R.id.num0);

        choose(1);
        answer("No Pattern is Registered !!!! Do You Want To Register??", DialogInterface.BUTTON_NEGATIVE);
        assertType(0, "PIN Lock is Activated", Prefrence_Next_Activity.PinLock.class, R.id.num0);

        // Yes opens registration; leaving it without a pattern keeps the PIN.
        choose(1);
        answer("No Pattern is Registered !!!! Do You Want To Register??", DialogInterface.BUTTON_POSITIVE);
        started(FirstPattern.class);
        assertEquals(Prefrence_Next_Activity.PatterLock.class, frame(R.id.frame2).getClass());
        screen.pause().resume();
        idle();
        assertType(0, "PIN Lock is Activated", Prefrence_Next_Activity.PinLock.class, R.id.num0);

        // Yes, then a password registered: back on this screen it is the active type.
        choose(2);
        answer("No Password Character is Registered !!!! Do You Want To Register??", DialogInterface.BUTTON_POSITIVE);
        type(next(First_character.class), "abc");
        type(next(Second_character.class), "abc");
        screen.pause().resume();
        idle();
        assertType(2, "Password Character Lock is Activated", Prefrence_Next_Activity.CharLock.class, R.id.pass_edit);

        // With one registered, choosing the type switches at once.
        setting().edit().putString("pattern", "registered").commit();
        choose(1);
        assertEquals("pattern_lock", setting().getString("lock_type", ""));
        assertType(1, "Pattern Lock is Activated", Prefrence_Next_Activity.PatterLock.class, R.id.pattern_view);
        choose(0);
        assertType(0, "PIN Lock is Activated", Prefrence_Next_Activity.PinLock.class, R.id.num0);
    }

    @Test
    public void cameraSwitchStoresCameraEnable() {
        shadowOf(main()).clickMenuItem(R.id.lock_setting_menu);
        screen = Robolectric.buildActivity(Prefrence_Next_Activity.class, started(Prefrence_Next_Activity.class)).setup();
        idle();
        assertEquals(View.GONE, lockScreen().findViewById(R.id.camera_btn).getVisibility());
        tap(frame(R.id.frame1), "camera_enable");
        assertTrue(setting().getBoolean("camera_enable", false));
        assertEquals(View.VISIBLE, lockScreen().findViewById(R.id.camera_btn).getVisibility());
        tap(frame(R.id.frame1), "camera_enable");
        assertFalse(setting().getBoolean("camera_enable", true));
    }
}
