/*
 * Shows a lock screen for another app's package and finishes itself only after a correct PIN,
 * pattern or typed password, whichever the "lock_type" preference names, using a portrait or
 * landscape layout to match the current orientation. The back key, and the delete key on an empty
 * PIN, send the user to the home screen instead. Each lock type has its own setup method, and each
 * one draws the background, then opens a camera preview panel when "camera_enable" is set. The
 * keypad shares counter and pin between onClick and setcounter, while the camera listeners,
 * surface callbacks and lifecycle methods share mCamera, params, front, selcted_theme and
 * flashlight. Photos are taken by tapping the draggable shutter button or pressing either volume
 * key, and are written as JPEGs under DCIM/Camera on a background thread.
 */
package com.syvidor.light.app_lock_water;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.camera.AspectFrameLayout;
import com.syvidor.light.app_lock_water.camera.CameraAdpter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.patternlock.PatternUtils;
import me.zhanghai.android.patternlock.PatternView;

/**
 * The activity is its own click listener for all ten digit buttons and the delete button, which
 * all route to onClick. It is also the callback for the preview surface registered in
 * camera_initializate.
 */
public class LockScreen extends Activity implements View.OnClickListener, SurfaceHolder.Callback {
    private ImageView app_icon;
    /**
     * Holds the application context, not the activity. It is used for icons, resources, animations
     * and for starting the home screen from closed and onBackPressed.
     */
    Context context;
    /**
     * Holds the number of digits typed so far. In normal use it stays in 0..4, because setcounter
     * resets it to 0 as soon as it reaches 4 and the entry is checked.
     */
    private int counter = 0;
    /**
     * Holds the "Setting" preferences. Every check in this class reads its stored secret and
     * options from here, for example "pin", "pattern", "pass_char", "lock_type" and
     * "camera_enable".
     */
    private SharedPreferences prefrence;
    private SharedPreferences.Editor editor;
    private ImageView pin1, pin2, pin3, pin4;
    private ImageButton num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, delete;
    private ImageView background_image;
    /**
     * Holds the digits entered since the last reset, in order. The "1", "2", "3", "4" keys give
     * "1234", which setcounter compares with the stored "pin" string.
     */
    private String pin = "";
    private LinearLayout counter_imageview_layout;
    private EditText pass_edit;
    private TextView char_hint;
    /**
     * Holds the number of pattern cells selected in the gesture now in progress. It is set by
     * onPatternCellAdded and cleared after every detected pattern.
     */
    private int patternsize = 0;
    /**
     * Holds the filled-dot image for the current keypad theme. setcounter decodes it again on each
     * call and shows it in pin1..pin4 for every typed digit.
     */
    private Bitmap count_bmp;
    private RelativeLayout camera_layout;
    private LinearLayout camera_top;
    private ImageButton camera_btn;
    private Camera mCamera;
    private SurfaceView mPreview;
    /**
     * Holds the parameters last read from mCamera. The camera listeners edit this object and write
     * it back, so it must come from the camera that is open now.
     */
    private Camera.Parameters params;
    /**
     * Records whether mCamera is the front camera. Reopens, the effect grid and the rotation
     * applied to saved photos all read it.
     */
    private boolean front = false;
    private GestureDetector gestureDetector;
    /**
     * Holds the offset between the shutter button's position and the finger's raw screen position,
     * recorded on ACTION_DOWN, so that the button follows the finger while it is dragged.
     */
    private float xcordinate, ycordinate;
    /**
     * Holds the index into the current camera's supported colour-effect list. It is stored by
     * select_theme and reapplied after every reopen and in surfaceChanged.
     */
    private int selcted_theme = 0;
    /**
     * Records whether the user opened the camera panel. Because it lives on the activity, a layout
     * rebuild after rotation shows the panel again without another tap.
     */
    private boolean camera_opened = false;
    private AspectFrameLayout continuousCapture_afl;
    /**
     * When true the camera uses FLASH_MODE_AUTO, and when false it uses FLASH_MODE_OFF. Every
     * parameter write in the camera code reads this field.
     */
    private boolean flashlight = true;
    private ImageButton camera_click, camera_change, camera_flash, camera_theme, camera_close;
    private TextView text_enter;
    private ImageView enter_img, clicked_anim;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is stored first, because the setup methods called below use it
        // for icons and animations.
        context = getApplicationContext();
        prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
        editor = prefrence.edit();
        editor.commit();
        // Picks and fills the layout before onCreate returns. Every view field is bound inside the
        // setup method that this call reaches.
        screenorientationsetting();

    }

    /**
     * Chooses one of six layouts from the orientation and the lock type. The default "pin_lock"
     * applies when no lock type is stored. An unrecognised lock_type sets no content view and runs
     * no setup.
     */
    private void screenorientationsetting() {
        Configuration configuration = getResources().getConfiguration();
        String lock_type = prefrence.getString("lock_type", "pin_lock");

        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (lock_type.equals("pin_lock")) {
                setContentView(R.layout.activity_lock_screen);
                pinlocksetting();

            } else if (lock_type.equals("pattern_lock")) {
                setContentView(R.layout.pattern_lock_screen);
                patternlocksetting();
            } else if (lock_type.equals("char_lock")) {
                setContentView(R.layout.activity_lock_character);

                charlocklocksetting();

            }

        } else {
            if (lock_type.equals("pin_lock")) {
                setContentView(R.layout.activity_lock_screen_landscape);
                pinlocksetting();

            } else if (lock_type.equals("pattern_lock")) {
                setContentView(R.layout.pattern_lock_screen_landscape);
                patternlocksetting();
            } else if (lock_type.equals("char_lock")) {
                setContentView(R.layout.activity_lock_character_landscape);

                charlocklocksetting();

            }

        }
    }

    private void charlocklocksetting() {
        // Keeps the soft keyboard showing, since the typed password is the only input on this
        // screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
        editor = prefrence.edit();
        char_hint = findViewById(R.id.char_hint);
        ImageView app_icon = findViewById(R.id.app_icon);
        // Shows the user's stored hint, or "Enter Character" when none has been saved.
        final String hint_text = prefrence.getString("pass_char_hint", "Enter Character");
        char_hint.setText(hint_text);
        char_hint.setTextSize(18);
        pass_edit = findViewById(R.id.pass_edit);
        // The keyboard mode is set again only when the field actually takes focus.
        if (pass_edit.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        }
        // Tapping the field after a mismatch puts the hint text back in white, undoing the red
        // error text set below.
        pass_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                char_hint.setText(hint_text);
                char_hint.setTextColor(Color.WHITE);

            }
        });

        // Shows the icon of the package being locked, taken from the "packagename" extra. If no
        // such package is installed, this app's own launcher icon is shown instead.
        try {
            String packagename = getIntent().getStringExtra("packagename");
            Drawable icon = context.getPackageManager().getApplicationIcon(packagename);
            app_icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            Drawable icon = context.getResources().getDrawable(R.mipmap.app_icon);
            app_icon.setImageDrawable(icon);
        }

        // The password is checked only when the keyboard's Done action fires. Other actions fall
        // through to return false.
        pass_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String pass = pass_edit.getText().toString();
                    if (!pass.equals("")) {
                        String getpass = prefrence.getString("pass_char", "");
                        // An empty stored password never matches, so this lock cannot be passed
                        // until a "pass_char" has been saved.
                        if (!getpass.equals("") && getpass.equals(pass)) {
                            String packagename = getIntent().getStringExtra("packagename");
                            // When the locked package is this app, only this screen finishes.
                            // Otherwise finishAffinity also finishes the activities below it in
                            // the task that share its affinity.
                            if (packagename.equals(getApplicationContext().getPackageName())) {
                                finish();
                            } else {
                                finishAffinity();
                            }
                            // These are the same three static fields that every successful unlock
                            // in this class sets.
                            CheckRunningActivity.exit = true;
                            CheckRunningActivity.added = 0;
                            CheckRunningActivity.continuee = false;
                            return true;
                        } else {
                            pass_edit.setText("");
                            char_hint.setText("Password Does not Match!Please try Again...");
                            char_hint.setTextColor(Color.RED);
                            return true;
                        }
                    } else {
                        pass_edit.setText("");
                        char_hint.setText("Password Does not Match!Please try Again...");
                        char_hint.setTextColor(Color.RED);
                    }
                }

                return false;
            }
        });
        // With "char_auto_check" on, the password is also tested on every edit, so Done is not
        // needed.
        boolean auto = prefrence.getBoolean("char_auto_check", false);
        if (auto) {
            pass_edit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {
                    // Compares the whole current text with the stored password. With "abc" stored,
                    // typing a, b, c unlocks on the third letter, while a longer text never
                    // matches.
                    String getpass = prefrence.getString("pass_char", "");
                    if (!getpass.equals("")) {
                        if (getpass.equals(s.toString())) {
                            String packagename = getIntent().getStringExtra("packagename");
                            if (packagename.equals(getApplicationContext().getPackageName())) {
                                finish();
                            } else {
                                finishAffinity();
                            }
                            CheckRunningActivity.exit = true;
                            CheckRunningActivity.added = 0;
                            CheckRunningActivity.continuee = false;


                        }
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

        }
        // The background and the camera are set up after the lock views, for all three lock types
        // in the same order.
        background_setting();


        camera_btn = findViewById(R.id.camera_btn);

        // The camera is off unless the preference was turned on, and the shutter button is then
        // hidden.
        boolean camera_enable = prefrence.getBoolean("camera_enable", false);

        if (camera_enable) {
            camera_initializate();
        } else {
            camera_btn.setVisibility(View.GONE);
        }


    }

    private void patternlocksetting() {
        // Both views are final locals because the pattern listener below uses them after this
        // method returns.
        final PatternView patternview = findViewById(R.id.pattern_view);
        final TextView pattern_text = findViewById(R.id.pattern_text);
        ImageView app_icon = findViewById(R.id.app_icon);
        try {
            String packagename = getIntent().getStringExtra("packagename");
            Drawable icon = context.getPackageManager().getApplicationIcon(packagename);
            app_icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            Drawable icon = context.getResources().getDrawable(R.mipmap.app_icon);
            app_icon.setImageDrawable(icon);
        }
        // With "pattern_show" true, the view is put in stealth mode.
        boolean show = prefrence.getBoolean("pattern_show", false);
        if (show) {
            patternview.setInStealthMode(true);
        }
        patternview.setOnPatternListener(new PatternView.OnPatternListener() {
            @Override
            public void onPatternStart() {

            }

            @Override
            public void onPatternCleared() {

            }

            @Override
            public void onPatternCellAdded(List<PatternView.Cell> pattern) {
                // Keeps a running count of the cells selected, which onPatternDetected checks
                // against the minimum length.
                patternsize = pattern.size();
            }

            @Override
            public void onPatternDetected(List<PatternView.Cell> pattern) {

                // The vibration and the shake animation are prepared here for either failure
                // branch.
                Vibrator vib = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                // A pattern needs at least 4 cells to be checked at all. Shorter ones fail at once
                // without being compared.
                if (patternsize >= 4) {
                    // The stored "pattern" value is compared with the SHA-1 string of the drawn
                    // cells, so the drawn pattern must produce exactly the same hash.
                    String patternSha1 = PatternUtils.patternToSha1String(pattern);
                    // The count is cleared before the comparison, so the next gesture starts again
                    // from zero.
                    patternsize = 0;
                    String register_pattern = prefrence.getString("pattern", "");
                    if (register_pattern.equals(patternSha1)) {
                        String packagename = getIntent().getStringExtra("packagename");
                        if (packagename.equals(getApplicationContext().getPackageName())) {
                            finish();
                        } else {
                            finishAffinity();
                        }
                        CheckRunningActivity.exit = true;
                        CheckRunningActivity.added = 0;
                        CheckRunningActivity.continuee = false;
                    } else {
                        // A wrong pattern is shown in the Wrong display mode, then the device
                        // vibrates for 400 ms and the message shakes.
                        patternview.setDisplayMode(PatternView.DisplayMode.Wrong);
                        pattern_text.setText("Pattern does not Match!!!Try Again");
                        vib.vibrate(400);
                        pattern_text.startAnimation(animation);
                    }

                } else {
                    // A pattern that is too short gets the same feedback as a wrong one, and the
                    // count is cleared here as well.
                    patternview.setDisplayMode(PatternView.DisplayMode.Wrong);
                    patternsize = 0;
                    pattern_text.setText("Pattern does not Match!!!Try Again");
                    vib.vibrate(400);
                    pattern_text.startAnimation(animation);

                }

            }
        });
        background_setting();

        camera_btn = findViewById(R.id.camera_btn);

        boolean camera_enable = prefrence.getBoolean("camera_enable", false);

        if (camera_enable) {
            camera_initializate();
        } else {
            camera_btn.setVisibility(View.GONE);
        }


    }

    /**
     * Binds the keypad, the four progress dots and the enter image from the current layout. It
     * must run after setContentView, because onConfigurationChanged calls it again with a new
     * layout.
     */
    private void pinlocksetting() {
        app_icon = findViewById(R.id.app_icon);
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
        enter_img = findViewById(R.id.enter_img);
        text_enter = findViewById(R.id.text_enter);
        // The enter text is hidden, because a PIN is checked automatically once the fourth digit
        // arrives.
        text_enter.setVisibility(View.GONE);


        // Every digit button and the delete button use this activity as their listener. onClick
        // tells them apart by their view tags.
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
        // Shows the locked package's icon, falling back to this app's own icon when the package is
        // not found.
        try {
            String packagename = getIntent().getStringExtra("packagename");
            Drawable icon = context.getPackageManager().getApplicationIcon(packagename);
            app_icon.setImageDrawable(icon);
        } catch (PackageManager.NameNotFoundException e) {
            Drawable icon = context.getResources().getDrawable(R.mipmap.app_icon);
            app_icon.setImageDrawable(icon);
        }
        background_setting();

        camera_btn = findViewById(R.id.camera_btn);

        boolean camera_enable = prefrence.getBoolean("camera_enable", false);

        if (camera_enable) {
            camera_initializate();
        } else {
            camera_btn.setVisibility(View.GONE);
        }

        // A stored theme of -1, which is also the default, means none was chosen, so theme 0 is
        // used. The theme picks both the button images and the dot bitmap.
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
     * Shows either the wallpaper file or a solid colour, chosen by "wallpaper_selected", which
     * defaults to true. It then tints the status bar on Lollipop and later.
     */
    public void background_setting() {
        background_image = (ImageView) findViewById(R.id.background_image);

        boolean wallpaper = prefrence.getBoolean("wallpaper_selected", true);

        if (wallpaper) {
            // The stored value is a directory, and the image is always read from "wallpaper.jpg"
            // inside it.
            String path = prefrence.getString("wallpaper", "");

            if (!path.equals("")) {
                try {
                    File f = new File(path, "wallpaper.jpg");
                    FileInputStream input = new FileInputStream(f);
                    // If the file exists but cannot be decoded, decodeStream returns null and the
                    // view is left with no image.
                    Bitmap wall = BitmapFactory.decodeStream(input);
                    input.close();

                    background_image.setImageBitmap(wall);

                } catch (final Exception e) {

                    // Any failure while reading the file, such as a missing file, falls back to
                    // the bundled background.
                    background_image.setImageResource(R.drawable.background);
                    e.printStackTrace();
                }

            } else {
                background_image.setImageResource(R.drawable.background);

            }

        } else {
            // Defaults to opaque white. setImageBitmap(null) clears any earlier wallpaper so that
            // the background colour shows through.
            String color = prefrence.getString("background_color", "#FFFFFFFF");
            background_image.setImageBitmap(null);
            background_image.setBackgroundColor(Color.parseColor(color));
        }

        //Adding colour to status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar colour comes from the image now on background_image.
            Window window = getWindow();
            // This flag must be set for setStatusBarColor to have any effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            try {

                // Scaling down to 200×300 keeps the average to at most 60,000 pixels, whatever the
                // wallpaper's size. A drawable that is not a BitmapDrawable, or no drawable at all
                // as in the colour case, throws here.
                Bitmap bmp = Bitmap.createScaledBitmap(((BitmapDrawable) background_image.getDrawable()).getBitmap(), 200, 300, false);
                window.setStatusBarColor(getDominantColor(bmp));
            } catch (Exception e) {
                // Any failure, including the colour-only background or an image with no opaque
                // pixels, leaves a black status bar.
                window.setStatusBarColor(Color.BLACK);
            }
        }

    }

    /**
     * Binds the camera panel views, opens and configures a camera with retries, and wires the
     * switch, flash, effect, close, panel-toggle and draggable shutter controls. It must run after
     * the layout is set, and onRestart calls it again.
     */
    public void camera_initializate() {
        camera_layout = (RelativeLayout) findViewById(R.id.camera_layout);

        clicked_anim = (ImageView) findViewById(R.id.clicked_anim);
        camera_top = (LinearLayout) findViewById(R.id.camera_top);

        continuousCapture_afl = (AspectFrameLayout) findViewById(R.id.continuousCapture_afl);

        camera_click = (ImageButton) findViewById(R.id.camera_click);

        mPreview = findViewById(R.id.camera_view);
        // Registers this activity as the surface callback, so that surfaceCreated and
        // surfaceChanged attach and configure the preview.
        mPreview.getHolder().addCallback(LockScreen.this);
        mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the preview frame is held to a 7:10 width-to-height ratio.
            continuousCapture_afl.setAspectRatio(0.7);


        }

        // After a rotation or restart, the panel comes back open if the user had opened it before.
        if (camera_opened) {
            camera_layout.setVisibility(View.VISIBLE);
            camera_click.setVisibility(View.VISIBLE);
            camera_btn.setVisibility(View.GONE);
        }

        // The panel is only shown here, because the camera was already opened below whether or not
        // the panel is visible.
        camera_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera_opened = true;

                camera_layout.setVisibility(View.VISIBLE);
                camera_click.setVisibility(View.VISIBLE);
                camera_btn.setVisibility(View.GONE);
            }
        });

        // Open the front camera first; on failure reopen the selected one, up to maxTries attempts
        int count = 0;
        int maxTries = 3;
        // The first pass opens the front camera and sets front. Each later pass releases the
        // current camera, if one was opened, and reopens the one named by front (the back camera
        // when the front one did not open). After at most three attempts in total, the loop gives
        // up and hides the camera panel. The preview is only rotated to 90° in portrait, and
        // landscape uses the camera's default orientation.
        while (true) {
            try {
                if (count != 0) {
                    // A camera left open by an earlier attempt or an earlier setup is released
                    // first, because the camera cannot be reopened while this activity still holds
                    // it.
                    if (mCamera != null) {
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = null;
                    }
                    if (!front) {
                        mCamera = Camera.open();
                    } else {
                        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    }
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mCamera.setDisplayOrientation(90);

                    }
                    // The saved effect index and the flash setting are reapplied to the newly
                    // opened camera.
                    params = mCamera.getParameters();
                    select_theme(getSelcted_theme(), params);
                    if (getCamera_flashlight()) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    } else {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    params.setFocusMode("continuous-picture");
                    // An exception thrown here, for example for a focus mode the camera rejects,
                    // also counts as a failed attempt and triggers a retry.
                    mCamera.setParameters(params);
                    mCamera.setPreviewDisplay(mPreview.getHolder());
                    mCamera.startPreview();


                } else {
                    // The first pass fills params but does not call setParameters. The same
                    // settings reach the camera when surfaceChanged builds and applies them.
                    mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                    front = true;
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        mCamera.setDisplayOrientation(90);
                    }
                    params = mCamera.getParameters();
                    select_theme(getSelcted_theme(), params);
                    if (getCamera_flashlight()) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    } else {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    }
                    params.setFocusMode("continuous-picture");
                    mCamera.setPreviewDisplay(mPreview.getHolder());
                    mCamera.startPreview();

                }

                // Leaves the loop on the first attempt that gets a preview running.
                break;
            } catch (Exception ex) {
                // Up to three attempts are made in total, with count incremented once for each
                // failure.
                if (++count == maxTries) {
                    // No camera could be set up: the panel is hidden, as with the camera off.
                    camera_layout.setVisibility(View.GONE);
                    camera_click.setVisibility(View.GONE);
                    camera_btn.setVisibility(View.GONE);
                    break;
                }
            }
        }

        // Switches between the front and back cameras. Each switch releases the open camera and
        // reapplies the orientation, the colour effect, the flash and the focus mode.
        camera_change = findViewById(R.id.camera_change);

        camera_change.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only IOException from setPreviewDisplay is caught here.
                try {
                    if (!front) {
                        mCamera.stopPreview();
                        mCamera.release();
                        mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mCamera.setDisplayOrientation(90);

                        }
                        params = mCamera.getParameters();
                        select_theme(getSelcted_theme(), params);
                        if (getCamera_flashlight()) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        } else {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        params.setFocusMode("continuous-picture");
                        mCamera.setParameters(params);
                        mCamera.setPreviewDisplay(mPreview.getHolder());
                        mCamera.startPreview();

                        // front changes only after the new camera is previewing, so it always
                        // names the camera that is actually open.
                        front = true;
                    } else {

                        mCamera.stopPreview();
                        mCamera.release();

                        mCamera = Camera.open();
                        front = false;
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mCamera.setDisplayOrientation(90);
                        }
                        params = mCamera.getParameters();
                        select_theme(getSelcted_theme(), params);
                        if (getCamera_flashlight()) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                        } else {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        }
                        params.setFocusMode("continuous-picture");
                        mCamera.setParameters(params);
                        mCamera.setPreviewDisplay(mPreview.getHolder());
                        mCamera.startPreview();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });

        // Toggles the flash between auto and off, updates the icon and writes the setting to the
        // open camera at once.
        camera_flash = findViewById(R.id.camera_flash);
        camera_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCamera_flashlight()) {
                    setCamera_flash(false);

                    camera_flash.setImageResource(R.drawable.ic_flash_off);
                } else {
                    setCamera_flash(true);
                    camera_flash.setImageResource(R.drawable.ic_flash);
                }
                if (getCamera_flashlight()) {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    mCamera.setParameters(params);
                } else {
                    params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(params);
                }
            }
        });

        // Opens a dialog with one cell for each colour effect of the current camera, then applies
        // the chosen effect.
        camera_theme = findViewById(R.id.camera_theme);
        camera_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(LockScreen.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.camera_theme_grid);
                GridView camera_them_grid = dialog.findViewById(R.id.camera_theme_grid);

                // The grid has one cell per colour effect the current camera supports. The cell
                // position is used directly as the index into that list.
                // A camera without colour effects gives null: the grid is empty then.
                List<String> effects = params.getSupportedColorEffects();
                ArrayList<Integer> effect_icons = new ArrayList<>();
                for (int i = 0; effects != null && i < effects.size(); i++) {
                    effect_icons.add(R.drawable.effect);

                }

                // The adapter receives the icon list and the front flag.
                CameraAdpter cameraAdpter = new CameraAdpter(LockScreen.this.context, effect_icons, front);
                camera_them_grid.setAdapter(cameraAdpter);
                dialog.show();

                camera_them_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // A choice releases and reopens the same-facing camera before the effect
                        // is applied, so the preview restarts with fresh parameters.
                        mCamera.stopPreview();
                        mCamera.release();
                        if (!front) {
                            mCamera = Camera.open();
                        } else {
                            mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
                        }
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            mCamera.setDisplayOrientation(90);

                        }
                        params = mCamera.getParameters();
                        try {

                            // The grid position is used as the effect index and is also stored in
                            // selcted_theme for later reopens.
                            select_theme(position, params);
                            if (getCamera_flashlight()) {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                            } else {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                            }
                            params.setFocusMode("continuous-picture");

                            mCamera.setParameters(params);
                            mCamera.setPreviewDisplay(mPreview.getHolder());
                            mCamera.startPreview();

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // The dialog is dismissed even if attaching the preview failed.
                        dialog.dismiss();
                    }
                });

            }
        });

        // Closing only hides the panel and brings back the camera button. The camera stays open
        // with its preview running.
        camera_close = findViewById(R.id.camera_close);
        camera_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camera_layout.setVisibility(View.GONE);
                camera_click.setVisibility(View.GONE);
                camera_btn.setVisibility(View.VISIBLE);
                camera_opened = false;
            }
        });

        // Each touch on the panel toggles the top control bar with a slide animation.
        camera_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The visibility is read at touch time, but it only changes when an animation
                // ends. Several touches during one animation therefore start the same animation
                // each time.
                switch (camera_top.getVisibility()) {
                    case View.GONE: {
                        // Show the view...
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.bottom_down);
                        camera_top.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The bar becomes visible only after the slide-down animation has
                                // finished.
                                camera_top.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                        break;

                    case View.VISIBLE: {
                        // Hide the view...
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.top_up);
                        camera_top.startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                camera_top.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                        break;
                }
                // Returning false leaves the touch unconsumed.
                return false;
            }
        });

        // The gesture detector turns a single tap on the shutter button into a photo, while the
        // touch listener below handles dragging.
        gestureDetector = new GestureDetector(context, new MyGestureDetector());

        camera_click.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event reaches the detector first, so taps are recognised even though this
                // listener also moves the button.
                gestureDetector.onTouchEvent(event);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // The offset is stored as view position minus finger position. For
                        // example, a view at x 100 touched at raw x 130 stores -30.
                        xcordinate = v.getX() - event.getRawX();
                        ycordinate = v.getY() - event.getRawY();
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Moves the view to the finger position plus the stored offset at once. In
                        // the example above, a finger at raw x 200 puts the view at x 170.
                        v.animate().x(xcordinate + event.getRawX())
                                .y(ycordinate + event.getRawY())
                                .setDuration(0)
                                .start();
                        break;

                    default:
                        // Events other than down and move, such as the release, return false here.
                        return false;
                }
                return true;
            }
        });

    }

    /**
     * Stores the index so later reopens reapply it. An index past the current camera's
     * supported-effect list (or a camera without one) leaves the effect unchanged.
     */
    public void select_theme(int selected_theme, Camera.Parameters params) {
        selcted_theme = selected_theme;
        List<String> effects = params.getSupportedColorEffects();
        // A camera may have no colour effects (the list is null then).
        if (effects != null && selected_theme < effects.size()) {
            params.setColorEffect(effects.get(selected_theme));
        }
    }

    public int getSelcted_theme() {
        return selcted_theme;
    }

    public void setCamera_flash(boolean flashon) {
        flashlight = flashon;
    }

    public boolean getCamera_flashlight() {
        return flashlight;
    }

    /**
     * Takes a picture with the open camera. The JPEG callback saves it on a new thread and
     * restarts the preview, because taking a picture stops it.
     */
    public void click_pic() {

        Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
            @Override
            public void onShutter() {
            }
        };
        Camera.PictureCallback rawCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {

            }
        };

        // Only the JPEG callback does any work.
        Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(final byte[] data, Camera camera) {
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shrink_to_middle);
                // The preview shrink animation is the visible sign that the shot was taken.
                mPreview.startAnimation(animation);

                // File writing and bitmap rotation run off the main thread. Only the captured byte
                // array and the front flag are read from outside the thread.
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Names the file IMG_<yyyyMMdd>_<epoch millis>.jpg. If that name is
                            // already taken, "(1)" is added before the extension.
                            String date = new SimpleDateFormat("yyyyMMdd").format(new Date());
                            File myExternalFile = new File(Environment
                                    .getExternalStorageDirectory() + "/DCIM/Camera/",
                                    "IMG_" + date + "_" + System.currentTimeMillis() + ".jpg");
                            if (myExternalFile.exists()) {
                                myExternalFile = new File(Environment
                                        .getExternalStorageDirectory() + "/DCIM/Camera/",
                                        "IMG_" + date + "_" + System.currentTimeMillis() + "(1).jpg");
                            }

                            // Creates DCIM/Camera if it is missing, then writes the raw JPEG bytes
                            // first. The steps below decode that file and overwrite it with a
                            // rotated copy.
                            myExternalFile.getParentFile().mkdirs();
                            myExternalFile.createNewFile();

                            FileOutputStream output = new FileOutputStream(
                                    myExternalFile);
                            try {
                                output.write(data);
                                output.flush();
                            } finally {
                                output.close();
                            }
                            // In portrait, the saved image is turned to match the preview, which
                            // is shown rotated 90°.
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                Bitmap bmp = BitmapFactory.decodeFile(myExternalFile.getAbsolutePath());
                                Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);
                                int w = scaled.getWidth();
                                int h = scaled.getHeight();
                                // Setting post rotate to 90
                                if (!front) {
                                    // Back camera in portrait: a plain 90° turn, re-encoded at
                                    // JPEG quality 90 over the same file.
                                    Matrix mtx = new Matrix();
                                    mtx.postRotate(90);

                                    bmp = Bitmap.createBitmap(scaled, 0, 0, w, h, mtx, true);
                                    FileOutputStream rotated_output = new FileOutputStream(
                                            myExternalFile);
                                    bmp.compress(Bitmap.CompressFormat.JPEG, 90, rotated_output);
                                    rotated_output.flush();
                                    rotated_output.close();
                                } else {
                                    Matrix mtx = new Matrix();
                                    // Front camera in portrait: the image is flipped vertically,
                                    // then rotated 270° to undo the mirrored sensor image.
                                    mtx.setScale(1, -1);
                                    mtx.postRotate(270);

                                    Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, w, h, mtx, true);
                                    FileOutputStream rotated_output = new FileOutputStream(
                                            myExternalFile);
                                    rotated.compress(Bitmap.CompressFormat.JPEG, 90, rotated_output);
                                    rotated_output.flush();
                                    rotated_output.close();
                                }
                            } else {
                                // In landscape, only front-camera shots are changed. Back-camera
                                // shots keep the bytes written above.
                                Bitmap bmp = BitmapFactory.decodeFile(myExternalFile.getAbsolutePath());
                                Bitmap scaled = Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), true);

                                int w = scaled.getWidth();
                                int h = scaled.getHeight();
                                // Front camera in landscape: the image is flipped vertically, then
                                // rotated 180°.
                                if (front) {
                                    Matrix mtx = new Matrix();
                                    mtx.setScale(1, -1);
                                    mtx.postRotate(180);

                                    Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, w, h, mtx, true);
                                    FileOutputStream rotated_output = new FileOutputStream(
                                            myExternalFile);
                                    rotated.compress(Bitmap.CompressFormat.JPEG, 90, rotated_output);
                                    rotated_output.flush();
                                    rotated_output.close();

                                }
                            }
                            // Asks the media scanner to index the new file so that gallery apps
                            // can list it.
                            MediaScannerConnection.scanFile(LockScreen.this.getApplicationContext(),
                                    new String[]{myExternalFile.getAbsolutePath()}, null, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                });
                t.start();
                // Restarts the preview on the main thread right away, without waiting for the save
                // thread.
                mCamera.startPreview();

            }

        };
        // A picture can only be taken while mCamera is open and previewing. Callers catch the
        // exceptions thrown otherwise.
        mCamera.takePicture(shutterCallback, rawCallback, jpegCallback);

    }

    /**
     * Gesture handling for the shutter button. Only a single tap takes a photo.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // A double tap is consumed without doing anything.
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Any failure while taking the photo is only logged, so the lock screen keeps running.
            try {
                click_pic();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Handles every keypad press. It updates counter and pin, plays the optional animation and
     * vibration, and then either resets the entry or redraws the dots, which checks the PIN once
     * four digits are in.
     */
    @Override
    public void onClick(View v) {
        // The button's view tag identifies the key: "delete" or a digit "0" to "9".
        if (v.getTag().equals("delete")) {
            // Delete on an empty entry clears pin and goes to the home screen. counter then drops
            // to -1, which the reset below handles.
            if (counter == 0) {
                pin = "";
                closed();
            } else {
                // Removes the last digit. For example, after "12" a delete leaves "1" with counter
                // 1.
                pin = pin.substring(0, pin.length() - 1);
            }
            counter--;
        } else {
            // The count goes up before the digit is appended below, so setcounter sees the new
            // total.
            counter++;
        }
        // The press animation is on unless "pin_animation_click" was turned off.
        boolean pinanim = prefrence.getBoolean("pin_animation_click", true);
        if (pinanim) {
            Animation animation = AnimationUtils.loadAnimation(v.getContext(), R.anim.pin_anim);
            v.startAnimation(animation);
        }
        // The 50 ms key vibration is off unless "pin_vibrate" was turned on.
        boolean pin_vib = prefrence.getBoolean("pin_vibrate", false);
        if (pin_vib) {
            Vibrator vib = (Vibrator) v.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(50);
        }
        // -1 comes from a delete on an empty entry. 5 can only be reached when setcounter did not
        // reset the count at 4, which happens while count_bmp is null.
        if (counter == -1 || counter == 5) {

            counter = 0;
            setzeropin();
        } else {
            // Delete presses match no digit case, so they only redraw the dots.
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
                default:
                    break;
            }
            // The dots are redrawn, and at 4 digits the PIN is checked, using the stored theme or
            // theme 0.
            int theme = prefrence.getInt("selected_theme", -1);
            if (theme != -1) {
                setcounter(theme);
            } else {
                setcounter(0);
            }
        }
    }

    /**
     * Sends the user to the home screen. CLEAR_TASK only takes effect together with NEW_TASK,
     * which is why both are set. CheckRunningActivity's flags are changed 200 ms later.
     */
    private void closed() {
        Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        startHomescreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startHomescreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startHomescreen);
        // Runs on the main looper. Unlike an unlock, it leaves CheckRunningActivity.continuee
        // unchanged.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                CheckRunningActivity.exit = true;
                CheckRunningActivity.added = 0;
            }
        }, 200);

    }

    /**
     * Empties all four progress dots.
     */
    public void setzeropin() {
        pin1.setImageBitmap(null);
        pin2.setImageBitmap(null);
        pin3.setImageBitmap(null);
        pin4.setImageBitmap(null);
    }

    /**
     * Rebuilds the layout for the new orientation, the same way as in onCreate. It runs when the
     * system delivers the change to this activity instead of recreating it, so field state such as
     * camera_opened and front is kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Orientations other than landscape or portrait leave the current layout as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String lock_type = prefrence.getString("lock_type", "pin_lock");
            if (lock_type.equals("pin_lock")) {
                setContentView(R.layout.activity_lock_screen_landscape);
                pinlocksetting();

            } else if (lock_type.equals("pattern_lock")) {
                setContentView(R.layout.pattern_lock_screen_landscape);
                patternlocksetting();
            } else if (lock_type.equals("char_lock")) {
                setContentView(R.layout.activity_lock_character_landscape);
                charlocklocksetting();

            }


        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            String lock_type = prefrence.getString("lock_type", "pin_lock");
            if (lock_type.equals("pin_lock")) {
                setContentView(R.layout.activity_lock_screen);
                pinlocksetting();

            } else if (lock_type.equals("pattern_lock")) {
                setContentView(R.layout.pattern_lock_screen);
                patternlocksetting();
            } else if (lock_type.equals("char_lock")) {
                setContentView(R.layout.activity_lock_character);

                charlocklocksetting();

            }


        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Disables the transition animation, so the lock screen appears and disappears without
        // one.
        overridePendingTransition(0, 0);
        // Clears CheckRunningActivity.added whenever this screen comes to the front.
        CheckRunningActivity.added = 0;
        // Requests a garbage collection each time the screen resumes.
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
        // added is cleared again on pause.
        CheckRunningActivity.added = 0;
    }

    /**
     * Gives the camera back while this screen is out of sight, so other apps can open it.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Opens the camera again on return, if this screen set one up (mPreview is only bound by
     * camera_initializate).
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPreview != null) {
            camera_initializate();
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen instead of back into the locked app.
        Intent startHomescreen = new Intent(Intent.ACTION_MAIN);
        startHomescreen.addCategory(Intent.CATEGORY_HOME);
        startHomescreen.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startHomescreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(startHomescreen);
        // Removes CheckRunningActivity's overlay view if one is attached. Any exception, for
        // example when no view is attached, is ignored.
        try {
            finish();
            CheckRunningActivity.windowManager.removeView(CheckRunningActivity.view);
            CheckRunningActivity.overlay_up = false;
        } catch (Exception e) {
        }
        // The same three static fields as on a successful unlock are set after finishing.
        finish();
        CheckRunningActivity.exit = true;
        CheckRunningActivity.added = 0;
        CheckRunningActivity.continuee = false;
    }

    @Override
    public void onDestroy() {
        // Releases the camera if it is still held.
        super.onDestroy();
        if (mCamera != null) {
            mCamera.release();

        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Reapplies the effect, flash and focus settings and the portrait rotation whenever the
        // preview surface changes, then starts the preview. This is also where the first camera
        // opened in camera_initializate gets its parameters applied.
        params = mCamera.getParameters();
        select_theme(getSelcted_theme(), params);
        if (getCamera_flashlight()) {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        } else {
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        }

        params.setFocusMode("continuous-picture");
        mCamera.setParameters(params);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mCamera.setDisplayOrientation(90);

        }
        mCamera.startPreview();

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the open camera to the new surface. Any failure, including no camera being
        // open, is only logged.
        try {
            mCamera.setPreviewDisplay(mPreview.getHolder());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While the camera feature is enabled, both volume keys take a picture on key down.
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // The preference is read on every key event, so a change takes effect without rebuilding
        // the screen.
        boolean camera_enable = prefrence.getBoolean("camera_enable", false);
        if (camera_enable) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    if (action == KeyEvent.ACTION_DOWN) {

                        try {
                            click_pic();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    // Both the down and the up events of a volume key are consumed, so the volume
                    // does not change while the camera feature is on.
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_DOWN) {
                        try {
                            click_pic();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    return true;
                default:
                    // All other keys get the normal dispatch.
                    return super.dispatchKeyEvent(event);

            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Averages the colour of every pixel that has any alpha and returns it fully opaque. For
     * example, one pure red and one pure blue pixel give (127, 0, 127), which is 0xFF7F007F. A
     * null bitmap returns Color.TRANSPARENT.
     */
    public static int getDominantColor(Bitmap bitmap) {

        if (bitmap == null)
            return Color.TRANSPARENT;

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Reads all width×height pixels into one array as packed ARGB ints.
        int size = width * height;
        int pixels[] = new int[size];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int color;
        int sum_r = 0, sum_g = 0, sum_b = 0;
        int r = 0, g = 0, b = 0;
        int n = 0;

        // Average the colour of all non-transparent pixels
        for (int i = 0; i < pixels.length; i++) {
            color = pixels[i];
            // The unsigned shift gives an alpha of 0 to 255, so only fully transparent pixels are
            // skipped.
            int a = color >>> 24;
            if (a > 0) {
                // Extracts the red, green and blue bytes. For 0xFF336699 this gives r 0x33, g 0x66
                // and b 0x99.
                r = (color & 0xFF0000) >> 16;
                g = (color & 0xFF00) >> 8;
                b = (color & 0xFF);
                sum_r += r;
                sum_g += g;
                sum_b += b;
                n++;
            }
        }

        // Integer division rounds each average down. If no pixel had any alpha, n is 0 and this
        // division throws ArithmeticException.
        sum_r = sum_r / n;
        sum_g = sum_g / n;
        sum_b = sum_b / n;
        // Each average is already in 0 to 255, so the masks keep each channel in its own byte
        // under a full alpha of 0xFF.
        color = 0xFF000000 | (sum_r << 16 & 0x00FF0000)
                | (sum_g << 8 & 0x0000FF00) | (sum_b & 0x000000FF);
        return color;
    }

    /**
     * Sets the images of all ten digit buttons, the enter image and the delete button for themes 0
     * to 4. Any other value leaves the images from the layout.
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
     * Decodes the dot bitmap for the theme and fills one dot for each typed digit. Four dots
     * trigger the check against the stored "pin". A theme outside 0 to 4 keeps the previous
     * count_bmp, which is null on first use, so nothing is drawn or checked then.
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
        // Counts outside 0 to 4 fall into the default case and draw nothing.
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
                // The fourth digit fills every dot before the comparison, so the last dot is
                // visible even when the entry is wrong.
                case 4: {
                    pin1.setImageBitmap(count_bmp);
                    pin2.setImageBitmap(count_bmp);
                    pin3.setImageBitmap(count_bmp);
                    pin4.setImageBitmap(count_bmp);
                    String getpin = prefrence.getString("pin", "");
                    // An exact string match unlocks. With "1234" stored, only that sequence
                    // passes, and an unset "pin" never equals a four-digit entry.
                    if (getpin.equals(pin)) {
                        String packagename = getIntent().getStringExtra("packagename");
                        if (packagename.equals(getApplicationContext().getPackageName())) {
                            finish();
                        } else {
                            finishAffinity();
                        }
                        CheckRunningActivity.exit = true;
                        CheckRunningActivity.added = 0;
                        CheckRunningActivity.continuee = false;
                    } else {
                        // A wrong PIN vibrates for 400 ms and shakes the dot row. The dots are
                        // cleared 200 ms later so that the filled row stays visible briefly.
                        Vibrator v = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(400);
                        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);

                        this.counter_imageview_layout.startAnimation(animation);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pin1.setImageBitmap(null);
                                pin2.setImageBitmap(null);
                                pin3.setImageBitmap(null);
                                pin4.setImageBitmap(null);
                            }
                        }, 200);
                    }
                    // pin and counter are reset after every check, right or wrong, so the next key
                    // press starts a new four-digit entry.
                    pin = "";
                    counter = 0;
                }
                break;

                default:
                    break;


            }
        }
    }

    /**
     * Sets all four margins to zero on the button's own layout params object and returns that same
     * object.
     */
    public LinearLayout.LayoutParams setmargin(ImageButton imgbtn) {

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                imgbtn.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        return params;

    }
}
