/*
 * Backs a list of installed apps where each row shows the app's icon, its name and a lock icon,
 * and tapping a row toggles that app's lock. The static list ServiceClass.apps sets each row's
 * starting lock state. Toggles change that list and the app_data preferences together; the
 * preferences hold the same package names under numbered keys appN. On Lollipop and later, each
 * tap first opens the usage access settings if that permission is missing. It then plays a rotate
 * animation and swaps the lock icon when the animation ends. The row's tag, "1" for locked or "0"
 * for unlocked, carries the state from one tap to the next.
 */
package com.syvidor.light.app_lock_water.adapter;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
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

public class AppAdapter extends BaseAdapter {
    private final ArrayList<App_details> apps;
    private final LayoutInflater inflater;
    private final Context context;
    /**
     * A single editor is taken from prefs and shared by add_app and remove_app, so any pending put
     * is written by whichever commit comes next.
     */
    private final SharedPreferences.Editor editor;
    private final SharedPreferences prefs;

    public AppAdapter(Context context, ArrayList<App_details> app) {
        this.context = context;
        apps = app;
        prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        editor = prefs.edit();

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the App_details at that position, so callers must index
        // their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on each call and the recycled view is ignored, so no tag or lock
        // icon can carry over from another app's row.
        view = inflater.inflate(R.layout.list_item, null);
        final ImageView app_icon = (ImageView) view.findViewById(R.id.app_icon);
        TextView app_name = (TextView) view.findViewById(R.id.app_name);
        final ImageView enable_lock = (ImageView) view.findViewById(R.id.enable_lock);

        app_icon.setImageDrawable(apps.get(position).getIcon());
        app_name.setText(apps.get(position).getApp_name());
        // The tag ends as "1" once this row's package matches an entry, and the break stops later
        // entries from resetting it. Example: with ServiceClass.apps [a, b] and this row b, i=0
        // sets "0", then i=1 sets "1" and breaks.
        for (int i = 0; i < ServiceClass.apps.size(); i++) {
            if (apps.get(position).getPackage_name().equals(ServiceClass.apps.get(i))) {
                enable_lock.setImageResource(R.drawable.locked_ico);
                view.setTag("1");
                break;
            } else {
                view.setTag("0");
            }
        }

        // The loop sets no tag when ServiceClass.apps is empty, and onClick casts the tag to
        // String, so the tag has to be set here.
        if (ServiceClass.apps.size() == 0) {
            view.setTag("0");
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    usageAccessSettingsPage(context);
                }
                // The tag decides the direction, not the icon: "0" means the tap locks the app.
                if (((String) view.getTag()).equals("0")) {
                    final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enable_lock.setImageResource(R.drawable.locked_ico);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    enable_lock.startAnimation(myAnim);

                    // Keeps the package from entering ServiceClass.apps twice; add_app checks the
                    // stored keys separately.
                    boolean found=false;
                    for (String s : ServiceClass.apps) {
                        if (apps.get(position).getPackage_name().equals(s)) {
                            found=true;
                        }
                    }

                    if (!found) {
                        ServiceClass.apps.add(apps.get(position).getPackage_name());
                        add_app(context, apps.get(position).getPackage_name());
                    }
                    // The tag flips at once, while the icon only changes when the animation ends.
                    view.setTag("1");
                } else {
                    final Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.rotate);
                    myAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            enable_lock.setImageResource(R.drawable.unlocked_ico);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    enable_lock.startAnimation(myAnim);
                    // Each matching package is removed from the preferences first and then from
                    // ServiceClass.apps.
                    for (int i = 0; i < ServiceClass.apps.size(); i++) {
                        if (apps.get(position).getPackage_name().equals(ServiceClass.apps.get(i))) {
                            remove_app(context, apps.get(position).getPackage_name());
                            ServiceClass.apps.remove(i);
                        }
                    }
                    view.setTag("0");
                }
            }
        });

        // Every bound row slides in with the translate animation, including rows scrolled back
        // into view.
        Animation myAnim = AnimationUtils.loadAnimation(context, R.anim.translate);
        view.startAnimation(myAnim);
        return view;
    }

    @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
    private void usageAccessSettingsPage(Context context) {
        // Settings open only when usage-stats access is not allowed. FLAG_ACTIVITY_NEW_TASK lets
        // the activity start from a context that is not an Activity.
        if (!hasPermission()) {
            Intent intent = new Intent();
            intent.setAction("android.settings.USAGE_ACCESS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean hasPermission() {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts as
        // granted, so a default or ignored mode opens the settings page.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManager.MODE_ALLOWED);
    }


    // Locked packages are stored under consecutive keys "app0", "app1", ... until the first missing one
    private ArrayList<String> get_all_app(Context context) {
        int i = 0;
        ArrayList<String> prefes_app = new ArrayList<>();
        while (prefs.getString("app" + i, "") != "") {
            String app = prefs.getString("app" + i, "");
            prefes_app.add(app);
            i++;
        }
        return prefes_app;
    }

    /**
     * Writes the package at the key after the last stored one. For example, with app0 and app1
     * stored it writes app2; a package already stored is left as it is.
     */
    private void add_app(Context context, String package_name) {

        ArrayList<String> stored_app = get_all_app(context);
        boolean exist = false;
        for (int i = 0; i < stored_app.size(); i++) {
            if (stored_app.get(i).equals(package_name)) {
                exist = true;
            }
        }
        if (!exist) {
            editor.putString("app" + stored_app.size(), package_name);
            editor.commit();
        }
        get_all_app(context);

    }

    /**
     * Deletes each appN key whose value equals the package, committing after each removal, then
     * writes the remaining packages back from app0 on, so no gap hides the later ones.
     */
    private void remove_app(Context context, String to_remove_package) {

        ArrayList<String> stored_app = get_all_app(context);

        for (int i = 0; i < stored_app.size(); i++) {
            if (stored_app.get(i).equals(to_remove_package)) {
                editor.remove("app" + i).commit();
            }
        }

        stored_app.remove(to_remove_package);
        for (int i = 0; i < stored_app.size(); i++) {
            editor.putString("app" + i, stored_app.get(i));
        }
        // After the shift down, the old last key holds a duplicate, so it is deleted. Example: [a,
        // b, c] minus a rewrites app0=b and app1=c, then removes app2.
        editor.remove("app" + stored_app.size()).commit();
    }
}
