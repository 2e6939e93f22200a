package com.syvidor.light.app_lock_water;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import me.zhanghai.android.patternlock.PatternView;

/** Shared steps of the Settings tests: open the app as a user would and act on its screens. */
final class SettingsScreens {

    private SettingsScreens() {
    }

    static SharedPreferences setting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", 0);
    }

    /** MainActivity of a user past the first PIN, with usage access granted. */
    static MainActivity main() {
        setting().edit().putBoolean("first_time", false).putString("pin", "1234").commit();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // What the tabs ask for on their own (device admin) is not part of the settings.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return main;
    }

    /** Picks an options-menu item of MainActivity and opens the screen it asks for. */
    static <T extends Activity> T menu(MainActivity main, int item, Class<T> screen) {
        shadowOf(main).clickMenuItem(item);
        return next(screen);
    }

    /** The next activity the app asked to start, which must be the given screen, brought up. */
    static <T extends Activity> T next(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen, started(screen)).setup().get();
        idle();
        return activity;
    }

    /** The next activity the app asked to start, which must be the given screen. */
    static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Types into a password field and presses Done. */
    static void type(Activity screen, String text) {
        EditText edit = (EditText) screen.findViewById(R.id.pass_edit);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** The lock screen as the service opens it for this app. */
    static LockScreen lockScreen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LockScreen.class);
        i.putExtra("packagename", RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LockScreen.class, i).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference with this key in a settings fragment's list. */
    static void tap(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** The settings fragment shown in a frame of the settings screen. */
    static PreferenceFragment frame(Activity screen, int id) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(id);
    }

    /** Taps Lock Type and picks the entry at this index in its list. */
    static void choose(Activity screen, int index) {
        tap(frame(screen, R.id.frame1), "lock_type");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, index, index);
        idle();
    }

    /** Answers the "register one?" question. */
    static void answer(String message, int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(button).performClick();
        idle();
    }

    /** Draws a pattern through the cells (0..8, row by row) with one finger. */
    static void draw(PatternView view, int... cells) {
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
            float y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (i == cells.length - 1) {
                view.dispatchTouchEvent(MotionEvent.obtain(t, t + i + 1, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
        idle();
    }
}
