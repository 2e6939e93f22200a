/*
 * Collects a first four-digit PIN on a keypad screen and passes it to SecondPin for confirmation.
 * onCreate picks a portrait or landscape layout and sends every keypad button to onClick. It also
 * paints the background from the "Setting" preferences and applies the saved theme's button
 * images. Each press goes through onClick, which moves counter and builds the pin string, and then
 * setcounter redraws the four dot views from counter. When the fourth digit lands, setcounter
 * starts SecondPin with the digits and resets both fields; pressing delete with nothing entered
 * sends the user to the home screen instead.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FirstPin extends AppCompatActivity implements View.OnClickListener {

    private ImageButton num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, delete;
    private SharedPreferences prefrence;
    private ImageView background_image, pin1, pin2, pin3, pin4, app_icon, enter_img;
    private LinearLayout counter_imageview_layout;

    private TextView text_enter;

    /**
     * Number of presses shown as filled dots, normally 0 to 4; onClick turns the values -1 and 5
     * back into 0.
     */
    private int counter = 0;
    /**
     * Digits typed so far, in order; it is cleared once it has been handed to SecondPin.
     */
    private String pin = "";

    /**
     * Dot image for the current theme, decoded again on every setcounter call.
     */
    private Bitmap count_bmp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen once per instance; a later rotation reaches onConfigurationChanged,
        // which rebuilds the activity through recreate.
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.activity_lock_screen);
        } else {
            setContentView(R.layout.activity_lock_screen_landscape);
        }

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
        // On this screen the prompt text is shown in place of enter_img.
        enter_img.setVisibility(View.GONE);
        text_enter.setVisibility(View.VISIBLE);
        text_enter.setText("Enter Your First PIN");
        // The cast requires app_icon's parent to be a RelativeLayout; the rule places the icon
        // directly above the prompt text.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) app_icon.getLayoutParams();
        params.addRule(RelativeLayout.ABOVE, R.id.text_enter);
        app_icon.setLayoutParams(params);
        // All digit buttons and delete share this activity as their listener, and onClick tells
        // them apart by the view tag.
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
        camera_btn.setVisibility(View.GONE);

        // A missing "selected_theme" reads as -1, which falls back to theme 0; with counter still
        // 0, setcounter only loads the dot image and clears the dots.
        prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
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
     * Gives background_image one of three looks: a wallpaper file, the bundled background
     * drawable, or a solid color.
     */
    public void background_setting(Context context) {
        SharedPreferences prefrence = context.getSharedPreferences("Setting", MODE_PRIVATE);
        background_image = (ImageView) findViewById(R.id.background_image);
        boolean wallpaper = prefrence.getBoolean("wallpaper_selected", true);
        if (wallpaper) {
            String path = prefrence.getString("wallpaper", "");
            if (!path.equals("")) {
                try {
                    // The stored value is used as a directory, and the image inside it is always
                    // named wallpaper.jpg.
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
            // The image is cleared so that the solid color set behind it shows; an unset color
            // defaults to opaque white.
            String color = prefrence.getString("background_color", "#FFFFFFFF");
            background_image.setImageBitmap(null);
            background_image.setBackgroundColor(Color.parseColor(color));
        }

    }

    /**
     * Updates counter first, then pin, then the dots, so setcounter always sees the count that
     * includes the press just made.
     */
    @Override
    public void onClick(View v) {


        // Digit buttons carry the tags "0" to "9", which the switch below reads.
        if (v.getTag().equals("delete")) {
            // Delete with nothing entered leaves for the home screen; counter then drops to -1,
            // and the final branch below resets it to 0.
            if (counter == 0) {
                pin = "";
                closed();
            } else {
                // With counter above 0, pin holds at least one digit, so removing the last
                // character cannot go out of range.
                pin = pin.substring(0, pin.length() - 1);    // delete 1 character
            }
            counter--;

        } else {
            counter++;
        }

        SharedPreferences prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
        // The press animation plays on the pressed view when "pin_animation_click" is true or
        // unset.
        boolean pinanim = prefrence.getBoolean("pin_animation_click", true);
        if (pinanim) {
            Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.pin_anim);
            v.startAnimation(animation);
        }

        // Example: with pin "123" and counter 3, pressing the button tagged "7" makes counter 4
        // and pin "1237", and setcounter then fills four dots and starts SecondPin with "1237".
        if (counter != -1 && counter != 5) {
            switch (v.getTag().toString()) {
                case "0":
                    pin += "0";
                    break;
                case "1":
                    pin += "1";
                    break;
                case "2":
                    pin += "2";
                    break;
                case "3":
                    pin += "3";
                    break;
                case "4":
                    pin += "4";
                    break;
                case "5":
                    pin += "5";
                    break;
                case "6":
                    pin += "6";
                    break;
                case "7":
                    pin += "7";
                    break;
                case "8":
                    pin += "8";
                    break;
                case "9":
                    pin += "9";
                    break;
                // A delete press lands here and adds nothing, so after a delete only the dots are
                // redrawn.
                default:
                    break;
            }

            int theme = prefrence.getInt("selected_theme", -1);
            if (theme != -1) {
                setcounter(theme);
            } else {
                setcounter(0);
            }
        } else {
            // Reached after a delete on an empty entry (-1), or at 5, which occurs only when
            // setcounter did not reset after the fourth digit, as with a theme number outside 0 to
            // 4.
            counter = 0;
            setzeropin();
        }
    }


    private void closed() {
        // Opens the launcher in place of this screen; FLAG_ACTIVITY_CLEAR_TASK only takes effect
        // together with FLAG_ACTIVITY_NEW_TASK, which is why both flags are set.
        Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        startHomescreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startHomescreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startHomescreen);
    }

    /**
     * Empties all four dots without touching counter or pin; its caller in onClick resets counter
     * itself.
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
     * Themes 0 to 4 map to the fr1 to fr5 image sets, and any other number leaves the layout's own
     * images. enter_img is themed even though this screen hides it.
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
     * An inSampleSize of 2 decodes the dot image at half its width and height, a quarter of the
     * pixels.
     */
    private void setcounter(int theme) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;
        switch (theme) {
            case 0:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr1, options);
                break;
            case 1:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr2, options);
                break;
            case 2:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr3, options);
                break;
            case 3:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr4, options);
                break;
            case 4:
                count_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.count_fr5, options);
                break;
        }
        // For a theme outside 0 to 4 on the first call, count_bmp stays null, so no dots are drawn
        // and no handoff happens.
        if (count_bmp != null) {
            // A counter value of n fills the first n dots and clears the rest.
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

                    // four digits entered: hand the first PIN over for confirmation
                    Intent i = new Intent(getApplicationContext(), SecondPin.class);
                    // The digits travel to SecondPin in the extra keyed "pinone".
                    i.putExtra("pinone", pin);
                    startActivity(i);
                    // Strings are immutable, so clearing pin here does not change the value
                    // already put in the intent; the resets mean that returning to this screen
                    // starts a fresh entry.
                    pin = "";
                    counter = 0;

                    break;
            }
        }
    }
}
