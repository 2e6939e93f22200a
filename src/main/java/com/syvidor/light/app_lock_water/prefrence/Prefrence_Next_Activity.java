/*
 * Provides the settings screen for choosing the app-lock type and its options, and for choosing a
 * lock-screen background. The intent extra which_screen picks which fragments onCreate places into
 * the frame1 and frame2 containers. Settings persist in the private "Setting" SharedPreferences
 * file through the activity's static prefrence and editor; PinLock, PatterLock and CharLock use
 * these directly, so the activity's onCreate must run before theirs. For a gallery wallpaper,
 * Background opens an image picker and starts a crop at the screen's aspect ratio. The activity's
 * onActivityResult then scales the crop to the window size and saves it, recording where it lives
 * under "wallpaper".
 */
package com.syvidor.light.app_lock_water.prefrence;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import com.google.android.gms.ads.InterstitialAd;
import com.syvidor.light.app_lock_water.R;
import com.syvidor.light.app_lock_water.character.First_character;
import com.syvidor.light.app_lock_water.pattern.FirstPattern;
import com.syvidor.light.app_lock_water.pin.FirstPin;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Hosts either the lock settings (LockType in frame1 plus one options fragment in frame2) or the
 * Background fragment in frame1, never both at once.
 */
public class Prefrence_Next_Activity extends AppCompatActivity {

    private CoordinatorLayout pref_next_cor;
    /**
     * Static so the nested static fragments can reach it without an activity reference; it is
     * replaced each time an instance of this activity is created.
     */
    public static SharedPreferences prefrence;
    /**
     * One editor shared by every writer in this activity; each change is followed by commit(),
     * which writes synchronously before the next read.
     */
    public static SharedPreferences.Editor editor;
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // "Setting" is the same file the fragments and the lock screens read. Set before
        // super.onCreate, which runs the onCreate of fragments restored from a saved state.
        prefrence = getSharedPreferences("Setting", MODE_PRIVATE);
        editor = prefrence.edit();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefrence__next_);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.mipmap.navi_back);
        toolbar.setTitle(R.string.app_name);
        toolbar.setLogo(R.mipmap.app_icon);
        toolbar.setTitleTextColor(Color.BLACK);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        pref_next_cor = (CoordinatorLayout) findViewById(R.id.pref_next_cor);

        // The caller must supply this extra, because a Java switch on a null String throws
        // NullPointerException; an unrecognised value leaves both frames empty.
        String which_screen = getIntent().getStringExtra("which_screen");
        switch (which_screen) {
            case "lock_setting":

                // frame2 starts with the options fragment for the saved type, with pin_lock as the
                // default when nothing is stored. LockType later swaps frame2 whenever the type
                // changes.
                getFragmentManager().beginTransaction().replace(R.id.frame1, new LockType()).commit();
                String passtype = prefrence.getString("lock_type", "pin_lock");
                switch (passtype) {
                    case "pin_lock":
                        getFragmentManager().beginTransaction().replace(R.id.frame2, new PinLock()).commit();
                        break;
                    case "pattern_lock":
                        getFragmentManager().beginTransaction().replace(R.id.frame2, new PatterLock()).commit();
                        break;
                    case "char_lock":
                        getFragmentManager().beginTransaction().replace(R.id.frame2, new CharLock()).commit();
                        break;
                }
                break;
            case "background":
                getFragmentManager().beginTransaction().replace(R.id.frame1, new Background()).commit();
                break;
        }
    }

    private int CROP_REQUEST = 1023;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only logs; any request with this result code still falls through to the crop check
        // below.
        if (resultCode == 404) {
            Log.e("outputuriMMMMMM", "//////////eeeeeeeeeeeeerorrrrrr");
        }

        // The crop is started by Background on the hosting activity, so this method rather than
        // the fragment receives it. Cancelled or failed crops leave the stored wallpaper
        // untouched.
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK && data != null) {
            Log.e("outputuriMMMMMM", "//////////" + Crop.getOutput(data));

            // Crop.getOutput returns the destination Uri that Background passed in, a file in the
            // cache directory, so getPath() gives a usable file path.
            File file = new File(Crop.getOutput(data).getPath());
            if (file.exists()) {
                try {
                    FileInputStream input = new FileInputStream(file);
                    // If decoding yields null, createScaledBitmap throws and the catch below skips
                    // the preference writes, so the old wallpaper setting stays.
                    Bitmap b = BitmapFactory.decodeStream(input);
                    input.close();
                    // The decor view's size is the window size. For example, a 1080x1920 window
                    // stretches the crop to exactly 1080x1920; because the crop already used that
                    // aspect ratio, the stretch does not distort it.
                    int width = getWindow().getDecorView().getWidth();
                    int height = getWindow().getDecorView().getHeight();
                    // Scaling first and recycling the decoded bitmap afterwards keeps only one
                    // full-size bitmap alive once the copy exists.
                    Bitmap bmp = Bitmap.createScaledBitmap(b, width, height, false);
                    b.recycle();
                    String path = saveToInternalStorage(bmp);
                    // The value stored is the directory returned by saveToInternalStorage, not the
                    // file itself, and wallpaper_selected marks that a custom image is chosen.
                    editor.putString("wallpaper", path);
                    editor.putBoolean("wallpaper_selected", true);
                    editor.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // Writes the bitmap to app_Wallpaper/wallpaper.jpg and returns the directory path
    @NonNull
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // getDir creates the directory if needed; the same file name is reused, so each new crop
        // overwrites the previous wallpaper.
        File directory = cw.getDir("Wallpaper", Context.MODE_PRIVATE);
        File mypath = new File(directory, "wallpaper.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Returned even when writing failed, so the caller records the path whether or not a fresh
        // image was written.
        return directory.getAbsolutePath();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's navigation click also finishes the activity; this covers the action-bar
        // home item. The event is still passed to super afterwards.
        switch (id) {
            case android.R.id.home: {
                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the lock-type list, the camera switch and their stored values. It swaps the options
     * fragment in frame2 to match the chosen type and refuses a type whose secret has not been
     * registered yet.
     */
    public static class LockType extends PreferenceFragment {
        /**
         * These instance fields hide the activity's static prefrence and editor inside this class,
         * though they open the same "Setting" file.
         */
        private SharedPreferences prefrence;
        private SharedPreferences.Editor editor;
        private SwitchPreference camera_enable;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.lock_setting);
            // The theme is applied to the activity after the preferences are inflated from XML.
            getActivity().setTheme(R.style.prefrence_setting);

            prefrence = getActivity().getSharedPreferences("Setting", Context.MODE_PRIVATE);
            editor = prefrence.edit();

            // Stored in the activity's static lock_type so that setlockselected and the listener
            // below work on the same list object.
            lock_type = (ListPreference) findPreference("lock_type");

            // Only the summary is set here; the list's selected entry comes from the preference
            // itself until onResume calls setlockselected.
            String passtype = prefrence.getString("lock_type", "pin_lock");
            switch (passtype) {
                case "pin_lock":
                    lock_type.setSummary("PIN Lock is Activated");
                    break;
                case "pattern_lock":
                    lock_type.setSummary("Pattern Lock is Activated");
                    break;
                case "char_lock":
                    lock_type.setSummary("Password Character Lock is Activated");
                    break;
            }

            lock_type.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The index comes from the list's value array, so that array must be ordered
                    // PIN, pattern, character to match cases 0, 1 and 2 here and setValueIndex in
                    // setlockselected.
                    int index = lock_type.findIndexOfValue(newValue.toString());
                    if (index != -1) {
                        switch (index) {
                            case 0: {
                                editor.putString("lock_type", "pin_lock");
                                editor.commit();
                                getFragmentManager().beginTransaction().replace(R.id.frame2, new PinLock()).commit();
                                lock_type.setSummary("PIN Lock is Activated");
                                break;
                            }
                            // Pattern lock is saved only if a pattern is already stored; an empty
                            // "pattern" string means none was registered, so the user is asked to
                            // register first.
                            case 1: {
                                String pattern = prefrence.getString("pattern", "");
                                if (pattern.equals("")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Alert Message");
                                    builder.setMessage("No Pattern is Registered !!!! Do You Want To Register??");
                                    // Declining puts the list, its summary and frame2 back to the
                                    // saved type, since returning true below has already let the
                                    // list show the new choice.
                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            setlockselected();
                                        }
                                    });
                                    // lock_type is not written here. After registration, onResume
                                    // calls setlockselected, and frame2 follows whatever type is
                                    // saved by then.
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().beginTransaction().replace(R.id.frame2, new PatterLock()).commit();
                                            Intent j = new Intent(getActivity(), FirstPattern.class);
                                            startActivity(j);
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    lock_type.setSummary("Pattern Lock is Activated");
                                    editor.putString("lock_type", "pattern_lock");
                                    editor.commit();
                                    getFragmentManager().beginTransaction().replace(R.id.frame2, new PatterLock()).commit();
                                }
                                break;
                            }
                            // Same flow as case 1, gated on a stored "pass_char" and registering
                            // through First_character.
                            case 2: {
                                String pass_char = prefrence.getString("pass_char", "");
                                if (pass_char.equals("")) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Alert Message");
                                    builder.setMessage("No Password Character is Registered !!!! Do You Want To Register??");
                                    builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            setlockselected();
                                        }
                                    });
                                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getFragmentManager().beginTransaction().replace(R.id.frame2, new CharLock()).commit();
                                            Intent j = new Intent(getActivity(), First_character.class);
                                            startActivity(j);
                                        }
                                    });
                                    AlertDialog dialog = builder.create();
                                    dialog.show();
                                } else {
                                    lock_type.setSummary("Password Character Lock is Activated");
                                    editor.putString("lock_type", "char_lock");
                                    editor.commit();
                                    getFragmentManager().beginTransaction().replace(R.id.frame2, new CharLock()).commit();
                                }
                                break;
                            }
                        }
                    }
                    // Returns true for every index, including refused choices; refused choices are
                    // undone by setlockselected rather than by rejecting the change.
                    return true;
                }
            });

            // The stored flag and the switch use the same key, camera_enable.
            camera_enable = (SwitchPreference) findPreference("camera_enable");
            // LockScreen reads camera_enable, default false; only a stored true is pushed to the
            // switch.
            if (prefrence.getBoolean("camera_enable", false)) {
                camera_enable.setChecked(true);
            }
            camera_enable.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value from a SwitchPreference is a Boolean, so the cast unboxes it.
                    editor.putBoolean("camera_enable", (boolean) newValue);
                    editor.commit();
                    // The lock-screen camera opens only with the camera permission held.
                    if ((boolean) newValue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Asked only when turning the switch on and only from Android 6, where
                        // runtime permissions apply. The flag is saved whether or not the
                        // permission is then granted.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 0);
                    }
                    return true;
                }
            });
        }

        @Override
        public void onResume() {
            super.onResume();
            // A registration opened by Yes may have changed the saved type or been left without
            // one, so the list, its summary and the options below follow the saved type again.
            setlockselected();
        }

        /**
         * Moves the list selection, its summary and the options below back to the saved
         * lock_type; an unknown saved value leaves them unchanged.
         */
        private void setlockselected() {
            String passtype = prefrence.getString("lock_type", "pin_lock");
            switch (passtype) {
                case "pin_lock":
                    lock_type.setValueIndex(0);
                    lock_type.setSummary("PIN Lock is Activated");
                    getFragmentManager().beginTransaction().replace(R.id.frame2, new PinLock()).commit();
                    break;
                case "pattern_lock":
                    lock_type.setValueIndex(1);
                    lock_type.setSummary("Pattern Lock is Activated");
                    getFragmentManager().beginTransaction().replace(R.id.frame2, new PatterLock()).commit();
                    break;
                case "char_lock":
                    lock_type.setValueIndex(2);
                    lock_type.setSummary("Password Character Lock is Activated");
                    getFragmentManager().beginTransaction().replace(R.id.frame2, new CharLock()).commit();
                    break;
            }
        }
    }

    /**
     * Shared across the activity and LockType; it holds the list from the most recently created
     * LockType.
     */
    public static ListPreference lock_type;

    /**
     * Options for PIN lock. It reads and writes through the activity's static prefrence and
     * editor, so it relies on the activity's onCreate having set them.
     */
    public static class PinLock extends PreferenceFragment {
        private Preference change_pin;
        private CheckBoxPreference pin_animation_click;
        private SwitchPreference pin_vibrate;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pin_setting);
            getActivity().setTheme(R.style.prefrence_setting);

            change_pin = findPreference("change_pin");
            change_pin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), FirstPin.class);
                    startActivity(i);
                    return true;
                }
            });


            pin_animation_click = (CheckBoxPreference) findPreference("pin_animation_click");
            // The default is true, so the checkbox is forced on unless false was stored; a stored
            // false leaves the state the XML gives it.
            boolean animation_click = prefrence.getBoolean("pin_animation_click", true);
            if (animation_click) {
                pin_animation_click.setChecked(true);
            }
            // The branches write exactly the new value, so pin_animation_click always mirrors the
            // checkbox after a change.
            pin_animation_click.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = (boolean) newValue;
                    if (value) {
                        editor.putBoolean("pin_animation_click", true);
                        editor.commit();
                    } else {
                        editor.putBoolean("pin_animation_click", false);
                        editor.commit();
                    }
                    return true;
                }
            });

            pin_vibrate = (SwitchPreference) findPreference("pin_vibrate");
            // The default is false, and only a stored true is pushed to the switch.
            boolean vibrate = prefrence.getBoolean("pin_vibrate", false);
            if (vibrate) {
                pin_vibrate.setChecked(true);
            }
            pin_vibrate.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean vibate = (boolean) newValue;
                    if (vibate) {
                        editor.putBoolean("pin_vibrate", true);
                        editor.commit();
                    } else {
                        editor.putBoolean("pin_vibrate", false);
                        editor.commit();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Options for pattern lock, sharing the activity's static prefrence and editor like PinLock.
     */
    public static class PatterLock extends PreferenceFragment {
        private Preference change_pattern;
        private SwitchPreference pattern_show_hide;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pattern_setting);
            getActivity().setTheme(R.style.prefrence_setting);

            change_pattern = findPreference("change_pattern");
            change_pattern.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent j = new Intent(getActivity(), FirstPattern.class);
                    startActivity(j);
                    return true;
                }
            });


            pattern_show_hide = (SwitchPreference) findPreference("pattern_show_hide");
            // Only a missing or false pattern_show is pushed, unchecking the switch; a stored true
            // leaves whatever state the preference already has. The switch key pattern_show_hide
            // differs from the stored key pattern_show.
            boolean show = prefrence.getBoolean("pattern_show", false);
            if (!show) {
                pattern_show_hide.setChecked(false);
            }
            pattern_show_hide.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean show = (boolean) newValue;
                    if (show) {
                        editor.putBoolean("pattern_show", true);
                        editor.commit();
                    } else {
                        editor.putBoolean("pattern_show", false);
                        editor.commit();
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Options for the character password: re-registration, the hint text and the auto-check
     * switch, all stored through the activity's static editor.
     */
    public static class CharLock extends PreferenceFragment {
        private Preference change_char;
        private EditTextPreference pass_char_hint;
        private SwitchPreference pass_auto_check;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pass_char_setting);
            getActivity().setTheme(R.style.prefrence_setting);

            change_char = findPreference("change_char");
            change_char.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), First_character.class);
                    startActivity(i);
                    return true;
                }
            });
            pass_char_hint = (EditTextPreference) findPreference("pass_char_hint");
            // Captured once when the fragment is created; "Enter Character" is used when no hint
            // has been stored.
            final String stored_hint = prefrence.getString("pass_char_hint", "Enter Character");
            pass_char_hint.setText(stored_hint);
            pass_char_hint.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // This resets the text to the hint from creation time, not to the value saved
                    // by an earlier edit in the same session.
                    pass_char_hint.setText(stored_hint);
                    String value = newValue.toString();
                    // An empty entry never reaches the file as empty: entering "" stores "Enter
                    // Character", while entering "abc" stores "abc".
                    if (value.length() > 0) {
                        editor.putString("pass_char_hint", value);
                        editor.commit();
                    } else {
                        editor.putString("pass_char_hint", "Enter Character");
                        editor.commit();
                    }
                    return true;
                }
            });

            pass_auto_check = (SwitchPreference) findPreference("pass_auto_check");
            // The value lives under char_auto_check, not under the switch's own key
            // pass_auto_check, so any reader must use char_auto_check.
            boolean auto = prefrence.getBoolean("char_auto_check", false);
            if (auto) {
                pass_auto_check.setChecked(true);
            }
            pass_auto_check.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean check = (boolean) newValue;
                    if (check) {
                        editor.putBoolean("char_auto_check", true);
                        editor.commit();
                    } else {
                        editor.putBoolean("char_auto_check", false);
                        editor.commit();
                    }
                    return true;
                }
            });
        }
    }


    /**
     * Offers three background sources: the Wallpaper activity, a gallery image that is picked then
     * cropped, and a solid colour chosen from a dialog.
     */
    public static class Background extends PreferenceFragment {
        private Preference app_wallpaper;
        private Preference gallery_wall;
        private Preference color_wall;
        /**
         * Request code for the image picker; only this code, with RESULT_OK, starts a crop in
         * onActivityResult below.
         */
        private int SELECT_PHOTO = 100;
        /**
         * Request code for the storage or media permission request; nothing in this class acts on
         * its result.
         */
        private int External_Storage = 1111;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.background_setting);
            getActivity().setTheme(R.style.prefrence_setting);

            app_wallpaper = findPreference("app_wallpaper");
            app_wallpaper.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), Wallpaper.class);
                    startActivity(i);
                    return true;
                }
            });

            gallery_wall = findPreference("gallery_wall");
            gallery_wall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Runtime permission checks apply only from Android 6; older versions open the
                    // picker directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android 13 the images are read with READ_MEDIA_IMAGES.
                        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                        if (getActivity().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                            Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                            photoPickerIntent.setType("image/*");
                            startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                        } else {
                            // This tap only requests the permission; the picker opens on a later
                            // tap made while the permission is held.
                            ActivityCompat.requestPermissions(getActivity(), new String[]{permission}, External_Storage);
                        }
                    } else {
                        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        photoPickerIntent.setType("image/*");
                        startActivityForResult(photoPickerIntent, SELECT_PHOTO);
                    }
                    return true;
                }
            });

            color_wall = findPreference("color_wall");
            color_wall.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // A new dialog is built on every tap, so nothing is kept between openings.
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setTitle("Select Color");
                    dialog.setContentView(R.layout.color__background);
                    GridView color_grid = (GridView) dialog.findViewById(R.id.color_grid);
                    // Thirteen colours as eight-digit AARRGGBB hex strings without a leading '#',
                    // all with alpha FF (fully opaque). Grid cells follow this array order.
                    String[] color = new String[]{"FF000000", "FFFFFFFF", "FF0037FF", "FFFF6200", "FFFACD06", "FFFF0000", "FF4DF10C",
                            "FF2F4D49", "FF00F7DE", "FF3E3369", "FF310266", "FFEE00FF", "FF2A84C9"};
                    // ColorAdapter gets both the colour list and the dialog that shows the grid.
                    ColorAdapter adapter = new ColorAdapter(getActivity(), color, dialog);
                    color_grid.setAdapter(adapter);
                    dialog.show();
                    return true;
                }
            });
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK) {

                Uri selectedImage = data.getData();

                Log.e("selectedImage", "..." + selectedImage.toString());
                // The crop aspect is set to the window's width-to-height ratio. For example, a
                // 1080x1920 window asks for a 9:16 crop, which the activity later scales to
                // exactly 1080x1920.
                int width = getActivity().getWindow().getDecorView().getWidth();
                int height = getActivity().getWindow().getDecorView().getHeight();

                // A fixed file name in the cache directory, so each crop overwrites the previous
                // one before the activity copies it into app storage.
                Uri destination = Uri.fromFile(new File(getActivity().getCacheDir(), "cropped"));
                // The crop result is delivered to the hosting activity
                Crop.of(selectedImage, destination).withAspect(width, height).start(getActivity(), Crop.REQUEST_CROP);
            }
        }
    }
}
