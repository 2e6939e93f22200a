package com.syvidor.light.app_lock_water;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.util.List;

/**
 * Robolectric's usage-stats shadow keeps its events in plain static maps, while the app's poller
 * queries them on its own thread as a test adds more: one lock serves both sides, as the system
 * service does on a device.
 */
@Implements(UsageStatsManager.class)
public class SyncedUsageStats extends ShadowUsageStatsManager {
    private static final Object LOCK = new Object();

    @Implementation
    @Override
    protected UsageEvents queryEvents(long beginTime, long endTime) {
        synchronized (LOCK) {
            return super.queryEvents(beginTime, endTime);
        }
    }

    @Implementation
    @Override
    protected List<UsageStats> queryUsageStats(int intervalType, long beginTime, long endTime) {
        synchronized (LOCK) {
            return super.queryUsageStats(intervalType, beginTime, endTime);
        }
    }

    @Override
    public void addEvent(UsageEvents.Event event) {
        synchronized (LOCK) {
            super.addEvent(event);
        }
    }

    @Override
    public void addUsageStats(int intervalType, UsageStats stats) {
        synchronized (LOCK) {
            super.addUsageStats(intervalType, stats);
        }
    }
}
