package com.syvidor.light.app_lock_water;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import java.util.ArrayList;

/**
 * Holds the locked package names (apps) and the locked system item labels (sys_apps), loads them
 * from the preferences the adapters write, and keeps one CheckRunningActivity polling.
 */
public class ServiceClass extends Service {

    public static ArrayList<String> apps = new ArrayList<>();
    public static ArrayList<String> sys_apps = new ArrayList<>();

    /**
     * The one poller of the process. A new one is started only when none has been started yet
     * or the last one has finished.
     */
    private static CheckRunningActivity checkRunningActivity;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Locked packages are stored as app0, app1, ... until the first missing key, as the
        // adapters read them. Names already in the list are not added twice, so starting the
        // service again changes nothing.
        SharedPreferences app_prefs = getSharedPreferences("app_data", MODE_PRIVATE);
        for (String app : read_stored(app_prefs, "app")) {
            if (!apps.contains(app)) {
                apps.add(app);
            }
        }

        SharedPreferences sys_prefs = getSharedPreferences("sys_app_data", MODE_PRIVATE);
        for (String sys_app : read_stored(sys_prefs, "sys_app")) {
            // SystemAdapter stores "Recent Apps" as these two system UI packages in sys_app_data
            // but keeps them in apps, where CheckRunningActivity looks for packages.
            if (sys_app.equals("com.android.systemui") || sys_app.equals("com.android.systemui.recent.RecentsActivity")) {
                if (!apps.contains(sys_app)) {
                    apps.add(sys_app);
                }
            } else if (!sys_apps.contains(sys_app)) {
                sys_apps.add(sys_app);
            }
        }

        if (checkRunningActivity == null || checkRunningActivity.getStatus() == AsyncTask.Status.FINISHED) {
            checkRunningActivity = new CheckRunningActivity(getApplicationContext());
            checkRunningActivity.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        watch_system_items();

        return START_STICKY;
    }

    /**
     * Stops the system-item watching.
     */
    @Override
    public void onDestroy() {
        if (systemItemWatcher != null) {
            systemItemWatcher.stop();
            systemItemWatcher = null;
        }
        super.onDestroy();
    }

    /**
     * Watches the system items of the System Lock tab (see SystemItemWatcher), once per service.
     */
    private SystemItemWatcher systemItemWatcher;

    private void watch_system_items() {
        if (systemItemWatcher == null) {
            systemItemWatcher = new SystemItemWatcher(this);
            systemItemWatcher.start();
        }
    }

    /**
     * Puts the PIN overlay of the running poller up for a locked system item that has changed.
     * The overlay's check reads the prefs that the poller's first_time opened. Without the
     * overlay permission (the New App Auto Lock row asks for it) the system refuses the window.
     */
    void lock_system_item(String label) {
        if (checkRunningActivity == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this))) {
            return;
        }
        checkRunningActivity.lock_screen(getApplicationContext(), getPackageName());
    }

    /**
     * Reads prefix0, prefix1, ... and stops at the first key with no value.
     */
    static ArrayList<String> read_stored(SharedPreferences prefs, String prefix) {
        ArrayList<String> stored = new ArrayList<>();
        int i = 0;
        while (!prefs.getString(prefix + i, "").equals("")) {
            stored.add(prefs.getString(prefix + i, ""));
            i++;
        }
        return stored;
    }
}
