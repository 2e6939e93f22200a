/*
 * Grid adapter that shows one thumbnail per video path and lets the user toggle selections.
 * Selections are kept as paths in the static video_selected list, and their count is shown in the
 * action bar title. videopath and video_array are read by the same position, so they must have the
 * same length and order. getView reuses row views through ViewHolder and restores each row's
 * overlay from video_selected. The click listener adds or removes the row's path and updates the
 * overlay and title to match.
 */
package com.syvidor.light.app_lock_water.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.hide_adapter.SquareImageView;

import java.util.ArrayList;

public class SecondAdapter extends BaseAdapter {
    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<String> videopath;
    private final ArrayList<Bitmap> video_array;
    private final ActionBar actionbar;
    /**
     * Shared by all instances. The constructor replaces it with an empty list, so creating an
     * adapter discards any earlier selection.
     */
    public static ArrayList<String> video_selected = new ArrayList<>();

    public SecondAdapter(Context context, ArrayList<String> videopath,ArrayList<Bitmap> video_img,ActionBar actionbar) {

        this.context = context;
        this.actionbar = actionbar;
        this.video_array = video_img;
        this.videopath = videopath;
        video_selected = new ArrayList<>();
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videopath.size();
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
    public View getView(int position, View view, final ViewGroup parent) {
        ViewHolder vm;
        final ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.video_item, null);
            vm = new ViewHolder();
            vm.video_img = (SquareImageView) view.findViewById(R.id.video_img);
            vm.select_video = (RelativeLayout) view.findViewById(R.id.select_video);
            view.setTag(vm);
        } else {
            vm = (ViewHolder) view.getTag();

        }
        vm.video_img.setPadding(5,5,5,5);
        // A final copy so the posted runnable and the click listener can capture the row's views.
        holder = vm;

        String s = videopath.get(position);

        vm.video_img.setImageBitmap(video_array.get(position));
        System.gc();
        // Size the selection overlay to match the thumbnail once it is laid out
        vm.select_video.post(new Runnable() {
            @Override
            public void run() {
                holder.select_video.getLayoutParams().height = holder.video_img.getHeight();
                holder.select_video.getLayoutParams().width = holder.video_img.getWidth();


            }
        });
        // The path rides on the image view's tag, so the click handler reads the row's current
        // path even after the view was recycled for another position.
        vm.video_img.setTag(videopath.get(position));
        // A recycled row shows the overlay only when this row's path is selected.
        vm.select_video.setVisibility(video_selected.contains(s) ? View.VISIBLE : View.GONE);

        vm.video_img.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                String video_uri = (String) view.getTag();
                boolean selected = false;
                // A match means the path was already selected, so it is removed and the overlay
                // hidden. Example: with two selected, tapping one gives "1 Video Selected", and
                // tapping the last gives "Select Video".
                for (int q = 0; q < video_selected.size(); q++) {
                    if (video_selected.get(q).equals(video_uri)) {
                        holder.select_video.setVisibility(View.GONE);
                        video_selected.remove(q);
                        selected = true;
                        actionbar.setTitle(video_selected.size()+" Video Selected");
                        if (video_selected.size()==0){
                            actionbar.setTitle("Select Video");
                        }

                    }
                }

                // No match was found, so the path is added and the overlay shown. With two already
                // selected, this tap sets "3 Video Selected".
                if (!selected) {
                    holder.select_video.setVisibility(View.VISIBLE);
                    video_selected.add(video_uri);
                    actionbar.setTitle(video_selected.size()+" Video Selected");
                    if (video_selected.size() ==0){
                        actionbar.setTitle("Select Video");
                    }

                }

            }
        });

        return view;

    }


    /**
     * Caches both child views on the row, so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        SquareImageView video_img;
        RelativeLayout select_video;
    }
}
