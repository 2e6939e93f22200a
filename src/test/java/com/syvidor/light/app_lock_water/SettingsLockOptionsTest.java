/*
 * Walks through registering a new PIN, pattern and password from the lock settings screen, and
 * checks that each lock type's options change what a freshly built LockScreen does. Tests open
 * Prefrence_Next_Activity from MainActivity, tap options in its second fragment or pick a type in
 * the first, then check both the Setting preferences and a new lock screen. Registration spans a
 * first and a second entry screen, and only a matching second entry stores the secret.
 */
package com.syvidor.light.app_lock_water;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.character.First_character;
import com.syvidor.light.app_lock_water.character.Second_character;
import com.syvidor.light.app_lock_water.pattern.FirstPattern;
import com.syvidor.light.app_lock_water.pattern.SecondPattern;
import com.syvidor.light.app_lock_water.pin.FirstPin;
import com.syvidor.light.app_lock_water.pin.SecondPin;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import me.zhanghai.android.patternlock.PatternView;

/** Registering a PIN, a pattern or a password, and the options of each lock type. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLockOptionsTest {

    @After
    public void tearDown() {
        // Runs after every test, failing ones too, because these flags are static and would
        // otherwise carry into the next test.
        resetLockFlags();
    }

    private static Prefrence_Next_Activity lockSettings(String type) {
        // A pattern and a password are stored as well, so choosing any type never stops at the
        // register dialog; main() also stores PIN 1234.
        setting().edit().putString("lock_type", type).putString("pattern", "p").putString("pass_char", "secret").commit();
        return menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class);
    }

    private static void press(Activity screen, String keys) {
        for (char key : keys.toCharArray()) {
            // Each key is found by a tag equal to its character, one click per character; a key
            // without such a tag makes findViewWithTag return null, and the click then throws
            // NullPointerException.
            screen.getWindow().getDecorView().findViewWithTag(String.valueOf(key)).performClick();
        }
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void draw(Activity screen, int... cells) {
        // Both FirstPattern and SecondPattern draw on R.id.first_pattern.
        SettingsScreens.draw((PatternView) screen.findViewById(R.id.first_pattern), cells);
    }

    private static PatternView lockPattern() {
        // Builds a new lock screen on each call, so it reflects the current pattern_show value.
        return (PatternView) lockScreen().findViewById(R.id.pattern_view);
    }

    @Test
    public void changePinRunsFirstAndSecondPinAgain() {
        tap(frame(lockSettings("pin_lock"), R.id.frame2), "change_pin");
        press(next(FirstPin.class), "5678");
        SecondPin second = next(SecondPin.class);
        // A mismatched second entry shows an error and leaves the old PIN 1234 stored.
        press(second, "5679");
        assertEquals("PIN Does Not Match!!!", text(second, R.id.text_enter));
        assertEquals("1234", setting().getString("pin", ""));
        press(second, "5678");
        assertEquals("5678", setting().getString("pin", ""));
        // A matching entry returns to MainActivity.
        started(MainActivity.class);

        LockScreen lock = lockScreen();
        // The lock screen must reject the old PIN and accept the new one.
        press(lock, "1234");
        assertFalse(lock.isFinishing());
        press(lock, "5678");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void pinAnimationAndVibrationSwitchesAreFollowed() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        LockScreen lock = lockScreen();
        // By default a key press animates and does not vibrate.
        press(lock, "1");
        assertNotNull(lock.findViewById(R.id.num1).getAnimation());
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceFragment options = frame(lockSettings("pin_lock"), R.id.frame2);
        // Each tap flips its switch: the animation goes off and vibration goes on.
        tap(options, "pin_animation_click");
        tap(options, "pin_vibrate");
        assertFalse(setting().getBoolean("pin_animation_click", true));
        lock = lockScreen();
        View one = lock.findViewById(R.id.num1);
        press(lock, "1");
        assertNull(one.getAnimation());
        // A key press is expected to vibrate for 50 ms.
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void pinOptionsWorkOnTheScreenRestoredInANewProcess() {
        setting().edit().putString("lock_type", "pin_lock").commit();
        shadowOf(main()).clickMenuItem(R.id.lock_setting_menu);
        ActivityController<Prefrence_Next_Activity> shown = open(Prefrence_Next_Activity.class);
        // The saved state is taken, then the static prefrence and editor are cleared, as a new
        // process would have them, before the screen is rebuilt from the bundle; the restored
        // fragments must still write preferences.
        Bundle state = new Bundle();
        shown.saveInstanceState(state);
        Prefrence_Next_Activity.prefrence = null;
        Prefrence_Next_Activity.editor = null;
        Prefrence_Next_Activity restored = Robolectric.buildActivity(Prefrence_Next_Activity.class, shown.getIntent()).setup(state).get();
        tap(frame(restored, R.id.frame2), "pin_vibrate");
        assertTrue(setting().getBoolean("pin_vibrate", false));
    }

    @Test
    public void patternIsRegisteredAfterTwoMatchingDrawings() {
        // Without a stored pattern, choosing Pattern must first ask to register one.
        setting().edit().remove("pattern").commit();
        choose(menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class), 1);
        answer("No Pattern is Registered !!!! Do You Want To Register??", BUTTON_POSITIVE);
        FirstPattern first = next(FirstPattern.class);
        // Three dots (the top row, 0-1-2) are too few: a hint appears and Confirm stays disabled.
        draw(first, 0, 1, 2);
        assertEquals("Select Minimum 4 Dots For Pattern", text(first, R.id.pattern_text));
        assertFalse(first.findViewById(R.id.confirm).isEnabled());
        // Four dots enable Confirm; Redraw clears the drawing and disables it again.
        draw(first, 0, 1, 2, 5);
        assertTrue(first.findViewById(R.id.confirm).isEnabled());
        first.findViewById(R.id.redraw).performClick();
        assertFalse(first.findViewById(R.id.confirm).isEnabled());
        // 0, 3, 6, 7 (down the left column, then one step right) is the pattern that is
        // registered.
        draw(first, 0, 3, 6, 7);
        first.findViewById(R.id.confirm).performClick();

        SecondPattern second = next(SecondPattern.class);
        // The pattern cleared before, 0-1-2-5, fails the match and nothing is stored.
        draw(second, 0, 1, 2, 5);
        second.findViewById(R.id.confirm).performClick();
        assertEquals("Please Try Again later!!!Pattern Does not Match", text(second, R.id.pattern_text));
        assertFalse(setting().contains("pattern"));
        second.findViewById(R.id.redraw).performClick();
        draw(second, 0, 3, 6, 7);
        second.findViewById(R.id.confirm).performClick();
        // The matching drawing stores the pattern and makes pattern the active type.
        assertEquals("pattern_lock", setting().getString("lock_type", ""));
        started(MainActivity.class);

        LockScreen lock = lockScreen();
        // On the lock screen the wrong pattern keeps it open, and the registered one closes it.
        SettingsScreens.draw((PatternView) lock.findViewById(R.id.pattern_view), 0, 1, 2, 5);
        assertFalse(lock.isFinishing());
        SettingsScreens.draw((PatternView) lock.findViewById(R.id.pattern_view), 0, 3, 6, 7);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void hidePatternSwitchDrawsTheLockPatternInStealth() {
        PreferenceFragment options = frame(lockSettings("pattern_lock"), R.id.frame2);
        assertFalse(lockPattern().isInStealthMode());
        // Each tap of pattern_show_hide flips pattern_show, and a true value draws the lock
        // pattern in stealth mode.
        tap(options, "pattern_show_hide");
        assertTrue(setting().getBoolean("pattern_show", false));
        assertTrue(lockPattern().isInStealthMode());
        tap(options, "pattern_show_hide");
        assertFalse(lockPattern().isInStealthMode());
    }

    @Test
    public void passwordIsRegisteredOnceConfirmed() {
        // Index 2 is the password type; no pass_char was stored, so the app asks to register one.
        choose(menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class), 2);
        answer("No Password Character is Registered !!!! Do You Want To Register??", BUTTON_POSITIVE);
        First_character first = next(First_character.class);
        // An empty password neither finishes the first screen nor starts the second.
        type(first, "");
        assertFalse(first.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        type(first, "secret");
        assertTrue(first.isFinishing());

        Second_character second = next(Second_character.class);
        // A different confirmation turns the hint into a red error and stores nothing.
        type(second, "secrets");
        assertEquals("Password Does not Match!Please try Again...", text(second, R.id.char_hint));
        assertEquals(Color.RED, ((TextView) second.findViewById(R.id.char_hint)).getCurrentTextColor());
        assertFalse(setting().contains("pass_char"));
        // A match stores the password, makes char_lock the active type and closes the screen.
        type(second, "secret");
        assertEquals("secret", setting().getString("pass_char", ""));
        assertEquals("char_lock", setting().getString("lock_type", ""));
        assertTrue(second.isFinishing());
        LockScreen lock = lockScreen();
        type(lock, "secret");
        assertTrue(lock.isFinishing());
    }

    private static void enterHint(PreferenceFragment options, String hint) {
        // The tap opens the EditTextPreference dialog; the text goes in its field and OK is
        // pressed, and the idle lets the preference change be applied.
        tap(options, "pass_char_hint");
        ((EditTextPreference) options.findPreference("pass_char_hint")).getEditText().setText(hint);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void passwordHintAndAutoCheckAreUsedByTheLockScreen() {
        PreferenceFragment options = frame(lockSettings("char_lock"), R.id.frame2);
        enterHint(options, "my cat");
        assertEquals("my cat", text(lockScreen(), R.id.char_hint));
        // An empty hint falls back to "Enter Character".
        enterHint(options, "");
        assertEquals("Enter Character", text(lockScreen(), R.id.char_hint));

        LockScreen lock = lockScreen();
        ((EditText) lock.findViewById(R.id.pass_edit)).setText("secret");
        // Without auto check, setting the right text alone does not unlock; Done is still needed.
        assertFalse(lock.isFinishing());
        // pass_auto_check stores char_auto_check, and a new lock screen then unlocks as soon as
        // the text matches.
        tap(options, "pass_auto_check");
        assertTrue(setting().getBoolean("char_auto_check", false));
        lock = lockScreen();
        ((EditText) lock.findViewById(R.id.pass_edit)).setText("secret");
        assertTrue(lock.isFinishing());
    }
}
