/*
 * Shows the pattern_screen layout and does nothing else.
 */
package com.syvidor.light.app_lock_water;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Test extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.pattern_screen);
    }
}
