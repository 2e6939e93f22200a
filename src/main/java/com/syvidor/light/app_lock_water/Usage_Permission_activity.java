/*
 * A screen that sends the user to the system usage-access settings and closes once this app holds
 * usage-stats access. Each time the screen resumes it checks the app-op again. On Marshmallow and
 * later it also checks overlay permission, and if that is missing it hands over to
 * Draw_permission_activity. Back presses are ignored, so only a granted permission lets the screen
 * finish.
 */
package com.syvidor.light.app_lock_water;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class Usage_Permission_activity extends AppCompatActivity {

    private Button go_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usgae_permission_layout);


        go_setting = (Button) findViewById(R.id.go_setting);

        go_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below Lollipop the button does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    usageAccessSettingsPage(getApplicationContext());
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Nothing happens until access is granted, so the user returns here from the settings
            // screen.
            if (hasPermission()) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
                {
                    if( Settings.canDrawOverlays(getApplicationContext())) {
                        finish();
                    }
                    else
                    {
                        // Finishes before starting the next screen, so this one leaves the back
                        // stack.
                        finish();
                        Intent i = new Intent(getApplicationContext(),Draw_permission_activity.class);
                        startActivity(i);
                    }
                }
                else
                {
                    finish();
                }

            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public  void usageAccessSettingsPage(Context context)
    {
        // Opens the settings only while access is still missing. NEW_TASK is set because the
        // caller passes the application context.
        if (!hasPermission()) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) getApplicationContext().getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts as granted. MODE_DEFAULT and the other modes give false.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), getApplicationContext().getPackageName());
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The empty body swallows the back press.
     */
    @Override
    public void onBackPressed() {
    }
}
