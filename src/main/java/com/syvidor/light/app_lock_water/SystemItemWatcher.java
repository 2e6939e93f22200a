package com.syvidor.light.app_lock_water;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Joins the locked items of the System Lock tab (ServiceClass.sys_apps, by the labels SystemLock
 * gives them) to the device, for ServiceClass:
 * <ul>
 * <li>a locked "Wifi", "Bluetooth", "Mobile Data 3G/4G" or "Mobile Hotspot" puts the running
 * poller's PIN overlay up when that setting changes. Only a change counts: the state in force
 * when the watching starts (a sticky broadcast's first delivery, the stored setting) puts up
 * nothing;</li>
 * <li>with "New App Auto Lock" locked, each newly installed package is added to the locked apps,
 * ServiceClass.apps and the prefs "app_data" (keys app0, app1, ... as the adapters use).</li>
 * </ul>
 * "Recent Apps" needs nothing here: SystemAdapter keeps it as the system UI packages in
 * ServiceClass.apps, which the poller locks like any other package.
 */
class SystemItemWatcher {

    static final String WIFI = "Wifi";
    static final String BLUETOOTH = "Bluetooth";
    static final String MOBILE_DATA = "Mobile Data 3G/4G";
    static final String HOTSPOT = "Mobile Hotspot";
    static final String NEW_APP = "New App Auto Lock";

    /**
     * WifiManager's hidden hotspot broadcast, its state extra and its two settled states.
     */
    static final String ACTION_WIFI_AP_STATE_CHANGED = "android.net.wifi.WIFI_AP_STATE_CHANGED";
    static final String EXTRA_WIFI_AP_STATE = "wifi_state";
    static final int WIFI_AP_STATE_DISABLED = 11;
    static final int WIFI_AP_STATE_ENABLED = 13;

    /**
     * The global setting of mobile data; dual-SIM devices keep one per subscription as
     * mobile_data1, mobile_data2, ...
     */
    static final String MOBILE_DATA_SETTING = "mobile_data";

    private final ServiceClass service;
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The last settled state seen of each item, by label, and of each mobile data setting, by key.
     */
    private final Map<String, Integer> item_state = new HashMap<>();
    private final Map<String, Integer> data_state = new HashMap<>();

    private final BroadcastReceiver settings_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                settled(WIFI, intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN),
                        WifiManager.WIFI_STATE_ENABLED, WifiManager.WIFI_STATE_DISABLED, isInitialStickyBroadcast());
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                settled(BLUETOOTH, intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR),
                        BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_OFF, isInitialStickyBroadcast());
            } else if (ACTION_WIFI_AP_STATE_CHANGED.equals(action)) {
                settled(HOTSPOT, intent.getIntExtra(EXTRA_WIFI_AP_STATE, -1),
                        WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_DISABLED, isInitialStickyBroadcast());
            }
        }
    };

    /**
     * Takes an item's state when it has settled on on or off; a change from the last settled state
     * locks the item, unless it is the sticky broadcast's first delivery (the state in force).
     */
    private void settled(String label, int state, int on, int off, boolean initial) {
        if (state != on && state != off) {
            return;
        }
        Integer before = item_state.put(label, state);
        if (!initial && (before == null || before != state)) {
            lock_if_locked(label);
        }
    }

    private final BroadcastReceiver package_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An update of an installed app is not a new app.
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false) || intent.getData() == null) {
                return;
            }
            if (ServiceClass.sys_apps.contains(NEW_APP)) {
                lock_new_app(context, intent.getData().getSchemeSpecificPart());
            }
        }
    };

    private final ContentObserver data_observer = new ContentObserver(main) {
        @Override
        public void onChange(boolean selfChange) {
            onChange(selfChange, null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            String key = uri == null ? MOBILE_DATA_SETTING : uri.getLastPathSegment();
            if (key == null || !key.matches(MOBILE_DATA_SETTING + "\\d*")) {
                return;
            }
            int value = read_data(key);
            Integer before = data_state.put(key, value);
            if (before == null || before != value) {
                lock_if_locked(MOBILE_DATA);
            }
        }
    };

    private boolean started = false;

    SystemItemWatcher(ServiceClass service) {
        this.service = service;
    }

    /**
     * Registers for the changes. Called on the main thread.
     */
    void start() {
        if (started) {
            return;
        }
        started = true;

        IntentFilter settings = new IntentFilter();
        settings.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        settings.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        settings.addAction(ACTION_WIFI_AP_STATE_CHANGED);
        register(settings_receiver, settings);

        IntentFilter packages = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        packages.addDataScheme("package");
        register(package_receiver, packages);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            data_state.put(MOBILE_DATA_SETTING, read_data(MOBILE_DATA_SETTING));
            service.getContentResolver().registerContentObserver(Settings.Global.CONTENT_URI, true, data_observer);
        }
    }

    void stop() {
        if (!started) {
            return;
        }
        started = false;
        try {
            service.unregisterReceiver(settings_receiver);
            service.unregisterReceiver(package_receiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        service.getContentResolver().unregisterContentObserver(data_observer);
    }

    /**
     * The receivers only take the system's broadcasts, so they are not exported.
     */
    private void register(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            service.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            service.registerReceiver(receiver, filter);
        }
    }

    private int read_data(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.Global.getInt(service.getContentResolver(), key, -1);
        }
        return -1;
    }

    private void lock_if_locked(String label) {
        if (ServiceClass.sys_apps.contains(label)) {
            service.lock_system_item(label);
        }
    }

    /**
     * Adds packagename to the locked apps: to ServiceClass.apps and, at the first free index
     * after app0, app1, ..., to the prefs "app_data". A package already locked is not added
     * twice, and neither is this app.
     */
    static void lock_new_app(Context context, String packagename) {
        if (packagename == null || packagename.equals("") || packagename.equals(context.getPackageName())) {
            return;
        }
        if (!ServiceClass.apps.contains(packagename)) {
            ServiceClass.apps.add(packagename);
        }
        SharedPreferences prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        ArrayList<String> stored = ServiceClass.read_stored(prefs, "app");
        if (!stored.contains(packagename)) {
            prefs.edit().putString("app" + stored.size(), packagename).commit();
        }
    }
}
