/*
 * Shows a list of locked apps built from package names, resolving each name's label and icon
 * through PackageManager and drawing the locked icon on every row. Rows get no click handling
 * here. A package that cannot be found gets the launcher icon and the text "NO Name" instead.
 * usageAccessSettingsPage is public so a caller can prompt for usage access; hasPermission checks
 * against the context given to the constructor, not the one passed in.
 */
package com.syvidor.light.app_lock_water.adapter;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.ServiceClass;

import java.util.ArrayList;

public class LockAdapter extends BaseAdapter {
    private final ArrayList<String> apps;
    private final LayoutInflater inflater;
    private final Context context;

    public LockAdapter(Context context, ArrayList<String> app) {
        this.context = context;
        apps = app;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the package name at it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call rather than reusing the recycled view.
        view = inflater.inflate(R.layout.list_item, null);
        final ImageView app_icon = (ImageView) view.findViewById(R.id.app_icon);
        TextView app_name = (TextView) view.findViewById(R.id.app_name);
        final ImageView enable_lock = (ImageView) view.findViewById(R.id.enable_lock);

        try {
            PackageManager pm = context.getPackageManager();
            // The label and icon are read from the list given to the constructor, as getCount is,
            // so a filtered list shows its own apps.
            ApplicationInfo ai = pm.getApplicationInfo(apps.get(position),
                    PackageManager.GET_META_DATA);
            String applicationName = (String) pm.getApplicationLabel(ai);
            // The icon lookup also throws NameNotFoundException for an unknown package, so it sits
            // inside the same try block.
            Drawable icon = context.getPackageManager().getApplicationIcon(apps.get(position));

            app_icon.setImageDrawable(icon);
            app_name.setText(applicationName);
        } catch (PackageManager.NameNotFoundException e) {
            // Fallback for a package missing from the device, so the row still shows an icon and
            // some text.
            app_icon.setImageResource(R.mipmap.app_icon);
            app_name.setText("NO Name");
            e.printStackTrace();
        }

        // Every row in this adapter is drawn locked, whatever its state elsewhere.
        enable_lock.setImageResource(R.drawable.locked_ico);

        // Each bound row slides in with the translate animation.
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.translate);
        view.startAnimation(myAnim);
        return view;
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    public void usageAccessSettingsPage(Context context) {
        if (!hasPermission()) {
            Intent intent = new Intent();
            intent.setAction("android.settings.USAGE_ACCESS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);


    }

}
