package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.pattern.FirstPattern;
import com.syvidor.light.app_lock_water.pattern.SecondPattern;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import me.zhanghai.android.patternlock.PatternView;

@RunWith(RobolectricTestRunner.class)
public class SettingsPatternTest {

    @After
    public void resetLockFlags() {
        CheckRunningActivity.exit = false;
        CheckRunningActivity.added = 0;
        CheckRunningActivity.continuee = false;
    }

    private static void draw(Activity screen, int... cells) {
        SettingsScreens.draw((PatternView) screen.findViewById(R.id.first_pattern), cells);
    }

    private static String text(Activity screen) {
        return ((TextView) screen.findViewById(R.id.pattern_text)).getText().toString();
    }

    @Test
    public void patternIsRegisteredAfterTwoMatchingDrawings() {
        Prefrence_Next_Activity settings = menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class);
        choose(settings, 1);
        answer("No Pattern is Registered !!!! Do You Want To Register??", DialogInterface.BUTTON_POSITIVE);
        FirstPattern first = next(FirstPattern.class);

        draw(first, 0, 1, 2);
        assertEquals("Select Minimum 4 Dots For Pattern", text(first));
        assertFalse(first.findViewById(R.id.confirm).isEnabled());
        draw(first, 0, 1, 2, 5);
        assertTrue(first.findViewById(R.id.confirm).isEnabled());
        first.findViewById(R.id.redraw).performClick();
        assertFalse(first.findViewById(R.id.confirm).isEnabled());
        draw(first, 0, 3, 6, 7);
        first.findViewById(R.id.confirm).performClick();

        SecondPattern second = next(SecondPattern.class);
        draw(second, 0, 1, 2, 5);
        second.findViewById(R.id.confirm).performClick();
        assertEquals("Please Try Again later!!!Pattern Does not Match", text(second));
        assertFalse(setting().contains("pattern"));
        second.findViewById(R.id.redraw).performClick();
        draw(second, 0, 3, 6, 7);
        second.findViewById(R.id.confirm).performClick();
        assertEquals("pattern_lock", setting().getString("lock_type", ""));
        started(MainActivity.class);

        LockScreen lock = lockScreen();
        PatternView view = (PatternView) lock.findViewById(R.id.pattern_view);
        SettingsScreens.draw(view, 0, 1, 2, 5);
        assertFalse(lock.isFinishing());
        SettingsScreens.draw(view, 0, 3, 6, 7);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void hidePatternSwitchDrawsTheLockPatternInStealth() {
        setting().edit().putString("pattern", "registered").putString("lock_type", "pattern_lock").commit();
        Prefrence_Next_Activity settings = menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class);
        assertFalse(((PatternView) lockScreen().findViewById(R.id.pattern_view)).isInStealthMode());
        tap(frame(settings, R.id.frame2), "pattern_show_hide");
        assertTrue(setting().getBoolean("pattern_show", false));
        assertTrue(((PatternView) lockScreen().findViewById(R.id.pattern_view)).isInStealthMode());
        tap(frame(settings, R.id.frame2), "pattern_show_hide");
        assertFalse(((PatternView) lockScreen().findViewById(R.id.pattern_view)).isInStealthMode());
    }
}
