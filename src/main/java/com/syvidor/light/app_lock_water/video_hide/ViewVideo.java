package com.syvidor.light.app_lock_water.video_hide;

import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syvidor.light.app_lock_water.R;

import java.io.File;

/**
 * Plays one hidden video. The extra "videourl" is its hidden file name inside .App_lock/.Video;
 * the file is played where it is and keeps that name.
 */
public class ViewVideo extends AppCompatActivity {

    private VideoView video_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_video);

        video_view = (VideoView) findViewById(R.id.video_view);

        String video_url = getIntent().getStringExtra("videourl");
        // The hidden name has no extension; the player finds the format from the file's content.
        File video = new File(Environment.getExternalStorageDirectory() + File.separator + ".App_lock" + File.separator + ".Video" + File.separator + video_url);

        MediaController media_controller = new MediaController(this);
        media_controller.setAnchorView(video_view);
        video_view.setMediaController(media_controller);
        video_view.setVideoPath(video.getAbsolutePath());
        video_view.start();
    }
}
