/*
 * Uses Robolectric to check two things about DeviceAdmin: starting the app brings up the system's
 * add-admin prompt for it until it is active, and the manifest declares it so the system can
 * resolve it and read its policies. The helpers reset, app, startApp, startedActivities and
 * Started come from LockFixtures.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.admin.DeviceAdminInfo;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.syvidor.light.app_lock_water.device_admin.DeviceAdmin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The App Lock tab asks to activate DeviceAdmin, which the system can activate. */
@RunWith(RobolectricTestRunner.class)
public class LockDeviceAdminTest {

    @Before
    public void setUp() throws Exception {
        reset();
    }

    /**
     * Returns the first recorded activity intent whose action is the add-device-admin request, or
     * null when no such intent was started.
     */
    private static Intent adminPrompt() {
        for (Intent intent : startedActivities()) {
            if (DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void theAppLockTabAsksToActivateTheAdminUntilItIsActive() throws Exception {
        ComponentName admin = new ComponentName(app(), DeviceAdmin.class);
        Started started = startApp();
        Intent prompt = adminPrompt();
        assertNotNull(prompt);
        assertEquals(admin, prompt.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        started.stop();
        // Marks DeviceAdmin as active in the shadow DevicePolicyManager, so the second start is
        // expected to start no prompt.
        shadowOf((DevicePolicyManager) app().getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
        started = startApp();
        assertNull(adminPrompt());
        started.stop();
    }

    @Test
    public void theSystemFindsTheAdminAndReadsItsPolicies() throws Exception {
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setPackage(app().getPackageName());
        // GET_META_DATA is needed because DeviceAdminInfo reads the admin's policy declaration
        // from the receiver's meta-data.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(enabled, PackageManager.GET_META_DATA);
        assertEquals(1, receivers.size());
        // The system only accepts an admin receiver that is guarded by BIND_DEVICE_ADMIN.
        assertEquals(android.Manifest.permission.BIND_DEVICE_ADMIN, receivers.get(0).activityInfo.permission);
        DeviceAdminInfo info = new DeviceAdminInfo(app(), receivers.get(0));
        assertEquals(new ComponentName(app(), DeviceAdmin.class), info.getComponent());
    }
}
