package com.syvidor.light.app_lock_water;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import me.zhanghai.android.patternlock.PatternView;

/** Steps shared by the Settings tests: open the app's screens as a user would and act on them. */
final class SettingsScreens {

    static SharedPreferences setting() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE);
    }

    static void usageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** MainActivity of a user past the first PIN, with usage access granted. */
    static MainActivity main() {
        setting().edit().putBoolean("first_time", false).putString("pin", "1234").commit();
        usageAccess(AppOpsManager.MODE_ALLOWED);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The device-admin request of the App Lock tab is not part of the settings.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        return main;
    }

    static <T extends Activity> T menu(MainActivity main, int item, Class<T> screen) {
        shadowOf(main).clickMenuItem(item);
        return next(screen);
    }

    /** The next activity the app asked to start, which must be this screen. */
    static Intent started(Class<?> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, started(screen)).setup();
        idle();
        return controller;
    }

    static <T extends Activity> T next(Class<T> screen) {
        return open(screen).get();
    }

    /** The lock screen as the service opens it for this app. */
    static LockScreen lockScreen() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), LockScreen.class);
        i.putExtra("packagename", RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(LockScreen.class, i).setup().get();
    }

    /** An unlock sets CheckRunningActivity's static flags; put them back. */
    static void resetLockFlags() {
        CheckRunningActivity.exit = false;
        CheckRunningActivity.added = 0;
        CheckRunningActivity.continuee = false;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Repeats a step while the screen's worker threads run, until the screen closes. */
    static void waitToClose(Activity screen, Runnable step) throws InterruptedException {
        for (int i = 0; i < 400 && !screen.isFinishing(); i++) {
            step.run();
            Thread.sleep(25);
            idle();
        }
        assertTrue(screen.isFinishing());
    }

    static PreferenceFragment frame(Activity settings, int id) {
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(id);
    }

    /** Taps the row of the preference with this key. */
    static void tap(PreferenceFragment fragment, String key) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) {
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        fail("no preference " + key);
    }

    /** Taps Lock Type and picks the entry at this index. */
    static void choose(Activity settings, int index) {
        tap(frame(settings, R.id.frame1), "lock_type");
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

    /** Types into the password field and presses Done. */
    static void type(Activity screen, String text) {
        EditText edit = (EditText) screen.findViewById(R.id.pass_edit);
        edit.setText(text);
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
    }

    /** Draws a pattern through these cells (0..8, row by row) with one finger. */
    static void draw(PatternView view, int... cells) {
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < cells.length ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action,
                    view.getPaddingLeft() + (cell % 3 + 0.5f) * w, view.getPaddingTop() + (cell / 3 + 0.5f) * h, 0));
        }
        idle();
    }
}
