package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.character.First_character;
import com.syvidor.light.app_lock_water.character.Second_character;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsPasswordTest {

    @After
    public void resetLockFlags() {
        CheckRunningActivity.exit = false;
        CheckRunningActivity.added = 0;
        CheckRunningActivity.continuee = false;
    }

    private static TextView hint(Activity screen) {
        return (TextView) screen.findViewById(R.id.char_hint);
    }

    @Test
    public void passwordIsRegisteredOnceConfirmed() {
        Prefrence_Next_Activity settings = menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class);
        choose(settings, 2);
        answer("No Password Character is Registered !!!! Do You Want To Register??", DialogInterface.BUTTON_POSITIVE);
        First_character first = next(First_character.class);
        type(first, "");
        assertFalse(first.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(first, "secret");
        assertTrue(first.isFinishing());

        Second_character second = next(Second_character.class);
        type(second, "secrets");
        assertEquals("Password Does not Match!Please try Again...", hint(second).getText().toString());
        assertEquals(Color.RED, hint(second).getCurrentTextColor());
        assertFalse(setting().contains("pass_char"));
        type(second, "secret");
        assertEquals("secret", setting().getString("pass_char", ""));
        assertEquals("char_lock", setting().getString("lock_type", ""));
        assertTrue(second.isFinishing());

        LockScreen lock = lockScreen();
        type(lock, "secret");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void hintAndAutoCheckAreStoredAndUsedByTheLockScreen() {
        setting().edit().putString("pass_char", "secret").putString("lock_type", "char_lock").commit();
        Prefrence_Next_Activity settings = menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class);
        PreferenceFragment options = frame(settings, R.id.frame2);
        EditTextPreference hint = (EditTextPreference) options.findPreference("pass_char_hint");

        tap(options, "pass_char_hint");
        hint.getEditText().setText("my cat");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("my cat", setting().getString("pass_char_hint", ""));
        assertEquals("my cat", hint(lockScreen()).getText().toString());

        tap(options, "pass_char_hint");
        hint.getEditText().setText("");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Enter Character", hint(lockScreen()).getText().toString());

        LockScreen lock = lockScreen();
        ((EditText) lock.findViewById(R.id.pass_edit)).setText("secret");
        assertFalse(lock.isFinishing());
        tap(options, "pass_auto_check");
        assertTrue(setting().getBoolean("char_auto_check", false));
        lock = lockScreen();
        ((EditText) lock.findViewById(R.id.pass_edit)).setText("secret");
        assertTrue(lock.isFinishing());
    }
}
