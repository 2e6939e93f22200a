/*
 * Fills a list or grid with one image per drawable resource id, inflating surface_theme for each
 * entry. After the row is returned, its container's height is set to the minimum height of the
 * effect drawable, so that every row gets the same height whatever image it shows.
 */
package com.syvidor.light.app_lock_water.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvidor.light.app_lock_water.R;

import java.util.ArrayList;

public class CameraAdpter extends BaseAdapter {
    private final ArrayList<Integer> effect;
    private final Context context;
    private final boolean front;
    private Camera mCamera;

    public CameraAdpter(Context context, ArrayList<Integer> effect, boolean front) {
        this.context = context;
        this.effect = effect;
        this.front = front;
    }

    @Override
    public int getCount() {
        return effect.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.surface_theme, null);
        final LinearLayout surface_item_layout = (LinearLayout) convertView.findViewById(R.id.surface_item_layout);
        final ImageView surface_item = (ImageView) convertView.findViewById(R.id.surface_item);
        // Each entry of effect is a drawable resource id, and rows appear in list order.
        surface_item.setImageResource(effect.get(position));


        // post runs the height change later on the UI thread, after getView has already returned
        // the row.
        surface_item_layout.post(new Runnable() {
            @Override
            public void run() {
                // The height comes from the fixed effect drawable, not from this row's own image.
                surface_item_layout.getLayoutParams().height = context.getResources().getDrawable(R.drawable.effect).getMinimumHeight();
            }
        });
        return convertView;
    }
}
