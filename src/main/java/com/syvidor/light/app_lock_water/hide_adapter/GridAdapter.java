/*
 * Grid adapter for the hidden photos of one folder. Each cell loads a thumbnail on the serial
 * AsyncTask executor, toggles its full path in the static selected list when tapped, and opens
 * ViewImage from its view icon. A thumbnail comes from a 150×150 PNG in the app cache dir named
 * Base64 name plus extension. If that file is missing, the hidden file is renamed to carry its
 * extension, decoded, renamed back, scaled and cached.
 */
package com.syvidor.light.app_lock_water.hide_adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GridAdapter extends BaseAdapter{

    private final ArrayList<String> imagepath;
    private final Context c;
    private final LayoutInflater inflater;
    /**
     * Static, so one selection is shared by every GridAdapter and survives adapter recreation.
     * Entries are the absolute paths stored in each image's tag.
     */
    public static ArrayList<String> selected = new ArrayList<>();

    private LinearLayout select_layout;
    public GridAdapter(Context c, ArrayList<String> image_path){
        this.c = c;
        this.imagepath = image_path;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return imagepath.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the path string.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new cell is inflated on every call, ignoring the recycled view. So each call also
        // creates a fresh holder and starts a fresh loader.
        view = inflater.inflate(R.layout.grid_image_layout, null);
        final ImageHolder im = new ImageHolder();
        im.hideimg = (SquareImageView) view.findViewById(R.id.hide_img);
        im.viewimg = (ImageView) view.findViewById(R.id.view_img);
        im.hideimglayout = (RelativeLayout) view.findViewById(R.id.hide_img_layout);
        final View finalConvertView = view;
        im.selectico = (RelativeLayout) view.findViewById(R.id.select_ico);
        // Make the cell square once its width is known
        im.hideimglayout.post(new Runnable() {
            @Override
            public void run() {
                int width = im.hideimglayout.getWidth();
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,  ViewGroup.LayoutParams.WRAP_CONTENT);
                // Height is set equal to the measured width; a 270 px wide cell becomes 270 px
                // tall.
                params.height = width;
                finalConvertView.setLayoutParams(params);
            }
        });

        AsyncTask async = new ImageLoader(im.hideimg,imagepath.get(position));
        // One loader at a time: the grid asks for the same cell more than once, and two loaders of
        // one photo would race on its temporary rename and its cache file.
        async.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


        view.setTag(im);
        // The tag holds the full external path, and this string is the key used for selection.
        im.hideimg.setTag(Environment.getExternalStorageDirectory() + File.separator + ".App_lock" + File.separator + ".Photo" + File.separator + imagepath.get(position));
        String tag = (String) im.hideimg.getTag();
        // Shows the select icon on cells whose path is already in the shared selection, so
        // selection state survives regeneration of the cell.
        for(int i = 0; i < selected.size(); i++){
            if(tag.equals(selected.get(i))){
                im.selectico.setVisibility(View.VISIBLE);
            }
        }
        im.hideimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = (String) im.hideimg.getTag();
                boolean removed = false;
                // On a match, the path is removed and i jumps to the end to stop the loop, so
                // removed stays true. For example, with [A, B] and a tap on B: i=0 sets removed
                // false, then i=1 matches, removes B and ends. With no match, the path is
                // appended.
                for (int i = 0; i < selected.size(); i++){
                    if(tag.equals(selected.get(i))){
                        selected.remove(i);
                        removed = true;
                        i = selected.size();
                    }
                    else{
                        removed = false;
                    }
                }
                if(!removed){
                    selected.add(tag);
                    im.selectico.setVisibility(View.VISIBLE);
                }
                else{
                    im.selectico.setVisibility(View.GONE);
                }
            }
        });

        im.viewimg.setVisibility(View.VISIBLE);
        im.viewimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole folder list and the position as a string; ViewImage parses that
                // string back with Integer.parseInt.
                Intent intent = new Intent(c, ViewImage.class);
                intent.putStringArrayListExtra("folder_array",imagepath);
                intent.putExtra("selected_image", String.valueOf(position));
                c.startActivity(intent);
            }
        });

        return view;
    }

    public static class ImageHolder{

        SquareImageView hideimg;
        ImageView viewimg;
        RelativeLayout hideimglayout;
        RelativeLayout selectico;

    }
    public class ImageLoader extends AsyncTask<Object, Integer,Bitmap>{

        private final SquareImageView hide_img;
        private final String path;

        public ImageLoader(SquareImageView hide_img, String image_path){
            this.hide_img = hide_img;
            this.path = image_path;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A placeholder icon is shown until onPostExecute replaces it.
            hide_img.setImageResource(R.mipmap.app_icon);
        }

        @Override
        protected Bitmap doInBackground(Object... params) {

            try {
                // The hidden file name is the Base64 of the original path; the extension is taken from it
                String base64 = path;
                byte[] data = Base64.decode(base64, Base64.NO_WRAP);
                String fullpath = new String(data,"UTF-8");
                int pos = fullpath.lastIndexOf(".");
                if (pos > 0){
                    String ext = fullpath.substring(pos,fullpath.length());
                    File folder = new File(Environment.getExternalStorageDirectory() + File.separator + ".App_lock" + File.separator + ".Photo");
                    // The cache file name is the Base64 name plus the recovered extension, so a
                    // hit skips both renames.
                    File image = new File(c.getCacheDir(), path+ext);

                    if (image.exists()){
                        Bitmap bitmap = MainActivity.imageLoader.loadImageSync("file://" + image.getAbsolutePath(), MainActivity.option);
                        return bitmap;
                    }else {
                        // Temporarily restore the extension to decode, rename back (also when the
                        // file could not be decoded), then cache a thumbnail
                        File f = new File(folder.getAbsolutePath() + File.separator + path);
                        File file2 = new File(folder.getAbsolutePath() + File.separator + path+ext);
                        f.renameTo(file2);

                        Bitmap bitmap = BitmapFactory.decodeFile(folder.getAbsolutePath()+File.separator+path+ext);
                        // The name is restored right after decoding, before any step that could
                        // throw.
                        file2.renameTo(f);

                        // A null decode makes createScaledBitmap throw; the catch below then
                        // returns null. The output is always 150×150, regardless of aspect ratio,
                        // with no filtering.
                        bitmap = Bitmap.createScaledBitmap(bitmap,150,150,false);
                        FileOutputStream outStream = new FileOutputStream(image);
                        // PNG is lossless, so the quality value of 100 has no effect.
                        bitmap.compress(Bitmap.CompressFormat.PNG,100,outStream);
                        outStream.flush();
                        outStream.close();

                        return bitmap;
                    }
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e){
                e.printStackTrace();
            }

            // Reached when the decoded name has no usable dot or any step failed.
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null result clears the placeholder and leaves the cell empty.
            hide_img.setImageBitmap(bitmap);
        }
    }
}
