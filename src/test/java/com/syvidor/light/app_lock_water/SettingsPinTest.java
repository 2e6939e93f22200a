package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.pin.FirstPin;
import com.syvidor.light.app_lock_water.pin.SecondPin;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsPinTest {

    @After
    public void resetLockFlags() {
        CheckRunningActivity.exit = false;
        CheckRunningActivity.added = 0;
        CheckRunningActivity.continuee = false;
    }

    static void press(Activity screen, String keys) {
        for (char key : keys.toCharArray()) {
            screen.getWindow().getDecorView().findViewWithTag(String.valueOf(key)).performClick();
        }
    }

    private static PreferenceFragment pinOptions() {
        Prefrence_Next_Activity screen = menu(main(), R.id.lock_setting_menu, Prefrence_Next_Activity.class);
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.frame2);
    }

    @Test
    public void changePinRunsFirstAndSecondPinAgain() {
        tap(pinOptions(), "change_pin");
        press(next(FirstPin.class), "5678");
        SecondPin second = next(SecondPin.class);
        press(second, "5679");
        assertEquals("PIN Does Not Match!!!", ((TextView) second.findViewById(R.id.text_enter)).getText().toString());
        assertEquals("1234", setting().getString("pin", ""));
        press(second, "5678");
        assertEquals("5678", setting().getString("pin", ""));
        started(MainActivity.class);

        LockScreen lock = lockScreen();
        press(lock, "1234");
        assertFalse(lock.isFinishing());
        press(lock, "5678");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void animationAndVibrationSwitchesAreStoredAndFollowed() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        LockScreen lock = lockScreen();
        press(lock, "1");
        assertNotNull(lock.findViewById(R.id.num1).getAnimation());
        assertFalse(shadowOf(vibrator).isVibrating());

        PreferenceFragment options = pinOptions();
        tap(options, "pin_animation_click");
        tap(options, "pin_vibrate");
        assertFalse(setting().getBoolean("pin_animation_click", true));
        assertTrue(setting().getBoolean("pin_vibrate", false));

        lock = lockScreen();
        View one = lock.findViewById(R.id.num1);
        press(lock, "1");
        assertNull(one.getAnimation());
        assertEquals(50, shadowOf(vibrator).getMilliseconds());
    }
}
