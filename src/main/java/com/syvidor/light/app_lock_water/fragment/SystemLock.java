/*
 * Shows a fixed list of six system toggles in a ListView through SystemAdapter. onCreateView
 * inflates the layout and creates an empty list, and onViewCreated then fills that list and binds
 * it. That call order matters, because onViewCreated appends to the list that onCreateView
 * allocated.
 */
package com.syvidor.light.app_lock_water.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.system_adapter.Sys_details;
import com.syvidor.light.app_lock_water.system_adapter.SystemAdapter;

import java.util.ArrayList;

public class SystemLock extends Fragment {

    ArrayList<Sys_details> all_sys_app;
    private ListView system_app;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Allocated here, so each newly created view starts from an empty list; onViewCreated then
        // adds exactly six entries, so repeated view creation does not pile up duplicates.
        all_sys_app = new ArrayList<>();
        View view = inflater.inflate(R.layout.system_lock_layout, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ListView is looked up through the hosting activity rather than through the
        // fragment's own view argument.
        system_app = (ListView) getActivity().findViewById(R.id.system_app);
        all_sys_app.add(new Sys_details(getResources().getDrawable(R.drawable.ic_mobile_data),"Mobile Data 3G/4G",false));
        all_sys_app.add(new Sys_details(getResources().getDrawable(R.drawable.ic_wifi),"Wifi",false));
        all_sys_app.add(new Sys_details(getResources().getDrawable(R.drawable.ic_bluetooth),"Bluetooth",false));
        all_sys_app.add(new Sys_details(getResources().getDrawable(R.drawable.ic_recent),"Recent Apps",true));
        all_sys_app.add(new Sys_details(getResources().getDrawable(R.drawable.ic_auto_lock),"New App Auto Lock",false));
        all_sys_app.add(new Sys_details(getResources().getDrawable(R.drawable.ic_hotspot),"Mobile Hotspot",false));


        // The adapter receives this same list instance, so any later change to all_sys_app is
        // reflected in the adapter's data.
        SystemAdapter adapter = new SystemAdapter(getActivity(),all_sys_app);
        system_app.setAdapter(adapter);

    }
}
