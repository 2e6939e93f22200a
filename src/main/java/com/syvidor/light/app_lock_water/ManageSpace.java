package com.syvidor.light.app_lock_water;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The app's manage-space screen, opened from the system's storage settings in place of "Clear
 * data". CheckRunningActivity puts it behind the PIN, so the data can't be wiped to remove the
 * locks.
 */
public class ManageSpace extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_space);
    }
}
