/*
 * Drives first-run PIN setup with keypad presses. With no PIN stored, MainActivity starts
 * FirstPin, which passes the typed PIN to SecondPin as "pinone". SecondPin stores the PIN and
 * clears first_time only when the second entry matches. The tests also check that delete on an
 * empty entry sends the user home.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.pin.FirstPin;
import com.syvidor.light.app_lock_water.pin.SecondPin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** First-run PIN setup through FirstPin and SecondPin. */
@RunWith(RobolectricTestRunner.class)
public class LockPinSetupTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    @Test
    public void aNewUserSetsAPinAfterAMismatchAndIsNotAskedAgain() throws Exception {
        Started started = startApp();
        Intent first = find(startedActivities(), FirstPin.class);
        assertNotNull(first);
        FirstPin firstPin = Robolectric.buildActivity(FirstPin.class, first).setup().get();
        // 2, 5 and 9 are typed, delete removes the 9, and 8 and 0 follow, giving 2580.
        press(firstPin.getWindow().getDecorView(), "259x80");
        Intent second = find(startedActivities(), SecondPin.class);
        assertEquals("a deleted digit is not part of the PIN", "2580", second.getStringExtra("pinone"));

        SecondPin secondPin = Robolectric.buildActivity(SecondPin.class, second).setup().get();
        // A mismatching second entry shows the message, stores neither pin nor first_time and
        // starts no MainActivity.
        press(secondPin.getWindow().getDecorView(), "2581");
        assertEquals("PIN Does Not Match!!!", ((TextView) secondPin.findViewById(R.id.text_enter)).getText().toString());
        assertFalse(prefs("Setting").contains("pin"));
        assertTrue(prefs("Setting").getBoolean("first_time", true));
        assertNull(find(startedActivities(), MainActivity.class));
        // Advances the main looper by 250 ms so that work delayed after the mismatch runs before
        // the next entry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));

        press(secondPin.getWindow().getDecorView(), "2580");
        assertEquals("2580", prefs("Setting").getString("pin", ""));
        assertFalse(prefs("Setting").getBoolean("first_time", true));
        assertNotNull(find(startedActivities(), MainActivity.class));

        started.stop();
        // With a PIN stored and first_time false, a second start must not open FirstPin.
        started = startApp();
        assertNull(find(startedActivities(), FirstPin.class));
        started.stop();
    }

    @Test
    public void deleteWithNothingEnteredSendsTheUserHome() {
        FirstPin firstPin = Robolectric.buildActivity(FirstPin.class).setup().get();
        // Drains earlier starts so that wentHome sees only what the presses cause.
        startedActivities();
        // Delete with one digit entered only removes it; a delete with nothing entered goes home.
        press(firstPin.getWindow().getDecorView(), "1x");
        assertFalse(wentHome(startedActivities()));
        press(firstPin.getWindow().getDecorView(), "x");
        assertTrue(wentHome(startedActivities()));

        Intent second = new Intent(app(), SecondPin.class).putExtra("pinone", "1234");
        SecondPin secondPin = Robolectric.buildActivity(SecondPin.class, second).setup().get();
        // SecondPin follows the same rule and stores no PIN when the user leaves this way.
        press(secondPin.getWindow().getDecorView(), "x");
        assertTrue(wentHome(startedActivities()));
        assertFalse(prefs("Setting").contains("pin"));
    }
}
