/*
 * Asks the user to draw the pattern a second time and saves it only when its hash matches the one
 * passed from FirstPattern. Drawing follows the same four-cell rule, and an accepted pattern locks
 * the view and enables Confirm and Redraw. Confirm compares this hash with the "firstpattern"
 * intent extra. On a match with a non-empty hash, it stores the pattern, clears first_time and
 * sets lock_type to "pattern_lock" in the "Setting" preferences, then opens MainActivity. On a
 * mismatch it shows the pattern as wrong, vibrates and shakes the prompt.
 */
package com.syvidor.light.app_lock_water.pattern;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.light.app_lock_water.MainActivity;
import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class SecondPattern extends Activity {
    /**
     * Cell count of the pattern being drawn, reset to 0 after each finished attempt or redraw.
     */
    private int patternsize =  0;
    /**
     * Hash of the last accepted second pattern; Confirm compares it with the first.
     */
    private String patternSha1 = "";
    private ImageView background_image;
    // variables for preferences
    private SharedPreferences prefrence;
    /**
     * Created once in onCreate and used by the Confirm handler to write the lock settings.
     */
    private SharedPreferences.Editor editor;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.pattern_screen);
        }else {
            setContentView(R.layout.pattern_screen_landscape);
        }
        prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
        editor = prefrence.edit();
        // Loaded once and shared by the Confirm handler and the pattern listener for their error
        // feedback.
        final Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);

        final PatternView patternview = (PatternView)findViewById(R.id.first_pattern) ;
        final TextView pattern_text = (TextView)findViewById(R.id.pattern_text);
        pattern_text.setText("Confirm Your Pattern lock");
        final Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setEnabled(false);
        confirm.setAlpha(0.5f);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read from the intent that started this screen each time Confirm is pressed.
                String firstpattern = getIntent().getStringExtra("firstpattern");
                // Both values come from PatternUtils.patternToSha1String, so drawing the same cell
                // sequence twice gives equal strings.
                if (firstpattern.equals(patternSha1)) {
                    // save the entered pattern in sharedpreferences
                    if(!patternSha1.equals("")) {
                        editor.putString("pattern",patternSha1);
                        editor.putBoolean("first_time",false);
                        editor.putString("lock_type", "pattern_lock");
                        // commit writes the three values together and synchronously, before
                        // MainActivity is started below.
                        editor.commit();
                    }else{
                        // Even in this case the flow still goes on to MainActivity below.
                        Toast.makeText(getApplicationContext(),"Pattern is not saved",Toast.LENGTH_SHORT).show();
                    }

                    Intent i  = new Intent(getApplicationContext(),MainActivity.class);
                    // If MainActivity is already in the task, CLEAR_TOP finishes the activities
                    // above it, including these pattern screens.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }
                else {
                    // patterns don't match: show the error, vibrate and shake the text
                    patternview.setDisplayMode(PatternView.DisplayMode.Wrong);
                    // The view stays disabled and Confirm stays enabled here, so Redraw is the way
                    // to draw again.
                    pattern_text.setText("Please Try Again later!!!Pattern Does not Match");
                    vib.vibrate(400);
                    pattern_text.startAnimation(animation);
                }
            }
        });


        final Button redraw = (Button)findViewById(R.id.redraw);
        redraw.setEnabled(false);
        redraw.setAlpha(0.5f);
        redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // patternSha1 keeps its old value until a new pattern is accepted, but Confirm is
                // disabled meanwhile, so the old value is not compared.
                patternview.clearPattern();
                patternsize = 0;
                confirm.setEnabled(false);
                confirm.setAlpha(0.5f);
                patternview.setEnabled(true);
                pattern_text.setText("Confirm Your Pattern lock");

            }
        });

        patternview.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
                patternsize = pattern.size();

            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {


                // The same four-cell minimum as the first screen applies, so both patterns pass
                // the same check before they are compared.
                if (patternsize >= 4) {
                    patternSha1 = PatternUtils.patternToSha1String(pattern);

                    patternsize =0;
                    confirm.setEnabled(true);
                    confirm.setAlpha(1.0f);
                    redraw.setEnabled(true);
                    redraw.setAlpha(1.0f);
                    // Locks the accepted pattern on screen until Redraw or Confirm is pressed.
                    patternview.setEnabled(false);

                } else {
                    // The view stays enabled, so a new attempt can start at once.
                    patternview.setDisplayMode(PatternView.DisplayMode.Wrong);
                    patternsize = 0;
                    confirm.setEnabled(false);
                    confirm.setAlpha(0.5f);
                    pattern_text.setText("Select Minimum 4 Dots For Pattern");
                    vib.vibrate(400);
                    pattern_text.startAnimation(animation);

                }
            }
        });

        // Sets the same background as FirstPattern from the shared "Setting" preferences.
        background_setting(getApplicationContext());


    }

    public void background_setting(Context context) {
        SharedPreferences prefrence = context.getSharedPreferences("Setting", MODE_PRIVATE);
        background_image = (ImageView) findViewById(R.id.background_image);

        // Defaults to true when nothing is stored, which selects the wallpaper branch.
        if (prefrence.getBoolean("wallpaper_selected", true)) {

            String path = prefrence.getString("wallpaper", "");
            if (!path.equals("")) {
                try {
                    // The stored value is a directory holding wallpaper.jpg; an empty value falls
                    // back to the bundled drawable.
                    File f = new File(path, "wallpaper.jpg");
                    FileInputStream input = new FileInputStream(f);
                    Bitmap wall = BitmapFactory.decodeStream(input);
                    input.close();
                    background_image.setImageBitmap(wall);
                } catch (IOException e) {
                    // On a read error, the layout's own image stays in place.
                    e.printStackTrace();
                }
            } else {
                background_image.setImageResource(R.drawable.background);

            }

        } else {

            // The colour string must parse with Color.parseColor; the default is opaque white.
            String color = prefrence.getString("background_color", "#FFFFFFFF");
            // Removes any bitmap so the colour is visible.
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
