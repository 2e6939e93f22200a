/*
 * Shows system features such as Recent Apps or Incoming Calls as list rows and toggles whether
 * each is locked. Each row's state lives in two places that change together: the in-memory
 * ServiceClass.sys_apps or ServiceClass.apps lists, and the "sys_app_data" preferences, where
 * entries sit under contiguous keys sys_app0, sys_app1 and on. getView derives a row's state from
 * the in-memory lists and records it in the view's tag as "1" or "0". A click flips the tag,
 * animates the icon, and calls add_app or remove_app to keep the preferences in step. Two rows
 * also ask for a permission first.
 */
package com.syvidor.light.app_lock_water.system_adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.MainActivity;
import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.ServiceClass;

import java.util.ArrayList;

public class SystemAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<Sys_details> sys_app;
    private final LayoutInflater inflater;
    private final SharedPreferences prefs;
    private final SharedPreferences.Editor editt;
    /**
     * Request code passed to requestPermissions; the hosting activity gets it back in its
     * permission result callback.
     */
    private int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 100;

    public SystemAdapter(Context context, ArrayList<Sys_details> sys_app) {
        this.context = context;
        this.sys_app = sys_app;
        // The one preferences file that get_all_app reads and that add_app and remove_app write
        // through editt.
        prefs = context.getSharedPreferences("sys_app_data", Context.MODE_PRIVATE);
        editt = prefs.edit();
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return sys_app.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the Sys_details, so callers get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout defaults.
        View view=inflater.inflate(R.layout.list_item, null);
        ImageView app_icon=(ImageView)view.findViewById(R.id.app_icon);
        TextView app_name=(TextView)view.findViewById(R.id.app_name);
        final ImageView enable_lock=(ImageView)view.findViewById(R.id.enable_lock);



        app_icon.setImageDrawable(sys_app.get(position).getIcon());
        app_name.setText(sys_app.get(position).getApp_name());

        // Marks the row locked if its display name is in ServiceClass.sys_apps; if no entry
        // matches, the tag is "0". E.g. name "X" with sys_apps ["Y","X"] sets "0" at index 0, then
        // "1" and the locked icon at index 1, and stops.
        int i;
        for (i=0; i< ServiceClass.sys_apps.size();i++){

            if (sys_app.get(position).getApp_name().equals(ServiceClass.sys_apps.get(i))){
                enable_lock.setImageResource(R.drawable.locked_ico);
                view.setTag("1");
                break;
            }else{
                view.setTag("0");
            }
        }
        // The loop body never runs for an empty list, so the tag is set here; without it the tag
        // would stay null for the click handler.
        if(ServiceClass.sys_apps.size()==0){
            view.setTag("0");
        }
        // Recent Apps is stored by two package names in ServiceClass.apps rather than by its
        // display name, so when that list has entries its state is recomputed here, replacing the
        // result above.
        if (sys_app.get(position).getApp_name().equals("Recent Apps")){
            for (int c=0; c< ServiceClass.apps.size();c++){
                if (ServiceClass.apps.get(c).equals("com.android.systemui") ||ServiceClass.apps.get(c).equals("com.android.systemui.recent.RecentsActivity")){
                    enable_lock.setImageResource(R.drawable.locked_ico);
                    view.setTag("1");
                    break;
                }else{
                    view.setTag("0");
                }
            }
        }

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Incoming Calls needs READ_PHONE_STATE on Android 6.0 and later; the request only
                // starts here, and the toggle below goes ahead whatever the answer.
                if (sys_app.get(position).getApp_name().equals("Incoming Calls")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(context,
                                Manifest.permission.READ_PHONE_STATE)
                                != PackageManager.PERMISSION_GRANTED) {
                            // The adapter's context must be the MainActivity for this cast to
                            // succeed when this row is clicked.
                            Activity activity = (MainActivity) context;
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.READ_PHONE_STATE},
                                    MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
                        }
                    }
                }
                // New App Auto Lock needs the draw-over-other-apps permission; if it is missing,
                // the system settings screen for this package opens while the toggle still goes
                // ahead.
                if (sys_app.get(position).getApp_name().equals("New App Auto Lock")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(context)) {
                            Intent myIntent = new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + context.getPackageName()));
                            context.startActivity(myIntent);
                        }
                    }
                }

                // Recent Apps locks two package entries together, in both the preferences and
                // ServiceClass.apps.
                if (sys_app.get(position).getApp_name().equals("Recent Apps")) {
                    if (v.getTag().equals("0")){
                        // The icon changes only when the rotate animation ends, but the tag flips
                        // at once, so a quick second tap sees the new state.
                        Animation anio = AnimationUtils.loadAnimation(context, R.anim.rotate);
                        enable_lock.startAnimation(anio);
                        anio.setAnimationListener(new Animation.AnimationListener() {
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
                        // add_app skips names that are already stored, so locking again writes no
                        // duplicate preference keys.
                        add_app(context,"com.android.systemui");
                        add_app(context,"com.android.systemui.recent.RecentsActivity");
                        ServiceClass.apps.add("com.android.systemui");
                        ServiceClass.apps.add("com.android.systemui.recent.RecentsActivity");
                        v.setTag("1");
                    } else {
                        Animation anio = AnimationUtils.loadAnimation(context, R.anim.rotate);
                        enable_lock.startAnimation(anio);
                        anio.setAnimationListener(new Animation.AnimationListener() {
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
                        // From the end, one name a pass, so a removal moves no unread entry.
                        for (int i=ServiceClass.apps.size()-1;i>=0;i--){

                            if (ServiceClass.apps.get(i).equals("com.android.systemui")){
                                ServiceClass.apps.remove(i);
                                 remove_app(context,"com.android.systemui");
                            }
                            else if (ServiceClass.apps.get(i).equals("com.android.systemui.recent.RecentsActivity")){
                                ServiceClass.apps.remove(i);
                                 remove_app(context,"com.android.systemui.recent.RecentsActivity");
                            }

                        }
                        v.setTag("0");
                    }
                } else {

                    // Every other row is stored by display name in ServiceClass.sys_apps and in
                    // the preferences.
                    if (v.getTag().equals("0")) {

                        Animation anio = AnimationUtils.loadAnimation(context, R.anim.rotate);
                        enable_lock.startAnimation(anio);
                        anio.setAnimationListener(new Animation.AnimationListener() {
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

                        add_app(context,sys_app.get(position).getApp_name());
                        ServiceClass.sys_apps.add(sys_app.get(position).getApp_name());
                        v.setTag("1");
                    } else {

                        Animation anio = AnimationUtils.loadAnimation(context, R.anim.rotate);
                        enable_lock.startAnimation(anio);
                        anio.setAnimationListener(new Animation.AnimationListener() {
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

                        for (int i=0;i< ServiceClass.sys_apps.size();i++){
                            if (sys_app.get(position).getApp_name().equals(ServiceClass.sys_apps.get(i))) {

                                // remove_app deletes the name from the preferences and packs the
                                // remaining keys back from sys_app0.
                                remove_app(context, sys_app.get(position).getApp_name());
                                ServiceClass.sys_apps.remove(i);
                            }
                        }

                        v.setTag("0");
                    }
                }

            }
        });

        return view;
    }


    /**
     * Reads sys_app0, sys_app1, and so on, stopping at the first key with no value. remove_app
     * keeps the keys contiguous.
     */
    public ArrayList<String> get_all_app(Context context){
        ArrayList<String> prefes_app=new ArrayList<>();
        int i=0;
        String value="";
        while (prefs.getString("sys_app"+i,"")!=""){
            value=prefs.getString("sys_app"+i,"");
            prefes_app.add(value);
            i++;
        }
        return prefes_app;
    }


    /**
     * Appends the name under the next free key, sys_app plus the current count, unless it is
     * already stored; with sys_app0 and sys_app1 present, a new name goes to sys_app2.
     */
    public void add_app(Context context, String package_name){
        ArrayList<String> stored_app=get_all_app(context);
        int i;
        boolean exist=false;
        for (i=0; i<stored_app.size();i++){
            if (stored_app.get(i).equals(package_name)){
                exist=true;
            }
        }
        if (!exist) {
            // apply updates the in-memory preferences at once, so a second add_app call straight
            // after sees this entry and takes the next index.
            editt.putString("sys_app" + stored_app.size(), package_name);
            editt.apply();
        }
    }

    /**
     * Removes the matching key by its index, then writes the remaining entries back from sys_app0
     * on, so later entries stay readable by get_all_app.
     */
    public void remove_app(Context context,String package_name){
        ArrayList<String> stored_app=get_all_app(context);
        for (int i=0;i<stored_app.size();i++){
            if (stored_app.get(i).equals(package_name)){
                editt.remove("sys_app"+i).apply();
            }
        }

        // E.g. with stored [A,B,C], removing B deletes sys_app1, the list becomes [A,C] and is
        // rewritten to sys_app0 and sys_app1, and the surplus sys_app2 is then removed.
        stored_app.remove(package_name);
        for (int i=0;i<stored_app.size();i++){
            editt.putString("sys_app"+i,stored_app.get(i));
        }
        // Deletes the one key left over after the list shrank; if the name was not stored, the
        // list keeps its size and this key does not exist.
        editt.remove("sys_app"+stored_app.size()).apply();

    }
}
