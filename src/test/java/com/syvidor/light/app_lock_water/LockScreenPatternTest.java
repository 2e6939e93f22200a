/*
 * Tests unlocking by pattern, with lock_type pattern_lock and the SHA-1 string of a four-cell
 * pattern stored in "Setting". draw turns cell numbers into touch events at the centres of the
 * cells and clears the view afterwards. A short pattern and the right cells in reverse order are
 * both rejected with the same message, and the registered order opens the screen. With
 * pattern_show set, the view is in stealth mode and the pattern still unlocks.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/** Unlock by pattern (lock_type pattern_lock). */
@RunWith(RobolectricTestRunner.class)
public class LockScreenPatternTest {
    private static final String WRONG = "Pattern does not Match!!!Try Again";

    @Before
    public void setUp() throws Exception {
        reset();
        storePin("1357");
        List<PatternView.Cell> l = new ArrayList<>();
        // Cells are numbered by row: 0 is (0,0), 3 is (1,0), 6 is (2,0) and 7 is (2,1).
        for (int cell : new int[]{0, 3, 6, 7}) {
            l.add(PatternView.Cell.of(cell / 3, cell % 3));
        }
        prefs("Setting").edit().putString("lock_type", "pattern_lock").putString("pattern", PatternUtils.patternToSha1String(l)).commit();
    }

    /** Draws cells 0..8 (by row) with a finger. */
    private static void draw(PatternView view, int... cells) {
        // Each cell is a third of the padded width and height; cell 7 has its centre at padLeft +
        // 1.5w and padTop + 2.5h.
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
            float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            // The first cell gets ACTION_DOWN, later cells ACTION_MOVE and the last also
            // ACTION_UP, with each event 1 ms after the previous one.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        // The view is cleared after each drawing so that the next one starts empty.
        view.clearPattern();
    }

    @Test
    public void aLockedAppOpensWithTheRegisteredPatternAfterAShortAndAWrongOne() throws Exception {
        LockScreen screen = lockedMailScreen();
        PatternView pattern = (PatternView) screen.findViewById(R.id.pattern_view);
        TextView text = (TextView) screen.findViewById(R.id.pattern_text);
        assertFalse(pattern.isInStealthMode());
        draw(pattern, 0, 3, 6);
        assertEquals("under 4 cells", WRONG, text.getText().toString());
        // The text is emptied so that the next assertion sees a message set by the next attempt.
        text.setText("");
        draw(pattern, 7, 6, 3, 0);
        // The cells drawn in reverse order are rejected, so the order of the cells counts.
        assertEquals("the same cells the other way", WRONG, text.getText().toString());
        assertFalse(screen.isFinishing());
        draw(pattern, 0, 3, 6, 7);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void patternShowDrawsInStealthMode() {
        // With pattern_show true the view is in stealth mode, and the pattern still unlocks.
        prefs("Setting").edit().putBoolean("pattern_show", true).commit();
        LockScreen screen = openLockScreen(lockFor(MAIL)).get();
        PatternView pattern = (PatternView) screen.findViewById(R.id.pattern_view);
        assertTrue(pattern.isInStealthMode());
        draw(pattern, 0, 3, 6, 7);
        assertTrue(screen.isFinishing());
    }
}
