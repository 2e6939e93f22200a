/*
 * Builds the app-lock screen: two buttons swap a child fragment in app_frame between the list of
 * launchable installed apps and the list of locked apps. When the view is created, the fragment
 * opens FirstPin if the "first_time" setting is still true. It also asks for device-admin
 * activation whenever that admin is inactive. The installed list is loaded on a worker thread,
 * sorted by label and published to the static apps list on the main thread, where its search reads
 * it. The locked list shows ServiceClass.apps, a list of package names mirrored in the "app_data"
 * preferences as keys app0, app1 and so on. Tapping an entry animates it out, then removes it from
 * both places.
 */
package com.syvidor.light.app_lock_water.fragment;

import android.app.AppOpsManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.ServiceClass;
import com.syvidor.light.app_lock_water.adapter.AppAdapter;
import com.syvidor.light.app_lock_water.adapter.App_details;
import com.syvidor.light.app_lock_water.adapter.LockAdapter;
import com.syvidor.light.app_lock_water.device_admin.DeviceAdmin;
import com.syvidor.light.app_lock_water.pin.FirstPin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppLock extends Fragment {

    /**
     * Shared with all_apps: it is reset to an empty list whenever either view is inflated and
     * replaced by the loader's result. Until loading finishes, a search therefore matches nothing.
     */
    public static ArrayList<App_details> apps;

    private DevicePolicyManager mDPM;
    private ComponentName mDeviceAdmin;
    private FrameLayout app_frame;

    private SharedPreferences prefrence;
    private SharedPreferences.Editor editor ;
    private String activityOnTop;

    /**
     * Static and set each time all_apps builds its view.
     */
    public static SearchView all_app_search;
    /**
     * Request code passed with the device-admin activation request.
     */
    private static final int DEVICE_ACTIVE_PERMISSION =115;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        apps=new ArrayList<>();

        View root=inflater.inflate(R.layout.app_lock_layout,container,false);

        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        prefrence = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
        editor = prefrence.edit();
        editor.apply();

        // Missing key defaults to true, so on the first launch FirstPin is opened over this
        // screen.
        boolean first_time=prefrence.getBoolean("first_time",true);

        if (first_time)
        {
            Intent i=new Intent(getActivity(),FirstPin.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        }

        mDPM = (DevicePolicyManager)getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);
        mDeviceAdmin = new ComponentName(getActivity(), DeviceAdmin.class);

        // Checked on every view creation, so the system activation screen is shown again each time
        // until the admin is granted.
        if (!mDPM.isAdminActive(mDeviceAdmin))
        {
            Intent activateDeviceAdmin = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            activateDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, mDeviceAdmin);
            activateDeviceAdmin.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, "After activating admin, you will be able to block application uninstallation.");
            startActivityForResult(activateDeviceAdmin, DEVICE_ACTIVE_PERMISSION);

        }

        app_frame = (FrameLayout) view.findViewById(R.id.app_frame);

        final Button installed = (Button)view.findViewById(R.id.installed);
        final Button locked = (Button)view.findViewById(R.id.locked);

        // Initial tab state: installed looks pressed and locked looks normal, matching the
        // all_apps fragment placed just below.
        installed.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pressed));
        installed.setTextColor(Color.BLACK);
        locked.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));
        locked.setTextColor(Color.BLACK);

        try {

            FragmentManager manager = getFragmentManager();

            // Any failure of the transaction is only logged, which leaves app_frame empty.
            manager.beginTransaction().replace(R.id.app_frame,new all_apps()).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }



        installed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                installed.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pressed));
                installed.setTextColor(Color.BLACK);
                locked.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));

                FragmentManager manager = getFragmentManager();

                manager.beginTransaction().replace(R.id.app_frame, new all_apps()).commit();

            }
        });
        // Shows locked_apps and swaps the button backgrounds so that locked looks pressed.
        locked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                installed.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_normal));

                locked.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_pressed));
                locked.setTextColor(Color.BLACK);

                FragmentManager manager = getFragmentManager();

                manager.beginTransaction().replace(R.id.app_frame, new locked_apps()).commit();

            }
        });



    }

    /**
     * Lists every launchable installed app except this one, with its icon and label, and filters
     * that list by a typed prefix.
     */
    public static class all_apps extends Fragment {



        private ListView all_app_list;
        private AppAdapter appAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            apps=new ArrayList<>();

            View root=inflater.inflate(R.layout.installed_app,container,false);

            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            all_app_list=(ListView) view.findViewById(R.id.all_app_list);

            // Package queries run off the main thread. Views are only touched in the Runnable
            // posted to the main looper further down.
            Thread all_app_object=new Thread(new Runnable() {
                @Override
                public void run() {

                    try {

                        final PackageManager packageManager=getActivity().getPackageManager();

                        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

                        final List<ResolveInfo> appList = packageManager.queryIntentActivities(mainIntent, 0);

                        Collections.sort(appList, new ResolveInfo.DisplayNameComparator(packageManager));

                        List<PackageInfo> packs = packageManager.getInstalledPackages(0);

                        // Filled here and handed to the static list on the main thread, where the
                        // search reads it.
                        final ArrayList<App_details> loaded = new ArrayList<>();

                        for (int i = 0; i < packs.size(); i++) {

                            PackageInfo packInfo = packs.get(i);

                            ApplicationInfo appInfo=packInfo.applicationInfo;


                            // This app's own package is never listed.
                            if (!getActivity().getPackageName().equals(packInfo.packageName))
                            {

                                // Packages with no launcher entry return a null launch intent and
                                // are left out.
                                if (packageManager.getLaunchIntentForPackage(appInfo.packageName)!=null) {

                                    try {

                                        // If the package has vanished since getInstalledPackages
                                        // ran, NameNotFoundException is logged and the package is
                                        // skipped.
                                        String app_name = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(packInfo.packageName, PackageManager.GET_META_DATA));

                                        try {

                                            // If the icon can't be loaded, the app's own launcher
                                            // icon stands in, so the package is still listed.
                                            Drawable app_icon = getActivity().getPackageManager().getApplicationIcon(packInfo.packageName);

                                            loaded.add(new App_details(app_icon,packInfo.packageName,app_name));


                                        } catch (Exception e) {
                                            e.printStackTrace();

                                            Drawable app_icon = getActivity().getResources().getDrawable(R.mipmap.app_icon);

                                            loaded.add(new App_details(app_icon,packInfo.packageName,app_name));

                                        }

                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    System.gc();
                                }

                            }

                        }

                        // String.compareTo is case-sensitive, so uppercase labels sort first. For
                        // example, "Zebra" comes before "apple" because 'Z' (90) is lower than 'a'
                        // (97).
                        Collections.sort(loaded, new Comparator<App_details>() {
                            @Override
                            public int compare(App_details one, App_details two) {
                                return one.getApp_name().compareTo(two.getApp_name());
                            }
                        });

                        // A Handler on the main looper runs the Runnable on the UI thread, where
                        // the adapter and list may be changed.
                        Handler ui = new Handler(Looper.getMainLooper());

                        ui.post(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    appAdapter =new AppAdapter(getActivity(),loaded);
                                    all_app_list.setAdapter(appAdapter);
                                    // The static list is replaced only after the adapter is set.
                                    // Any exception in this block is logged, and the list and apps
                                    // keep their previous contents.
                                    apps=loaded;

                                }
                                catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            all_app_object.start();

            all_app_search=(SearchView) view.findViewById(R.id.all_app_search);

            try {
                // search_src_text is the id of the SearchView's inner text field. If the lookup
                // gives null or a different view type, the exception is only logged.
                EditText searchEditText = (EditText) all_app_search.findViewById(R.id.search_src_text);
                searchEditText.setTextColor(Color.BLACK);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            all_app_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newtext) {

                    // Case-insensitive prefix match on the label. For example, "ma" matches "Maps"
                    // but not "Gmail".
                    ArrayList<App_details> searched_array=new ArrayList<>();

                    for (int i =0; i < apps.size(); i++) {

                        String app_title=apps.get(i).getApp_name().toLowerCase();

                        if (app_title.startsWith(newtext.toLowerCase())) {

                            searched_array.add(apps.get(i));
                        }
                    }

                    appAdapter=new AppAdapter(getActivity(),searched_array);
                    all_app_list.setAdapter(appAdapter);

                    if (newtext=="")
                    {
                        appAdapter=new AppAdapter(getActivity(),apps);
                        all_app_list.setAdapter(appAdapter);
                    }

                    return true;
                }
            });
        }
    }

    /**
     * Shows the package names in ServiceClass.apps. Tapping one unlocks it: the package is removed
     * from that list and from the app0, app1… keys in "app_data". Search filters by application
     * label.
     */
    public static class locked_apps extends Fragment{
        private ListView locked_app_list;
        private SharedPreferences prefs;
        private SharedPreferences.Editor editt;
        private LockAdapter lockAdapter;
        private SearchView locked_app_search;
        /**
         * Holds the latest query. A non-empty value means the list shows searched_array, so a
         * tapped position indexes that list instead of ServiceClass.apps.
         */
        private String searchtext="";
        private ArrayList<String> searched_array=new ArrayList<>();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View root=inflater.inflate(R.layout.locked_app,container,false);

            return root;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // Locked packages are kept here, separate from the Setting preferences, so remove_all
            // can clear this file without touching settings.
            prefs = getActivity().getSharedPreferences("app_data", Context.MODE_PRIVATE);
            editt = prefs.edit();

            // Looked up in the activity's views rather than in the fragment's own view.
            locked_app_list=(ListView) getActivity().findViewById(R.id.locked_app_list);

            lockAdapter =new LockAdapter(getActivity(),ServiceClass.apps);
            locked_app_list.setAdapter(lockAdapter);

            locked_app_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {

                    // Every tap on Lollipop or later checks usage-stats access and opens the
                    // settings page if it is not granted. The removal still goes ahead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    {
                        usageAccessSettingsPage(getActivity());
                    }

                    // Removal waits for onAnimationEnd so the row finishes sliding out before the
                    // list is rebuilt.
                    Animation animation= AnimationUtils.loadAnimation(getActivity(),R.anim.translate_gone);

                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            try {

                                // With a search active, the tapped position refers to
                                // searched_array. The matching package is then found in
                                // ServiceClass.apps by equality and removed from both lists. For
                                // example, with searched_array ["b","d"], position 1 selects "d",
                                // wherever it sits in ServiceClass.apps.
                                if (!searchtext.equals(""))
                                {
                                    for (int i= 0; i < ServiceClass.apps.size(); i++) {

                                        if (searched_array.get(position).equals(ServiceClass.apps.get(i))) {

                                            remove_app(getActivity(),searched_array.get(position));
                                            ServiceClass.apps.remove(i);

                                            searched_array.remove(position);

                                            lockAdapter =new LockAdapter(getActivity(),searched_array);
                                            locked_app_list.setAdapter(lockAdapter);
                                            break;
                                        }

                                    }

                                }
                                else
                                {
                                    // Without a search, the position indexes ServiceClass.apps
                                    // directly.
                                    remove_app(getActivity(),ServiceClass.apps.get(position));

                                    ServiceClass.apps.remove(position);

                                    lockAdapter =new LockAdapter(getActivity(),ServiceClass.apps);
                                    locked_app_list.setAdapter(lockAdapter);


                                }

                                // Once no locked packages remain, the whole "app_data" file is
                                // cleared.
                                if (ServiceClass.apps.size() == 0) {

                                    remove_all();

                                }

                            }
                            catch (Exception e)
                            {
                                // A failure here, such as an out-of-range position, is only
                                // logged, and the list may stay as it was.
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });

                    view.startAnimation(animation);

                }
            });

            locked_app_search=(SearchView) getActivity().findViewById(R.id.locked_app_search);

            try {
                EditText searchEditText = (EditText) locked_app_search.findViewById(R.id.search_src_text);
                searchEditText.setTextColor(Color.BLACK);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            locked_app_search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String newtext) {

                    // A new list on each keystroke, so click positions always refer to the latest
                    // results.
                    searched_array = new ArrayList<>();

                    PackageManager packageManager=getActivity().getPackageManager();

                    for (int i =0; i < ServiceClass.apps.size(); i++) {

                        try {

                            // Labels are looked up for each package on every change. Packages that
                            // are no longer installed throw NameNotFoundException and are left out
                            // of the results.
                            String app_name= (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(ServiceClass.apps.get(i),PackageManager.GET_META_DATA));

                            String app_title=app_name.toLowerCase();

                            if (app_title.startsWith(newtext.toLowerCase())) {

                                searched_array.add(ServiceClass.apps.get(i));

                            }
                        }
                        catch (PackageManager.NameNotFoundException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    // Recorded after filtering, so the click handler uses searched_array only
                    // while a query is present.
                    searchtext=newtext;

                    lockAdapter =new LockAdapter(getActivity(),searched_array);
                    locked_app_list.setAdapter(lockAdapter);

                    if (newtext.equals(""))
                    {

                        // Clearing the query sorts ServiceClass.apps in place by package name, not
                        // by label. For example, "com.a.x" comes before "com.b.a". The list shown
                        // is then that shared list itself.
                        Collections.sort(ServiceClass.apps, new Comparator<String>() {
                            @Override
                            public int compare(String one, String two) {
                                return one.compareTo(two);
                            }
                        });

                        lockAdapter =new LockAdapter(getActivity(),ServiceClass.apps);
                        locked_app_list.setAdapter(lockAdapter);
                    }

                    return true;
                }
            });


        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public  void usageAccessSettingsPage(Context context)
        {
            if (!hasPermission())
            {
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
                // FLAG_ACTIVITY_NEW_TASK lets the settings screen start from any Context, not only
                // an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        private  boolean hasPermission() {
            AppOpsManager appOps = (AppOpsManager)
                    getActivity().getSystemService(Context.APP_OPS_SERVICE);
            // Reads the usage-stats op for this app's uid and package without throwing. Only
            // MODE_ALLOWED counts as granted, so MODE_DEFAULT or MODE_IGNORED reopen the settings
            // page.
            int mode = appOps.checkOpNoThrow("android:get_usage_stats",
                    android.os.Process.myUid(), getActivity().getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        }

        /**
         * Returns the stored package names in key order: app0 first.
         */
        public ArrayList<String> get_all_app(Context context) {

            ArrayList<String> prefes_app=new ArrayList<>();

            // Locked packages are stored as "app0", "app1", ... until the first missing key
            for (int i=0;;i++)
            {

                if (prefs.getString("app"+i,"")!="")
                {

                    String app=prefs.getString("app"+i,"");

                    prefes_app.add(app);

                }
                else
                {
                    break;
                }

            }

            return prefes_app;

        }

        /**
         * Removes every index holding package_name. The remaining packages are written back from
         * "app0" on, since get_all_app stops at the first index with no value.
         */
        public void remove_app(Context context, String package_name) {

            ArrayList<String> stored_app = get_all_app(context);

            // Each index whose value equals the package has its key removed and committed at once.
            for (int i = 0; i < stored_app.size(); i++) {

                if (stored_app.get(i).equals(package_name)) {

                    editt.remove("app" + i);
                    editt.commit();

                }

            }


            // The list is rewritten from app0 without gaps. For example, with app0=a, app1=b,
            // app2=c, removing b writes app0=a and app1=c, then removes app2, the old last slot.
            stored_app.remove(package_name);
            for (int i = 0; i < stored_app.size(); i++) {
                editt.putString("app" + i, stored_app.get(i));
            }
            editt.remove("app" + stored_app.size());
            editt.commit();

        }

        /**
         * Clears every key in the "app_data" preferences, not only the app entries.
         */
        public void remove_all() {

            editt.clear();
            editt.commit();
        }

        /**
         * Appends the package at the next free index unless it is already stored. For example,
         * with app0 to app2 present, a new package goes to "app3".
         */
        public void add_app(Context context, String package_name) {

            ArrayList<String> stored_app = get_all_app(context);

            boolean already_stored = false;

            for (int i = 0; i < stored_app.size(); i++) {

                if (stored_app.get(i).equals(package_name)) {
                    already_stored = true;
                }

            }

            if (!already_stored) {

                editt.putString("app" + stored_app.size(), package_name);
                editt.commit();
            }

            for (String s : get_all_app(context)) {

            }

        }

    }
}
