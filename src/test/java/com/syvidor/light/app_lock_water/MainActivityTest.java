/*
 * Builds MainActivity through its full lifecycle and checks its tab layout holds exactly three
 * tabs, titled in this order.
 */
package com.syvidor.light.app_lock_water;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithItsThreeTabs() {
        // setup() runs create, start and resume and makes the window visible, so the tabs exist.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("App Lock", tabs.getTabAt(0).getText().toString());
        assertEquals("System Lock", tabs.getTabAt(1).getText().toString());
        assertEquals("Hidden Bag", tabs.getTabAt(2).getText().toString());
    }
}
