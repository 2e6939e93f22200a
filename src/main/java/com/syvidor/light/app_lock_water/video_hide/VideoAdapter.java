/*
 * Shows hidden videos grouped by folder in an expandable list. Each entry of folderlist is a group
 * whose header shows the folder name with its video count. Each group has one child, which holds a
 * four-column grid of that folder's videos. Both the header and the child rebuild their lists by
 * scanning all of videolist for a matching folder name. Both also inflate a fresh view on every
 * call instead of reusing convertView.
 */
package com.syvidor.light.app_lock_water.video_hide;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.hide_adapter.ExpandableHeightGridView;
import com.syvidor.light.app_lock_water.video.Video_details;

import java.util.ArrayList;

public class VideoAdapter extends BaseExpandableListAdapter {


    private final Context context;
    private final LayoutInflater inflater;
    private final ArrayList<Video_details> folderlist;
    private final ArrayList<Video_details> videolist;

    public VideoAdapter(Context context,ArrayList<Video_details> folderlist,ArrayList<Video_details> videolist)  {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.folderlist = folderlist;
        this.videolist = videolist;
    }
    @Override
    public int getGroupCount() {
        return folderlist.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // There is always one child per group: the whole folder's grid, not one row per video.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return folderlist.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the videolist entry at childPosition when it shares the group's folder name,
        // otherwise the boxed integer 0; with a single child per group, childPosition is 0.
        return videolist.get(childPosition).getFolder_name().equals(folderlist.get(groupPosition).getFolder_name())
                ? videolist.get(childPosition)
                : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable across changes to the lists.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.photo_expand_view_layout,null);
        TextView foler_name = (TextView) view.findViewById(R.id.foler_name);
        ArrayList<String> videocount = new ArrayList<String>();
        String foldername = folderlist.get(groupPosition).getFolder_name();
        // Runs a linear scan over every video for each header; e.g. three entries named "Camera"
        // give the header "Camera(3)".
        for(int i=0;i<videolist.size();i++) {
            if(videolist.get(i).getFolder_name().equals(foldername)) {
                videocount.add(videolist.get(i).getVideopath());
            }
        }
        foler_name.setText(folderlist.get(groupPosition).getFolder_name()+"("+videocount.size()+")");
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(R.layout.photo_expand_child_layout,null);
        final ArrayList<String> videopath =  new ArrayList<String>();
        final ExpandableHeightGridView hide_folder_pic = (ExpandableHeightGridView) view.findViewById(R.id.hide_folder_pic);
        final String foldername = folderlist.get(groupPosition).getFolder_name();
        view.setTag(foldername);
        for(int i=0;i<videolist.size();i++) {
            if(videolist.get(i).getFolder_name().equals(foldername)) {
                videopath.add(videolist.get(i).getVideopath());
            }
        }
        // A folder with no matching videos gets no adapter, which leaves its grid blank.
        if (videopath.size() != 0) {
            // VideoGrid is built on a worker thread, but it is set on the grid through a post to
            // the main looper because views may only be changed there.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final VideoGrid adapter = new VideoGrid(context, videopath);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            hide_folder_pic.setAdapter(adapter);
                            hide_folder_pic.setNumColumns(4);
                            hide_folder_pic.setExpanded(true);
                        }
                    });
                }
            }).start();
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
