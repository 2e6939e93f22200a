package com.syvidor.light.app_lock_water;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Asks for the draw-over-other-apps permission, which the lock screens need from Android M on.
 * Usage_Permission_activity opens it once usage access is granted.
 */
public class Draw_permission_activity extends AppCompatActivity {

    private Button go_draw_setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw_permission);

        go_draw_setting = (Button) findViewById(R.id.go_draw_setting);

        go_draw_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    drawOverlaySettingsPage();
                }
            }
        });
    }

    /**
     * Runs again after returning from settings, and closes once the permission is granted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.canDrawOverlays(getApplicationContext())) {
                finish();
            }
        }
    }

    /**
     * Opens this package's page of the overlay-permission settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void drawOverlaySettingsPage() {
        if (!Settings.canDrawOverlays(getApplicationContext())) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        }
    }

    /**
     * Back is ignored, so the screen closes only through onResume.
     */
    @Override
    public void onBackPressed() {
    }
}
