/*
 * Confirms a PIN by having the user type it a second time on a themed keypad, then comparing it
 * with the first entry, which arrives in the starting Intent under "pinone". onCreate builds the
 * screen, background and theme from the "Setting" preferences. Every key press goes through
 * onClick, which keeps the digit count and the typed string in step and calls setcounter to redraw
 * the four dots. On the fourth digit, setcounter either saves the PIN and opens MainActivity or
 * shows a mismatch message, and it resets both the count and the string either way. get_all_app
 * and add_app keep a list of package names in a separate "app_data" store under the keys app0,
 * app1 and so on.
 */
package com.syvidor.light.app_lock_water.pin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.MainActivity;
import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The activity is the single click listener for all the keypad buttons and tells them apart by
 * view tag.
 */
public class SecondPin extends AppCompatActivity implements View.OnClickListener{
    private ImageButton num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, delete;
    private ImageView pin1, pin2, pin3, pin4, app_icon, enter_img, background_image;
    private LinearLayout counter_imageview_layout;
    private TextView text_enter;
    /**
     * Created once in onCreate and reused by setcounter to store the confirmed PIN.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences prefrence;
    /**
     * Filled-dot bitmap for the current theme; setcounter reloads it on each call and leaves it
     * unchanged when the theme is outside 0 to 4.
     */
    private Bitmap count_bmp;
    /**
     * Number of digits entered, drawn as 0 to 4 dots; if onClick leaves it at -1 or 5, onClick
     * resets it to 0.
     */
    private int counter = 0;
    /**
     * Digits typed so far, kept the same length as counter.
     */
    private String pin = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is chosen from the orientation at creation time.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_lock_screen);
        } else {
            setContentView(R.layout.activity_lock_screen_landscape);
        }
        prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
        editor = prefrence.edit();
        num0 = findViewById(R.id.num0);
        num1 = findViewById(R.id.num1);
        num2 = findViewById(R.id.num2);
        num3 = findViewById(R.id.num3);
        num4 = findViewById(R.id.num4);
        num5 = findViewById(R.id.num5);
        num6 = findViewById(R.id.num6);
        num7 = findViewById(R.id.num7);
        num8 = findViewById(R.id.num8);
        num9 = findViewById(R.id.num9);
        delete = findViewById(R.id.delete);
        counter_imageview_layout = findViewById(R.id.counter_imageview_layout);
        pin1 = findViewById(R.id.pin1);
        pin2 = findViewById(R.id.pin2);
        pin3 = findViewById(R.id.pin3);
        pin4 = findViewById(R.id.pin4);
        app_icon = findViewById(R.id.app_icon);
        enter_img = findViewById(R.id.enter_img);
        text_enter = findViewById(R.id.text_enter);
        // On this screen the enter image is hidden and the prompt text is shown instead.
        enter_img.setVisibility(View.GONE);
        text_enter.setVisibility(View.VISIBLE);
        text_enter.setText("Re-Enter Your PIN");
        // The cast needs app_icon's parent to be a RelativeLayout; the ABOVE rule places the icon
        // over the prompt text.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) app_icon.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.text_enter);
        app_icon.setLayoutParams(params);
        num0.setOnClickListener(this);
        num1.setOnClickListener(this);
        num2.setOnClickListener(this);
        num3.setOnClickListener(this);
        num4.setOnClickListener(this);
        num5.setOnClickListener(this);
        num6.setOnClickListener(this);
        num7.setOnClickListener(this);
        num7.setOnClickListener(this);
        num8.setOnClickListener(this);
        num9.setOnClickListener(this);
        delete.setOnClickListener(this);
        background_setting(getApplicationContext());
        ImageButton camera_btn = findViewById(R.id.camera_btn);
        // The camera button in the shared lock-screen layout is hidden on this screen.
        camera_btn.setVisibility(View.GONE);
        // A value of -1 means no theme has been chosen, so theme 0 is used; setcounter runs with
        // counter at 0 here and clears all four dots.
        int theme = prefrence.getInt("selected_theme", -1);
        if (theme != -1) {
            apply_theme(theme);
            setcounter(theme);
        } else {
            apply_theme(0);
            setcounter(0);
        }
    }

    /**
     * Shows either a wallpaper image or a plain colour behind the keypad, depending on the
     * "wallpaper_selected" flag, which defaults to true.
     */
    public void background_setting(Context context) {
        SharedPreferences prefrence = context.getSharedPreferences("Setting", MODE_PRIVATE);
        background_image = findViewById(R.id.background_image);
        boolean wallpaper = prefrence.getBoolean("wallpaper_selected", true);
        if (wallpaper) {
            String path = prefrence.getString("wallpaper", "");
            // An empty stored directory falls back to the bundled background drawable.
            if (!path.equals("")) {
                try {
                    // The image is always the file wallpaper.jpg inside the stored directory.
                    File f = new File(path, "wallpaper.jpg");
                    FileInputStream input = new FileInputStream(f);
                    Bitmap wall = BitmapFactory.decodeStream(input);
                    input.close();
                    background_image.setImageBitmap(wall);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                background_image.setImageResource(R.drawable.background);
            }
        } else {
            // The default is opaque white; Color.parseColor throws IllegalArgumentException for
            // text it cannot parse.
            String color = prefrence.getString("background_color", "#FFFFFFFF");
            // The bitmap is cleared first so the background colour is not covered by an image.
            background_image.setImageBitmap(null);
            background_image.setBackgroundColor(Color.parseColor(color));
        }
    }


    @Override
    public void onClick(View v) {
        // For delete at counter 2 with pin "12", pin becomes "1" and counter becomes 1. For delete
        // at counter 0, the user is sent to the home screen and counter drops to -1.
        if (v.getTag().equals("delete")) {
            if (counter == 0) {
                pin = "";
                closed();
            } else {
                pin = pin.substring(0, pin.length() - 1);//remove last digit.
            }
            // Any tag other than "delete" takes the counter++ branch, so each digit press raises
            // the count before its digit is appended below.
            counter--;
        } else
            counter++;

        // Pressed-key animation is on unless "pin_animation_click" is stored as false.
        SharedPreferences prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
        boolean pinanim = prefrence.getBoolean("pin_animation_click", true);
        if (pinanim) {
            Animation animation = AnimationUtils.loadAnimation(v.getContext(),
                    R.anim.pin_anim);
            v.startAnimation(animation);
        }
        // A counter of -1, from delete on an empty entry, or 5 skips the append and resets the
        // entry. For the fourth digit, counter goes from 3 to 4, the digit is appended, and
        // setcounter checks the PIN.
        if (counter != -1 && counter != 5) {
            // a button tag other than a digit (e.g. delete) appends nothing
            switch (v.getTag().toString()) {
                case "0":
                    pin = pin + "0";
                    break;
                case "1":
                    pin = pin + "1";
                    break;
                case "2":
                    pin = pin + "2";
                    break;
                case "3":
                    pin = pin + "3";
                    break;
                case "4":
                    pin = pin + "4";
                    break;
                case "5":
                    pin = pin + "5";
                    break;
                case "6":
                    pin = pin + "6";
                    break;
                case "7":
                    pin = pin + "7";
                    break;
                case "8":
                    pin = pin + "8";
                    break;
                case "9":
                    pin = pin + "9";
                    break;
            }
            // The theme is read again on each press so the dot bitmap matches the stored choice.
            int theme = prefrence.getInt("selected_theme", -1);
            if (theme != -1) {
                setcounter(theme);
            } else {
                setcounter(0);
            }
        } else {
            // Resets the count and clears the dots; pin is not touched here.
            counter = 0;
            setzeropin();
        }
    }

    /**
     * Leaves the app by launching the device home screen.
     */
    private void closed() {
        Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        // FLAG_ACTIVITY_CLEAR_TASK only takes effect together with FLAG_ACTIVITY_NEW_TASK, which
        // is why both are set.
        startHomescreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startHomescreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startHomescreen);
    }

    /**
     * Clears all four dot images. It is used on reset and, after a mismatch, from a delayed
     * Runnable.
     */
    public void setzeropin() {
        pin1.setImageBitmap(null);
        pin2.setImageBitmap(null);
        pin3.setImageBitmap(null);
        pin4.setImageBitmap(null);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // onCreate picks the layout for the new orientation and gives its views their listeners
        // and settings, so the screen is built again from there.
        recreate();
    }

    /**
     * Reads app0, app1 and onward from "app_data" and stops at the first index whose key is
     * absent, where getString returns the "" literal passed as its default.
     */
    public ArrayList<String> get_all_app(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        prefs.edit();
        ArrayList<String> prefes_app = new ArrayList<String>();
        int i = 0;
        for (i = 0; ; i++) {
            // Each present key is looked up twice, once for the stop test and once to read the
            // value.
            if (prefs.getString("app" + i, "") == "") {
                break;
            }
            String app = prefs.getString("app" + i, "");
            prefes_app.add(app);
        }
        return prefes_app;
    }

    /**
     * Appends a package name to the "app_data" list unless an equal entry is already stored.
     */
    public void add_app(Context context, String package_name) {
        SharedPreferences prefs = context.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        ArrayList<String> stored_app = get_all_app(context);
        boolean exists = false;
        // The whole list is scanned even after a match; exists only turns true and is never reset.
        for (int i = 0; i < stored_app.size(); i++)
            if (stored_app.get(i).equals(package_name)) exists = true;
        if (!exists) {
            // New entries go at the next free index, so the keys stay contiguous for get_all_app;
            // with app0 and app1 stored, the new name is written as app2.
            edit.putString("app" + stored_app.size(), package_name);
            // apply writes to disk in the background, while the in-memory preferences update at
            // once.
            edit.apply();
        }
    }

    /**
     * Sets the ten digit images, the enter image and the delete image for themes 0 to 4; any other
     * value leaves the images from the layout.
     */
    private void apply_theme(int theme) {
        switch (theme) {
            case 0:
                num0.setImageResource(R.drawable.fr1_btn_0);
                num1.setImageResource(R.drawable.fr1_btn_1);
                num2.setImageResource(R.drawable.fr1_btn_2);
                num3.setImageResource(R.drawable.fr1_btn_3);
                num4.setImageResource(R.drawable.fr1_btn_4);
                num5.setImageResource(R.drawable.fr1_btn_5);
                num6.setImageResource(R.drawable.fr1_btn_6);
                num7.setImageResource(R.drawable.fr1_btn_7);
                num8.setImageResource(R.drawable.fr1_btn_8);
                num9.setImageResource(R.drawable.fr1_btn_9);
                enter_img.setImageResource(R.drawable.en_fr1);
                delete.setImageResource(R.drawable.fr1_btn_x);
                break;
            case 1:
                num0.setImageResource(R.drawable.fr2_btn_0);
                num1.setImageResource(R.drawable.fr2_btn_1);
                num2.setImageResource(R.drawable.fr2_btn_2);
                num3.setImageResource(R.drawable.fr2_btn_3);
                num4.setImageResource(R.drawable.fr2_btn_4);
                num5.setImageResource(R.drawable.fr2_btn_5);
                num6.setImageResource(R.drawable.fr2_btn_6);
                num7.setImageResource(R.drawable.fr2_btn_7);
                num8.setImageResource(R.drawable.fr2_btn_8);
                num9.setImageResource(R.drawable.fr2_btn_9);
                enter_img.setImageResource(R.drawable.en_fr2);
                delete.setImageResource(R.drawable.fr2_btn_x);
                break;
            case 2:
                num0.setImageResource(R.drawable.fr3_btn_0);
                num1.setImageResource(R.drawable.fr3_btn_1);
                num2.setImageResource(R.drawable.fr3_btn_2);
                num3.setImageResource(R.drawable.fr3_btn_3);
                num4.setImageResource(R.drawable.fr3_btn_4);
                num5.setImageResource(R.drawable.fr3_btn_5);
                num6.setImageResource(R.drawable.fr3_btn_6);
                num7.setImageResource(R.drawable.fr3_btn_7);
                num8.setImageResource(R.drawable.fr3_btn_8);
                num9.setImageResource(R.drawable.fr3_btn_9);
                enter_img.setImageResource(R.drawable.en_fr3);
                delete.setImageResource(R.drawable.fr3_btn_x);
                break;
            case 3:
                num0.setImageResource(R.drawable.fr4_btn_0);
                num1.setImageResource(R.drawable.fr4_btn_1);
                num2.setImageResource(R.drawable.fr4_btn_2);
                num3.setImageResource(R.drawable.fr4_btn_3);
                num4.setImageResource(R.drawable.fr4_btn_4);
                num5.setImageResource(R.drawable.fr4_btn_5);
                num6.setImageResource(R.drawable.fr4_btn_6);
                num7.setImageResource(R.drawable.fr4_btn_7);
                num8.setImageResource(R.drawable.fr4_btn_8);
                num9.setImageResource(R.drawable.fr4_btn_9);
                enter_img.setImageResource(R.drawable.en_fr4);
                delete.setImageResource(R.drawable.fr4_btn_x);
                break;
            case 4:
                num0.setImageResource(R.drawable.fr5_btn_0);
                num1.setImageResource(R.drawable.fr5_btn_1);
                num2.setImageResource(R.drawable.fr5_btn_2);
                num3.setImageResource(R.drawable.fr5_btn_3);
                num4.setImageResource(R.drawable.fr5_btn_4);
                num5.setImageResource(R.drawable.fr5_btn_5);
                num6.setImageResource(R.drawable.fr5_btn_6);
                num7.setImageResource(R.drawable.fr5_btn_7);
                num8.setImageResource(R.drawable.fr5_btn_8);
                num9.setImageResource(R.drawable.fr5_btn_9);
                enter_img.setImageResource(R.drawable.en_fr5);
                delete.setImageResource(R.drawable.fr5_btn_x);
                break;
        }
    }

    /**
     * Loads the dot bitmap for the theme, then fills the first counter dots and empties the rest.
     * When counter reaches 4, it also checks the PIN.
     */
    private void setcounter(int theme) {
        switch (theme) {
            case 0:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr1);
                break;
            case 1:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr2);
                break;
            case 2:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr3);
                break;
            case 3:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr4);
                break;
            case 4:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr5);
                break;
        }
        // Nothing is drawn or checked while no dot bitmap has been loaded, which can happen only
        // when the theme is outside 0 to 4 on the first call.
        if (count_bmp != null) {
            switch (counter) {
                case 0:
                    pin1.setImageBitmap(null);
                    pin2.setImageBitmap(null);
                    pin3.setImageBitmap(null);
                    pin4.setImageBitmap(null);
                    break;
                case 1:
                    pin1.setImageBitmap(count_bmp);
                    pin2.setImageBitmap(null);
                    pin3.setImageBitmap(null);
                    pin4.setImageBitmap(null);
                    break;
                case 2:
                    pin1.setImageBitmap(count_bmp);
                    pin2.setImageBitmap(count_bmp);
                    pin3.setImageBitmap(null);
                    pin4.setImageBitmap(null);
                    break;
                case 3:
                    pin1.setImageBitmap(count_bmp);
                    pin2.setImageBitmap(count_bmp);
                    pin3.setImageBitmap(count_bmp);
                    pin4.setImageBitmap(null);
                    break;
                case 4:
                    pin1.setImageBitmap(count_bmp);
                    pin2.setImageBitmap(count_bmp);
                    pin3.setImageBitmap(count_bmp);
                    pin4.setImageBitmap(count_bmp);
                    // The first PIN comes from the Intent extra "pinone" and is compared with the
                    // four digits just typed.
                    String oldpin = getIntent().getStringExtra("pinone");
                    if(oldpin.equals(pin)){
                        // commit writes synchronously, so "pin" and "first_time" are saved before
                        // MainActivity starts.
                        editor.putString("pin", pin);
                        editor.putBoolean("first_time", false);
                        editor.commit();
                        Intent i = new Intent(getApplicationContext(), MainActivity.class);
                        startActivity(i);
                    } else{
                        // The dots are cleared 200 ms later, so the fourth dot is briefly visible
                        // while the mismatch text shows at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setzeropin();
                            }
                        }, 200);
                        text_enter.setText("PIN Does Not Match!!!");
                    }
                    // The entry is reset after both a match and a mismatch, so the next press
                    // starts a fresh four-digit attempt.
                    pin = "";
                    counter = 0;
                    break;
            }
        }
    }


}
