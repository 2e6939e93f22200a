package com.syvidor.light.app_lock_water.prefrence;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.syvidor.light.app_lock_water.R;

/**
 * One swatch per colour for the background dialog. The colours are "AARRGGBB" without '#'; a tap
 * stores the picked one as the lock screens' background and closes the dialog.
 */
public class ColorAdapter extends BaseAdapter {
    private final String[] color;
    private final Dialog dialog;
    private final LayoutInflater inflater;
    private final SharedPreferences prefrence;
    private final SharedPreferences.Editor editor;

    public ColorAdapter(Activity activity, String[] color, Dialog dialog) {
        this.color = color;
        this.dialog = dialog;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        prefrence = activity.getSharedPreferences("Setting", Context.MODE_PRIVATE);
        editor = prefrence.edit();
    }

    @Override
    public int getCount() {
        return color.length;
    }

    @Override
    public Object getItem(int position) {
        return color[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.color_item, parent, false);
        View color_swatch = view.findViewById(R.id.color_swatch);
        color_swatch.setBackgroundColor(Color.parseColor("#" + color[position]));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock screens read background_color with Color.parseColor, so it is stored
                // with its '#'. wallpaper_selected false makes them use the colour.
                editor.putString("background_color", "#" + color[position]);
                editor.putBoolean("wallpaper_selected", false);
                editor.commit();
                dialog.dismiss();
            }
        });

        return view;
    }
}
