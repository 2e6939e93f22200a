/*
 * Expandable list of hidden photos grouped by folder. Each group is one folder entry, and its
 * single child is a grid of every image whose folder matches. Header counts and child grids are
 * both computed by scanning the full image list on each call. Each child creates its GridAdapter
 * on a worker thread and posts it to the main looper for attachment.
 */
package com.syvidor.light.app_lock_water.hide_adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.R;

import java.util.ArrayList;

public class Photo_adapter extends BaseExpandableListAdapter{

    private final ArrayList<Photo_details> imagelist;
    private final ArrayList<Photo_details> folderlist;
    private final Context context;
    private final LayoutInflater inflater;

    public Photo_adapter(Context c, ArrayList<Photo_details> folder, ArrayList<Photo_details> image){
        this.context = c;
        this.folderlist = folder;
        this.imagelist = image;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return folderlist.size();
    }

    @Override
    public int getChildrenCount(int i) {
        // Every folder has exactly one child row, which holds the whole grid.
        return 1;
    }

    @Override
    public Object getGroup(int i) {
        return folderlist.get(i);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the image at childPosition only if it belongs to this group's folder; otherwise
        // it returns a boxed 0.
        if (imagelist.get(childPosition).getFolder().equals(folderlist.get(groupPosition).getFolder())){
            return imagelist.get(childPosition);
        }
        return 0;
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Always inflates a new header, ignoring convertView.
        convertView = inflater.inflate(R.layout.photo_expand_view_layout, null);
        TextView folder_name = (TextView) convertView.findViewById(R.id.foler_name);
        ArrayList<String> imagecount = new ArrayList<>();
        String foldername = folderlist.get(groupPosition).getFolder();
        // The count is recomputed from the full list. A folder named Camera holding 3 of 5 images
        // shows "Camera(3)".
        for (int i = 0; i < imagelist.size(); i++){
            if (imagelist.get(i).getFolder().equals(foldername)){
                imagecount.add(imagelist.get(i).getImage());
            }
        }
        folder_name.setText(folderlist.get(groupPosition).getFolder()+"("+imagecount.size()+")");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.photo_expand_child_layout,null);
        final ExpandableHeightGridView gridimg = (ExpandableHeightGridView) convertView.findViewById(R.id.hide_folder_pic);
        String foldername = folderlist.get(groupPosition).getFolder();
        final ArrayList<String> imagepath = new ArrayList<>();
        for (int i = 0; i < imagelist.size(); i++){
            if (imagelist.get(i).getFolder().equals(foldername)){
                imagepath.add(imagelist.get(i).getImage());
            }
        }
            // A folder with no matching images leaves the grid without an adapter.
            if (imagepath.size() != 0) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final GridAdapter adapter = new GridAdapter(context, imagepath);
                        Handler h = new Handler(Looper.getMainLooper());
                        // Adapter binding and grid configuration must run on the main thread,
                        // hence the post to the main looper.
                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                gridimg.setAdapter(adapter);
                                gridimg.setNumColumns(4);
                                gridimg.setExpanded(true);
                            }
                        });
                    }
                }).start();
            }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }


}
