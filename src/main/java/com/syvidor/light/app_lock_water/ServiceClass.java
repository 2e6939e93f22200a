package com.syvidor.light.app_lock_water;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;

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

        return START_STICKY;
    }

    /**
     * Reads prefix0, prefix1, ... and stops at the first key with no value.
     */
    private ArrayList<String> read_stored(SharedPreferences prefs, String prefix) {
        ArrayList<String> stored = new ArrayList<>();
        int i = 0;
        while (!prefs.getString(prefix + i, "").equals("")) {
            stored.add(prefs.getString(prefix + i, ""));
            i++;
        }
        return stored;
    }
}
