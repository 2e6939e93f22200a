/*
 * Tests unlocking by PIN, the default lock type, with 1357 stored. The helpers read which of the
 * four dots shows a bitmap, the resource a keypad button's drawable came from, and the shadow
 * vibrator. The tests cover a wrong PIN that shakes, vibrates and clears, the right PIN, delete on
 * an empty entry, the five keypad themes, and the key animation and vibration settings.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.time.Duration;

/** Unlock by PIN (lock_type pin_lock, the default). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPinTest {
    private static final int[] DOTS = {R.id.pin1, R.id.pin2, R.id.pin3, R.id.pin4};

    @Before
    public void setUp() throws Exception {
        reset();
        storePin("1357");
    }

    private static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** Exactly the first count dots show a bitmap. */
    private static boolean dots(LockScreen screen, int count) {
        // Returns true only if the first count dots hold a bitmap and the rest do not; with count
        // 1, pin1 is shown and pin2 to pin4 are empty.
        for (int i = 0; i < 4; i++) {
            Drawable dot = ((ImageView) screen.findViewById(DOTS[i])).getDrawable();
            boolean shown = dot instanceof BitmapDrawable && ((BitmapDrawable) dot).getBitmap() != null;
            if (shown != (i < count)) {
                return false;
            }
        }
        return true;
    }

    private static int resId(LockScreen screen, int id) {
        // The resource id that the button's drawable was created from.
        return shadowOf(((ImageButton) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aLockedAppOpensWithTheStoredPinAfterAWrongOne() throws Exception {
        LockScreen screen = lockedMailScreen();
        View keypad = screen.getWindow().getDecorView();
        // 1, 3 and then delete leave one digit, and 2, 4, 6 bring the entry to the wrong PIN 1246.
        press(keypad, "13x");
        assertTrue(dots(screen, 1));
        press(keypad, "246");
        assertTrue(dots(screen, 4));
        assertFalse(screen.isFinishing());
        // A wrong PIN vibrates for 400 ms and animates the dot layout, and after 250 ms the dots
        // are empty again.
        assertEquals("a wrong PIN vibrates", 400, vibrator().getMilliseconds());
        assertNotNull(screen.findViewById(R.id.counter_imageview_layout).getAnimation());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        assertTrue(dots(screen, 0));
        press(keypad, "1357");
        assertTrue(screen.isFinishing());
        // The right PIN finishes the screen and sets CheckRunningActivity.exit.
        assertTrue(CheckRunningActivity.exit);
    }

    @Test
    public void deleteOnAnEmptyEntrySendsTheUserHome() {
        LockScreen screen = openLockScreen(lockFor(MAIL)).get();
        // Drains earlier starts so that wentHome sees only the delete.
        startedActivities();
        press(screen.getWindow().getDecorView(), "x");
        assertTrue(wentHome(startedActivities()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // Going home sets exit after the delayed work runs and leaves added at 0.
        assertTrue(CheckRunningActivity.exit);
        assertEquals(0, CheckRunningActivity.added);
    }

    @Test
    public void keypadAndDotsFollowTheSelectedTheme() {
        // Per theme 0 to 4: the num0 drawable, the delete drawable and the dot bitmap.
        int[][] themes = {
                {R.drawable.fr1_btn_0, R.drawable.fr1_btn_x, R.drawable.count_fr1},
                {R.drawable.fr2_btn_0, R.drawable.fr2_btn_x, R.drawable.count_fr2},
                {R.drawable.fr3_btn_0, R.drawable.fr3_btn_x, R.drawable.count_fr3},
                {R.drawable.fr4_btn_0, R.drawable.fr4_btn_x, R.drawable.count_fr4},
                {R.drawable.fr5_btn_0, R.drawable.fr5_btn_x, R.drawable.count_fr5}};
        for (int theme = 0; theme <= 4; theme++) {
            prefs("Setting").edit().putInt("selected_theme", theme).commit();
            LockScreen screen = openLockScreen(lockFor(MAIL)).get();
            assertEquals(themes[theme][0], resId(screen, R.id.num0));
            assertEquals(themes[theme][1], resId(screen, R.id.delete));
            // One digit fills pin1 with that theme's dot.
            press(screen.getWindow().getDecorView(), "2");
            BitmapDrawable dot = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.pin1)).getDrawable();
            assertEquals(themes[theme][2], shadowOf(dot.getBitmap()).getCreatedFromResId());
        }
    }

    @Test
    public void keyAnimationAndVibrationFollowTheSettings() {
        LockScreen screen = openLockScreen(lockFor(MAIL)).get();
        // By default a key press animates and does not vibrate; with pin_animation_click off and
        // pin_vibrate on, a new screen does not animate and vibrates for 50 ms.
        press(screen.getWindow().getDecorView(), "4");
        assertNotNull(screen.findViewById(R.id.num4).getAnimation());
        assertFalse(vibrator().isVibrating());
        prefs("Setting").edit().putBoolean("pin_animation_click", false).putBoolean("pin_vibrate", true).commit();
        screen = openLockScreen(lockFor(MAIL)).get();
        press(screen.getWindow().getDecorView(), "4");
        assertNull(screen.findViewById(R.id.num4).getAnimation());
        assertEquals(50, vibrator().getMilliseconds());
    }
}
