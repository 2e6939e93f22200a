/*
 * Tests unlocking by password, with lock_type char_lock and the password tiger7 stored in
 * "Setting" beside a PIN. An empty or wrong entry turns the hint red, a click on the field turns
 * it white again, and a wrong entry is cleared. With char_auto_check set, the screen opens as soon
 * as the typed text matches, with no editor action.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;

import android.graphics.Color;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Unlock by password (lock_type char_lock). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPasswordTest {

    @Before
    public void setUp() throws Exception {
        reset();
        storePin("1357");
        prefs("Setting").edit().putString("lock_type", "char_lock").putString("pass_char", "tiger7").commit();
    }

    @Test
    public void aLockedAppOpensWithThePasswordAfterAnEmptyAndAWrongOne() throws Exception {
        prefs("Setting").edit().putString("pass_char_hint", "My first pet").commit();
        LockScreen screen = lockedMailScreen();
        EditText field = (EditText) screen.findViewById(R.id.pass_edit);
        TextView hint = (TextView) screen.findViewById(R.id.char_hint);
        assertEquals("My first pet", hint.getText().toString());
        // Submitting an empty field turns the hint red, and clicking the field restores the hint
        // text in white.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(Color.RED, hint.getCurrentTextColor());
        field.performClick();
        assertEquals("My first pet", hint.getText().toString());
        assertEquals(Color.WHITE, hint.getCurrentTextColor());
        field.setText("tiger");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A wrong password clears the field.
        assertEquals("", field.getText().toString());
        assertEquals(Color.RED, hint.getCurrentTextColor());
        field.setText("tiger7");
        assertFalse(screen.isFinishing());
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void autoCheckOpensAsSoonAsTheTextMatches() {
        prefs("Setting").edit().putBoolean("char_auto_check", true).commit();
        LockScreen screen = openLockScreen(lockFor(MAIL)).get();
        // Without pass_char_hint the hint shows the default text.
        assertEquals("Enter Character", ((TextView) screen.findViewById(R.id.char_hint)).getText().toString());
        EditText field = (EditText) screen.findViewById(R.id.pass_edit);
        // "tiger" alone is not enough; appending "7" makes tiger7 and finishes the screen.
        field.append("tiger");
        assertFalse(screen.isFinishing());
        field.append("7");
        assertTrue(screen.isFinishing());
    }
}
