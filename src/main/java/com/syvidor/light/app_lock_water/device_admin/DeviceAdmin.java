package com.syvidor.light.app_lock_water.device_admin;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device-admin receiver that AppLock asks the user to activate. While it is active the app
 * can't be uninstalled without deactivating it first.
 */
public class DeviceAdmin extends DeviceAdminReceiver {
}
