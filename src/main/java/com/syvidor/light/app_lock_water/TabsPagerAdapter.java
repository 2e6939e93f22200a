package com.syvidor.light.app_lock_water;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.syvidor.light.app_lock_water.fragment.AppLock;
import com.syvidor.light.app_lock_water.fragment.HidePhoto;
import com.syvidor.light.app_lock_water.fragment.SystemLock;

/**
 * Three fixed tabs. PAGE_COUNT, tabtitles and the getItem cases must stay the same size and in the
 * same order.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {
    Context context;
    final int PAGE_COUNT = 3;
    private String tabtitles[] = new String[] { "App Lock", "System Lock" ,"Hidden Bag"};


    public TabsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {

        // An index outside 0 to 2 returns null.
        Fragment fragment = null;

        // check in which tab you want to display the pages associated with it
        switch (index) {
            case 0:
                // App lock fragment
                fragment = new AppLock();
                break;
            case 1:
                // System lock fragment
                fragment = new SystemLock();
                break;
            case 2:
                // Hidden bag fragment
                fragment = new HidePhoto();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    // This method is used to display the tab on top
    public CharSequence getPageTitle(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position outside 0 to 2.
        return tabtitles[position];
    }

}
