package com.syvidor.light.app_lock_water;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;
import com.syvidor.light.app_lock_water.theme.Select_theme;

/**
 * Launcher screen with the three tabs of TabsPagerAdapter. It starts ServiceClass, keeps sending
 * the user to Usage_Permission_activity until usage access is granted, and its options menu leads
 * to the lock settings, the background settings and the keypad themes.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Used by GridAdapter and VideoGrid to load the cached thumbnails ("file://" uris) of the
     * hidden photos and videos.
     */
    public static ImageLoader imageLoader;
    public static DisplayImageOptions option;

    private TabLayout tab_layout;
    private ViewPager view_pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imageLoader = ImageLoader.getInstance();
        // A second init (the activity created again) is ignored by the library.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        option = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .build();

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        tab_layout = (TabLayout) findViewById(R.id.tab_layout);
        view_pager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        tab_layout.setupWithViewPager(view_pager);

        Intent service = new Intent(getApplicationContext(), ServiceClass.class);
        startService(service);
    }

    /**
     * Checked on every return to this screen, so the permission screen comes back while usage
     * access is still missing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!hasPermission()) {
                Intent i = new Intent(MainActivity.this, Usage_Permission_activity.class);
                startActivity(i);
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts, as in Usage_Permission_activity.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getApplicationContext().getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.lock_setting_menu: {
                Intent i = new Intent(MainActivity.this, Prefrence_Next_Activity.class);
                i.putExtra("which_screen", "lock_setting");
                startActivity(i);
                return true;
            }
            case R.id.background_menu: {
                Intent i = new Intent(MainActivity.this, Prefrence_Next_Activity.class);
                i.putExtra("which_screen", "background");
                startActivity(i);
                return true;
            }
            case R.id.theme_menu: {
                Intent i = new Intent(MainActivity.this, Select_theme.class);
                startActivity(i);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
