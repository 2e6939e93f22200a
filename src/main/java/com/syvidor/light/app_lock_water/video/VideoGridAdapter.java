/*
 * Adapter for VideoActivity's folder grid. Each cell shows a folder thumbnail and the last segment
 * of the folder path. A tap opens VideoSecondActivity for that folder with the shared selection
 * emptied.
 */
package com.syvidor.light.app_lock_water.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.hide_adapter.SquareImageView;

import java.util.ArrayList;

/**
 * One cell per video folder. video_folders and video_img are read by the same index, so both lists
 * must be filled in the same order, as VideoActivity does.
 */
public class VideoGridAdapter extends BaseAdapter {

    private final Context context;
    private final Activity activity;
    private final LayoutInflater inflater;
    private final ArrayList<Video_details> video_folders;
    private final ArrayList<Bitmap> video_img;

    public VideoGridAdapter(Context applicationContext, ArrayList<Video_details> video_folder, ArrayList<Bitmap> folder_img, Activity activity) {
        this.context = applicationContext;
        this.activity = activity;
        this.video_img = folder_img;
        this.video_folders = video_folder;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return video_folders.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on every call, so recycled views are ignored and no holder is
        // needed.
        view = inflater.inflate(R.layout.library_video_grid_item, null);
        SquareImageView video_item = (SquareImageView) view.findViewById(R.id.video_item);
        video_item.setImageBitmap(video_img.get(i));
        System.gc();
        TextView video_folder_name = (TextView) view.findViewById(R.id.video_folder_name);
        String folder = video_folders.get(i).getFolder_name();
        // Example: "/storage/emulated/0/DCIM/Camera" has its last slash just before "Camera",
        // which is shown. A name with no slash gives -1 and is shown whole.
        int lastcol = folder.lastIndexOf("/");
        String foler_nm = folder.substring(lastcol+1, folder.length());
        video_folder_name.setText(foler_nm);

        // The full folder path travels on the tag to the click handler and from there into the
        // intent.
        view.setTag(video_folders.get(i).getFolder_name());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String folder_path = (String) view.getTag();
                // Empties the shared selection so the next screen starts with nothing chosen.
                SecondAdapter.video_selected.clear();
                Intent i = new Intent(context, VideoSecondActivity.class);
                i.putExtra("folder_name", folder_path);
                // Needed because context is the application context, not an activity. The grid
                // screen is then finished, so going back does not return to it.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
                activity.finish();
            }
        });

        return view;
    }


}
