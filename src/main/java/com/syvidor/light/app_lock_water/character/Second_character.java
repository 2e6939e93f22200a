/*
 * Runs the confirmation step of setting a text password, using the same layout and background
 * rules as First_character. The hint is changed to a re-entry prompt, and on the keyboard's Done
 * action the text is compared with the "first_char" extra. On a non-empty match, the password and
 * the "char_lock" lock type are written to the "Setting" preferences and the screen closes. On a
 * mismatch, the field is cleared and a red warning is shown until the field is tapped again.
 * Pressing back opens a fresh first-entry screen.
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

public class Second_character extends AppCompatActivity {

    private EditText pass_edit;
    private TextView char_hint;
    /**
     * Opened once in onCreate and kept, so the Done listener can write through the same editor.
     */
    private SharedPreferences prefrence;
    private SharedPreferences.Editor editor;
    private ImageView background_image;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_lock_character);
        } else {
            setContentView(R.layout.activity_lock_character_landscape);
        }

        prefrence = getSharedPreferences("Setting", MODE_PRIVATE);

        editor = prefrence.edit();
        char_hint = (TextView) findViewById(R.id.char_hint);
        // Replaces the shared layout's hint with the confirmation prompt. The click listener below
        // restores this text and its white color after a mismatch has turned it red.
        char_hint.setText("Re-Enter To Confirm Your Password");
        char_hint.setTextSize(18);

        pass_edit = (EditText) findViewById(R.id.pass_edit);

        if (pass_edit.requestFocus())
        {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
        pass_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                char_hint.setText("Re-Enter To Confirm Your Password");
                char_hint.setTextColor(Color.WHITE);

            }
        });

        pass_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE)
                {
                    String pass = pass_edit.getText().toString();
                    String old_pass = getIntent().getStringExtra("first_char");

                    // Both conditions must hold. If the extra is absent, getStringExtra gives null
                    // and equals returns false, so nothing is saved.
                    if (!pass.equals("") && pass.equals(old_pass))
                    {
                        editor.putString("pass_char", pass);
                        editor.putString("lock_type", "char_lock");
                        // commit writes synchronously, so the password and lock type are stored
                        // before the screen closes.
                        editor.commit();

                        finish();

                        return true;
                    }

                    // On a mismatch the field is cleared and the hint turns red. The listener then
                    // returns false, so the editor still handles the Done action itself.
                    pass_edit.setText("");
                    char_hint.setText("Password Does not Match!Please try Again...");
                    char_hint.setTextColor(Color.RED);

                }

                return false;
            }
        });

        background_setting(getApplicationContext());

        ImageButton camera_btn = (ImageButton) findViewById(R.id.camera_btn);

        camera_btn.setVisibility(View.GONE);

    }

    public void background_setting(Context context)
    {
        // Uses the same lookup as First_character: a stored wallpaper.jpg, the bundled image, or a
        // solid color, all read from the Setting preferences.
        SharedPreferences prefrence=context.getSharedPreferences("Setting",MODE_PRIVATE);

        background_image = (ImageView) findViewById(R.id.background_image);

        boolean wallpaper_selected = prefrence.getBoolean("wallpaper_selected", true);

        if (wallpaper_selected)
        {
            String path = prefrence.getString("wallpaper", "");

            if (!path.equals(""))
            {
                try {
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

            background_image.setImageBitmap(null);

            background_image.setBackgroundColor(Color.parseColor(color));

        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen. First_character closed itself before opening
        // this one, so a new instance is started to return to the first entry.
        super.onBackPressed();

        Intent i=new Intent(getApplicationContext(),First_character.class);
        startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreate picks the layout for the new orientation and gives its views their listeners
        // and settings, so the screen is built again from there.
        recreate();
    }
}
