/*
 * Lets the user draw a new unlock pattern and passes its SHA-1 string on to SecondPattern for
 * confirmation. As dots are added, the pattern listener keeps the cell count in patternsize. When
 * drawing ends, a pattern of four or more cells is hashed into patternSha1, the view is locked,
 * and Confirm and Redraw are enabled. A shorter pattern is shown as wrong, with a vibration and a
 * shake. Redraw returns to the drawing state, and Confirm starts SecondPattern with the hash in
 * the "firstpattern" extra.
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

import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

public class FirstPattern extends Activity{


    /**
     * Cell count of the pattern being drawn. It is set on each added cell and reset to 0 after
     * every finished attempt or redraw; onPatternDetected checks it against the four-cell minimum.
     */
    private int patternsize =  0;
    /**
     * Hash of the last accepted pattern. It stays empty until a pattern of four or more cells is
     * drawn, and Confirm stays disabled until then.
     */
    private String patternSha1 = "";
    private ImageView background_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts must use the same view ids, because the lookups below don't depend on the
        // orientation.
        final Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.pattern_screen);
        }else {
            setContentView(R.layout.pattern_screen_landscape);
        }

        final PatternView patternview = (PatternView)findViewById(R.id.first_pattern) ;
        final TextView pattern_text = (TextView)findViewById(R.id.pattern_text);
        pattern_text.setText("Draw Your Pattern");

        final Button confirm = (Button) findViewById(R.id.confirm);
        // Buttons start disabled, and an alpha of 0.5 marks that state on screen; 1.0 marks them
        // as usable.
        confirm.setEnabled(false);
        confirm.setAlpha(0.5f);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(),SecondPattern.class);
                // patternSha1 is read when the button is clicked, so the hash of the most recently
                // accepted pattern is the one sent.
                i.putExtra("firstpattern", patternSha1);
                startActivity(i);

            }
        });

        final Button redraw = (Button)findViewById(R.id.redraw);
        redraw.setEnabled(false);
        redraw.setAlpha(0.5f);
        redraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlocks the view after an accepted pattern so a new one can be drawn; Redraw
                // itself stays enabled.
                patternview.clearPattern();
                patternsize =0;
                confirm.setEnabled(false);
                confirm.setAlpha(0.5f);
                patternview.setEnabled(true);
                pattern_text.setText("Draw Your Pattern");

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
                Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shake);
                // Example: a three-dot drag leaves patternsize at 3 and takes the else branch,
                // while four dots get hashed.
                if (patternsize >= 4) {
                    patternSha1 = PatternUtils.patternToSha1String(pattern);

                    patternsize =0;
                    confirm.setEnabled(true);
                    confirm.setAlpha(1.0f);
                    redraw.setEnabled(true);
                    redraw.setAlpha(1.0f);
                    // Disabling the view keeps the accepted pattern on screen and blocks further
                    // drawing until Redraw is pressed.
                    patternview.setEnabled(false);

                } else {
                    // The view stays enabled here, so the user can simply draw again without
                    // pressing Redraw.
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

        background_setting(getApplicationContext());


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreate picks the layout for the new orientation and gives its views their listeners
        // and settings, so the screen is built again from there.
        recreate();
    }

    public void background_setting(Context context) {
        SharedPreferences prefrence = context.getSharedPreferences("Setting", MODE_PRIVATE);
        background_image = (ImageView) findViewById(R.id.background_image);

        // With no stored choice the default is true, so the wallpaper branch runs.
        if (prefrence.getBoolean("wallpaper_selected", true)) {

            String path = prefrence.getString("wallpaper", "");
            if (!path.equals("")) {
                try {
                    // The preference holds a directory; the file name inside it is always
                    // wallpaper.jpg.
                    File f = new File(path, "wallpaper.jpg");
                    FileInputStream input = new FileInputStream(f);
                    Bitmap wall = BitmapFactory.decodeStream(input);
                    input.close();
                    background_image.setImageBitmap(wall);
                } catch (IOException e) {
                    // If reading fails, the image view keeps whatever the layout gave it.
                    e.printStackTrace();
                }
            } else {
                background_image.setImageResource(R.drawable.background);

            }

        } else {

            // The stored string must be in a form Color.parseColor accepts, such as "#AARRGGBB";
            // the default is opaque white.
            String color = prefrence.getString("background_color", "#FFFFFFFF");
            // Clears any bitmap so it does not cover the background colour.
            background_image.setImageBitmap(null);
            background_image.setBackgroundColor(Color.parseColor(color));

        }

    }

}
