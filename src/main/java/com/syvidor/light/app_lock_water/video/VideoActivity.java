/*
 * Lists the device's video folders as a grid, asking for storage read permission first when
 * needed. A worker thread queries MediaStore for every video file path, keeps one entry per parent
 * folder and makes a 500 by 500 thumbnail from each folder's first video. Progress is posted to
 * the DonutProgress as thumbnails are made. A final post builds VideoGridAdapter from video_folder
 * and folder_img, which are filled in the same order. The permission callback recreates the
 * activity on grant, rerunning onCreate, and closes it on refusal.
 */
package com.syvidor.light.app_lock_water.video;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.util.ArrayList;

public class VideoActivity extends AppCompatActivity {

    private GridView video_grid;
    private ArrayList<Video_details> video_folder = new ArrayList<>();
    private DonutProgress video_load;
    private ArrayList<Bitmap> folder_img = new ArrayList<>();


    /**
     * Request code that ties requestPermissions to the result callbacks below.
     */
    private int READ_VIDEO = 4545;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Without read access the permission is requested and the load below waits for the
        // answer, which onRequestPermissionsResult handles.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, READ_VIDEO);
                return;
            }
        }
        video_load = (DonutProgress) findViewById(R.id.video_load);
        video_load.setMax(100);

        video_grid = (GridView) findViewById(R.id.video_grid);

        // 4 columns in landscape, 2 otherwise. onConfigurationChanged applies the same rule.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            video_grid.setNumColumns(4);

        } else {
            video_grid.setNumColumns(2);

        }
        // Both lists are filled only on this thread and handed to the adapter in the last
        // main-thread post, after every thumbnail is made.
        new Thread(new Runnable() {
            @Override
            public void run() {

                // Every video file path on external storage, in cursor order. An empty result
                // leaves the grid with no cells.
                ArrayList<String> video = getVideo(getApplicationContext());

                // Keep one entry per folder, using its first video as the thumbnail source
                for (String videopath :
                        video) {
                    File f = new File(videopath);
                    // Example: /a/b/x.mp4 then /a/b/y.mp4 both have parent /a/b, so only x.mp4 is
                    // kept for that folder. Names are compared as exact strings.
                    String folder = f.getParent();
                    if (!(video_folder.size() == 0)) {
                        boolean folder_exists = false;
                        for (int i = 0; i < video_folder.size(); i++) {
                            if (video_folder.get(i).getFolder_name().equals(folder)) {
                                folder_exists = true;
                            }
                        }

                        if (!folder_exists) {
                            video_folder.add(new Video_details(folder, f.getAbsolutePath()));

                        }
                    } else {
                        video_folder.add(new Video_details(folder, f.getAbsolutePath()));
                    }


                }

                for (int w = 0; w < video_folder.size(); w++) {


                }


                for (int z = 0; z < video_folder.size(); z++) {

                    Bitmap video_img;
                    try {
                        // createVideoThumbnail can return null for a file it cannot read, which
                        // makes createScaledBitmap throw. The catch substitutes the app icon so
                        // folder_img still holds one bitmap per folder and the indexes stay
                        // aligned.
                        video_img = Bitmap.createScaledBitmap(ThumbnailUtils.createVideoThumbnail(video_folder.get(z).getVideopath(), MediaStore.Video.Thumbnails.MINI_KIND), 500, 500, false);
                        folder_img.add(video_img);
                    } catch (NullPointerException e) {
                        video_img = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.mipmap.app_icon)).getBitmap(), 500, 500, false);
                        folder_img.add(video_img);
                    }

                    // Share done before this item: with 4 folders the posts are 0, 25, 50 and 75.
                    // 100 is never posted; the bar is hidden instead once loading ends.
                    final int percent = z * 100 / video_folder.size();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (video_load != null) {

                                video_load.setProgress(percent);
                            }

                        }
                    });
                }


                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after all progress posts, replacing the progress view with the
                        // filled grid.
                        if (video_load != null && video_grid != null) {
                            VideoGridAdapter adapter = new VideoGridAdapter(getApplicationContext(), video_folder, folder_img, VideoActivity.this);
                            video_load.setVisibility(View.GONE);
                            video_grid.setAdapter(adapter);

                        }


                    }
                });
            }
        }).start();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If this request code comes back here and read access is still missing, the screen
        // closes.
        if (requestCode == READ_VIDEO && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!(checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                finish();
            }
        }
    }

    /**
     * The answer to the request in onCreate: with read access the screen is built again and loads
     * the folders; without it the screen closes.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == READ_VIDEO) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // recreate runs onCreate again, which now passes the permission check and starts
                // loading.
                recreate();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Called only when the activity handles orientation changes itself. Otherwise it is
        // recreated and onCreate sets the count.
        video_grid.setNumColumns(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? 4 : 2);
        super.onConfigurationChanged(newConfig);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                // There is no break, but the switch ends here, so control still reaches the
                // superclass call.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for the DATA column only, so each row is one file path. A null cursor yields an empty
     * list.
     */
    public ArrayList<String> getVideo(Context context) {
        ArrayList<String> video = new ArrayList<>();
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {MediaStore.Video.Media.DATA};
        Cursor c = context.getContentResolver().query(uri, projection, null, null, null);

        if (c != null) {
            c.getCount();

            while (c.moveToNext()) {

                video.add(c.getString(0));
            }

            c.close();
        }
        return video;
    }

}
