/*
 * Lists the videos that sit directly in one folder as a grid of thumbnails and lets the user pick
 * some to hand back to the calling screen. onCreate queries MediaStore for the folder's paths. A
 * worker thread then builds one 300x300 thumbnail per path, posts progress to the donut view, and
 * finally posts a SecondAdapter built from the paths and bitmaps. The selection lives in the
 * static SecondAdapter.video_selected list. Back and up first clear a non-empty selection, and
 * they only leave the screen when it is already empty. The add action returns the selection with
 * result code 186.
 */
package com.syvidor.light.app_lock_water.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.syvidor.light.app_lock_water.R;

import java.util.ArrayList;

public class VideoSecondActivity extends AppCompatActivity {

    private GridView foler_video_grid;
    private DonutProgress foler_video_load;
    private ArrayList<String> video;
    /**
     * Filled by the worker thread in the same order as video, so bitmap i is the thumbnail, or the
     * fallback icon, of path i; both lists are handed to SecondAdapter together.
     */
    private ArrayList<Bitmap> video_bitmap = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_second);

        // Static selection shared with SecondAdapter; it is cleared so a newly opened folder
        // starts with nothing picked from an earlier visit.
        if (SecondAdapter.video_selected != null) {
            SecondAdapter.video_selected.clear();
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        String folder_path = getIntent().getStringExtra("folder_name");
        // The folder name is the text after the last slash, e.g. "/sdcard/DCIM/Camera" gives
        // "Camera"; it only narrows the query, while the full path does the exact match.
        int colm = folder_path.lastIndexOf("/");
        String folder = folder_path.substring(colm + 1, folder_path.length());
        video = getfolderVideo(getApplicationContext(), folder, folder_path);

        for(int a=0;a<video.size();a++) {
        }

        foler_video_grid = (GridView) findViewById(R.id.foler_video_grid);
        foler_video_load = (DonutProgress) findViewById(R.id.foler_video_load);
        foler_video_load.setMax(100);

        // Uses 4 columns in landscape and 2 otherwise; onConfigurationChanged applies the same
        // rule.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            foler_video_grid.setNumColumns(4);
        } else {
            foler_video_grid.setNumColumns(2);
        }

        // Thumbnail work runs off the main thread, and every view update is posted back through a
        // main-looper Handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<video.size();i++) {
                    try {
                        Bitmap img = ThumbnailUtils.createVideoThumbnail(video.get(i), MediaStore.Video.Thumbnails.MINI_KIND);
                        img = Bitmap.createScaledBitmap(img, 300, 300, false);
                        video_bitmap.add(img);
                    } catch (NullPointerException e) {
                        Bitmap b = ((BitmapDrawable) ContextCompat.getDrawable(getApplicationContext(),R.mipmap.app_icon)).getBitmap();
                        Bitmap img = Bitmap.createScaledBitmap(b, 300, 300, false);
                        video_bitmap.add(img);
                        e.printStackTrace();
                    }

                    // The percentage is computed before the item counts as done, so with 4 videos
                    // the bar shows 0, 25, 50 and 75 and is then hidden rather than reaching 100.
                    final int percent = (i*100)/video.size();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (foler_video_load != null) {

                                foler_video_load.setProgress(percent);
                            }
                        }
                    });
                }

                // Posted after the loop, so the adapter is built only once the bitmap list is
                // complete.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if(foler_video_grid != null && foler_video_load != null) {
                            foler_video_load.setVisibility(View.GONE);
                            SecondAdapter adapter = new SecondAdapter(getApplicationContext(), video, video_bitmap, getSupportActionBar());
                            foler_video_grid.setAdapter(adapter);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        foler_video_grid.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2);
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.video, menu);
        return true;
    }

    @Override
    public void onBackPressed() {
        // A non-empty selection is cleared and the adapter is rebuilt from the same lists so every
        // cell drops its mark; only an empty selection leaves the screen, reopening VideoActivity.
        if(SecondAdapter.video_selected.size() != 0) {

            SecondAdapter.video_selected.clear();
            getSupportActionBar().setTitle("Select Video");
            SecondAdapter adapter = new SecondAdapter(getApplicationContext(),video,video_bitmap, getSupportActionBar());
            foler_video_grid.setAdapter(adapter);
        } else {
            finish();
            Intent i = new Intent(getApplicationContext(),VideoActivity.class);
            startActivity(i);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // The toolbar up arrow behaves the same as onBackPressed.
                if(SecondAdapter.video_selected.size() != 0) {
                    SecondAdapter.video_selected.clear();
                    getSupportActionBar().setTitle("Select Video");
                    SecondAdapter adapter = new SecondAdapter(getApplicationContext(),video,video_bitmap, getSupportActionBar());
                    foler_video_grid.setAdapter(adapter);
                } else {
                    finish();
                    Intent i = new Intent(getApplicationContext(),VideoActivity.class);
                    startActivity(i);
                }
                break;
            case R.id.video_add:
                Intent data = new Intent();
                // Hands back the shared list of selected paths under result code 186.
                data.putStringArrayListExtra("selected_video",SecondAdapter.video_selected);
                setResult(186,data);
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    public ArrayList<String> getfolderVideo(Context context, String folder,String fullpath) {
        ArrayList<String> video = new ArrayList<String>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.VideoColumns.DATA};
        // LIKE with %folder% also matches other folders whose path contains the name, so the loop
        // below keeps only rows whose parent directory equals fullpath, e.g. for /sdcard/Movies,
        // /sdcard/Movies/a.mp4 is kept and /sdcard/Movies/Old/b.mp4 is dropped.
        String selection = MediaStore.Video.VideoColumns.DATA + " like?";
        String[] selectionArgs = {"%" + folder + "%"};
        // Sorted newest first by date taken; a null cursor leaves the returned list empty.
        Cursor c =
                context.getContentResolver().query(uri,projection, selection,selectionArgs, "datetaken DESC");

        if (c != null) {
            c.getCount();

            while (c.moveToNext()) {
                String videopath = c.getString(0);
                int last_col = videopath.lastIndexOf("/");
                // The parent directory is everything before the last slash of the stored path.
                String parent_dir = videopath.substring(0,last_col);
                if(fullpath.equals(parent_dir)) {
                    video.add(c.getString(0));
                }

            }

            c.close();

        }
        return video;
    }

}
