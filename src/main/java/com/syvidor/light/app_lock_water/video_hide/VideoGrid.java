/*
 * Grid adapter for hidden videos, where each entry of videoepath is a Base64 string. That string
 * is the file name inside .App_lock/.Video on external storage, and once decoded it supplies the
 * video's extension. Each cell loads its thumbnail through a VideoLoader AsyncTask, which reuses a
 * PNG cached in the app cache dir or otherwise makes one from the hidden file. Tapping the picture
 * toggles the cell's full hidden path in the static selected list, which every VideoGrid shares.
 * Tapping viewimg opens ViewVideo with the encoded name.
 */
package com.syvidor.light.app_lock_water.video_hide;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvidor.light.app_lock_water.MainActivity;
import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.hide_adapter.SquareImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class VideoGrid extends BaseAdapter {

    /**
     * Holds the full hidden-file paths of picked cells; it is static, so all grids share it and it
     * outlives redraws of cells.
     */
    public static ArrayList<String> selected = new ArrayList<>();
    private final LayoutInflater inflater;
    private final Context c;
    private final ArrayList<String> videoepath;
    private LinearLayout select_layout;
    private String video_url;

    public VideoGrid(Context context, ArrayList<String> videopath) {
        this.c = context;
        this.videoepath = videopath;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return videoepath.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the path.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = inflater.inflate(R.layout.grid_image_layout, null);
        final VideoHolder vm = new VideoHolder();
        vm.hideimg = (SquareImageView) view.findViewById(R.id.hide_img);
        vm.viewimg = (ImageView) view.findViewById(R.id.view_img);
        vm.hideimglayout = (RelativeLayout) view.findViewById(R.id.hide_img_layout);
        vm.selectico = (RelativeLayout) view.findViewById(R.id.select_ico);

        final View finalConvertView = view;
        // Posted so it runs after layout, when the width is known; the cell's height is set to
        // that width, e.g. 270 px wide gives 270 px tall, which keeps cells square.
        vm.hideimglayout.post(new Runnable() {
            @Override
            public void run() {
                int width = vm.hideimglayout.getWidth();
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.WRAP_CONTENT,
                        AbsListView.LayoutParams.WRAP_CONTENT
                );
                params.height = width;
                finalConvertView.setLayoutParams(params);
            }
        });

        // Each call starts a new loader; they run one at a time, because the grid asks for the
        // same cell more than once and two loaders of one video would race on its temporary
        // rename and its cache file.
        AsyncTask async = new VideoLoader(vm.hideimg, videoepath.get(position));
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        // The tag is the hidden file's full path and serves as the key in selected.
        vm.hideimg.setTag(Environment.getExternalStorageDirectory()+File.separator+".App_lock"+File.separator+".Video"+File.separator+videoepath.get(position));
        String tag = (String) vm.hideimg.getTag();
        // Restores the selection mark when a cell is created again for an already picked video.
        for(int i=0;i<selected.size();i++) {
            if(tag.equals(selected.get(i))) {
                vm.selectico.setVisibility(View.VISIBLE);
            }
        }
        vm.viewimg.setVisibility(View.VISIBLE);
        vm.viewimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the encoded name, not the full path, to ViewVideo.
                Intent intent = new Intent(c,ViewVideo.class);
                intent.putExtra("videourl",videoepath.get(position));
                c.startActivity(intent);
            }
        });

        vm.hideimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) vm.hideimg.getTag();
                boolean remove = false;
                // On a match the entry is removed and i jumps to the end so later items cannot
                // reset remove to false; e.g. with selected [A, B], tapping A removes A and hides
                // the mark, while tapping C finds nothing, adds C and shows the mark.
                for(int i=0;i<selected.size();i++) {
                    if(tag.equals(selected.get(i))) {
                        selected.remove(i);
                        remove = true;
                        i = selected.size();
                    } else {
                        remove = false;
                    }
                }

                if(!remove){
                    selected.add(tag);
                    vm.selectico.setVisibility(View.VISIBLE);
                } else {
                    vm.selectico.setVisibility(View.GONE);
                }
            }
        });


        return view;
    }

    public static class VideoHolder {
        SquareImageView hideimg;
        ImageView viewimg;
        RelativeLayout hideimglayout;
        RelativeLayout selectico;
    }
    public class VideoLoader extends AsyncTask<Object,Integer,Bitmap> {
        private final SquareImageView hide_img;
        private final String path;
        public VideoLoader(SquareImageView photohide, String path) {
            this.hide_img = photohide;
            this.path = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The app icon is shown as a placeholder until the thumbnail arrives.
            this.hide_img.setImageResource(R.mipmap.app_icon);
        }

        @Override
        protected Bitmap doInBackground(Object[] params) {
            try {
                // The decoded text is used only for its extension; a malformed Base64 string
                // throws, is caught below and yields null.
                byte[] data = Base64.decode(path, Base64.NO_WRAP);
                String fullpath = new String(data, "UTF-8");
                int pos = fullpath.lastIndexOf(".");
                // pos>0 skips names with no dot or only a leading dot; they return null, which
                // clears the placeholder in onPostExecute.
                if(pos>0)
                {
                    String ext = fullpath.substring(pos,fullpath.length());
                    Bitmap thumb;
                    File folder = new File(Environment.getExternalStorageDirectory() + File.separator + ".App_lock" + File.separator + ".Video");

                    // The cache file is named by the encoded name plus the extension, so each
                    // video maps to one cache file.
                    File image = new File(c.getCacheDir(),path+ext);
                    if(image.exists()) {
                        // A cached thumbnail is loaded through the shared loader and options held
                        // by MainActivity.
                        thumb = MainActivity.imageLoader.loadImageSync("file://"+image.getAbsolutePath(),MainActivity.option);
                    }
                    else {
                        // Temporarily restore the extension so a thumbnail can be created
                        File f = new File(folder.getAbsolutePath()+File.separator+path);
                        File f1 = new File(folder.getAbsolutePath()+ File.separator+path+ext);
                        f.renameTo(f1);
                        String filePath = folder.getAbsolutePath()+ File.separator+path+ext;
                        thumb = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                        // Rename back to the hidden name without extension, also when no thumbnail
                        // could be made
                        f1.renameTo(f);
                        // If no thumbnail was made, thumb is null and scaling throws; the generic
                        // catch logs it, null is returned and no cache file is written, so the
                        // next load tries again.
                        thumb = Bitmap.createScaledBitmap(thumb, 150, 150, false);
                        FileOutputStream outStream;
                        // Writes a 150x150 PNG that later loads of this video reuse instead of
                        // renaming the file again.
                        outStream = new FileOutputStream(image);
                        thumb.compress(Bitmap.CompressFormat.PNG, 100, outStream);
                        outStream.flush();
                        outStream.close();
                    }

                    return thumb;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap clears the placeholder.
            hide_img.setImageBitmap(bitmap);
        }
    }
}
