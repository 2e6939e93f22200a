/*
 * Runs the first step of setting a text password: it shows the lock layout for the current
 * orientation, puts focus in the entry field with the soft keyboard held open, and waits for the
 * keyboard's Done action. When Done is pressed with non-empty text, the screen closes and opens
 * Second_character, passing the text under the "first_char" extra. The background comes from the
 * "Setting" preferences: a stored wallpaper file, the bundled image, or a solid color. The
 * layout's camera button is hidden.
 */
package com.syvidor.light.app_lock_water.character;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class First_character extends AppCompatActivity {

    private EditText pass_edit;
    private ImageView background_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();

        // Both layouts must contain the pass_edit, background_image and camera_btn ids looked up
        // below. If one is missing, findViewById returns null and the later calls throw.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_lock_character);
        } else {
            setContentView(R.layout.activity_lock_character_landscape);
        }



        pass_edit = (EditText) findViewById(R.id.pass_edit);

        // requestFocus returns true only when the field actually took focus, and only then is the
        // keyboard forced to stay visible.
        if (pass_edit.requestFocus())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
        pass_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Done is always consumed, even with empty text, in which case the screen simply
                // stays as it is. Any other action returns false, so the editor handles it itself.
                boolean handle_event=false;
                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String pass = pass_edit.getText().toString();

                    if (!pass.equals(""))
                    {

                        // This screen finishes before the confirmation screen opens, so it is not
                        // left on the back stack behind it.
                        finish();

                        Intent i=new Intent(getApplicationContext(),Second_character.class);
                        // Second_character reads the typed text back under this exact key and
                        // compares it with its own entry.
                        i.putExtra("first_char",pass);
                        startActivity(i);
                    }

                    handle_event=true;

                    return handle_event;

                }
                else
                {
                    return handle_event;
                }
            }
        });

        background_setting(getApplicationContext());

        ImageButton camera_btn = (ImageButton) findViewById(R.id.camera_btn);

        camera_btn.setVisibility(View.GONE);

    }

    public void background_setting(Context context)
    {
        SharedPreferences prefrence=context.getSharedPreferences("Setting",MODE_PRIVATE);

        background_image = (ImageView) findViewById(R.id.background_image);

        // With no saved settings the flag defaults to true and the path to empty, so the bundled
        // background is shown.
        boolean wallpaper_selected = prefrence.getBoolean("wallpaper_selected", true);

        if (wallpaper_selected)
        {
            String path = prefrence.getString("wallpaper", "");

            if (!path.equals(""))
            {
                try {
                    // The stored value is a directory, and the image inside it is always named
                    // wallpaper.jpg. A missing file throws an IOException that is only logged,
                    // leaving the view's image as the layout set it.
                    File f=new File(path, "wallpaper.jpg");
                    FileInputStream input = new FileInputStream(f);
                    Bitmap wall = BitmapFactory.decodeStream(input);
                    input.close();
                    background_image.setImageBitmap(wall);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            else
            {
                background_image.setImageResource(R.drawable.background);
            }

        }
        else
        {
            String color = prefrence.getString("background_color", "#FFFFFFFF");

            // The image is cleared so that the background color shows through it. The default
            // color is opaque white.
            background_image.setImageBitmap(null);

            background_image.setBackgroundColor(Color.parseColor(color));

        }
    }



    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreate picks the layout for the new orientation and gives its views their listeners
        // and settings, so the screen is built again from there.
        recreate();
    }
}
