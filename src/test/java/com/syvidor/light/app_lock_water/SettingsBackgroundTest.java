/*
 * Checks the three background choices of the settings screen (a bundled wallpaper, a cropped
 * gallery image and a solid colour) and that each reaches the lock screen. Each test taps a
 * preference in the screen's first fragment, acts on the screen or dialog that opens, then builds
 * a fresh LockScreen and inspects its background image view. The settings screen is opened from
 * MainActivity's background menu once per test instance.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.soundcloud.android.crop.CropImageActivity;
import com.syvidor.light.app_lock_water.prefrence.Prefrence_Next_Activity;
import com.syvidor.light.app_lock_water.prefrence.Wallpaper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingsBackgroundTest {

    /**
     * JUnit makes a new instance for each test, so this initializer gives every test a freshly
     * built MainActivity and settings screen.
     */
    private final Prefrence_Next_Activity settings = menu(main(), R.id.background_menu, Prefrence_Next_Activity.class);

    /** The lock screen's background image, which is as large as the window. */
    private Bitmap lockBackground() {
        Bitmap shown = ((BitmapDrawable) ((ImageView) lockScreen().findViewById(R.id.background_image)).getDrawable()).getBitmap();
        View decor = settings.getWindow().getDecorView();
        // Both sides must equal the settings window's decor view, so a bitmap not scaled to the
        // window fails here.
        assertEquals(decor.getWidth(), shown.getWidth());
        assertEquals(decor.getHeight(), shown.getHeight());
        return shown;
    }

    @Test
    public void appWallpaperIsAppliedScaledAndShown() throws Exception {
        tap(frame(settings, R.id.frame1), "app_wallpaper");
        Wallpaper wall = next(Wallpaper.class);
        ((ViewPager) wall.findViewById(R.id.wall_pager)).setCurrentItem(2);
        // The pager was moved to index 2, the third wallpaper, which is compared below with
        // R.drawable.wallpaper3.
        wall.findViewById(R.id.apply_wall).performClick();
        // With an empty step, waitToClose only sleeps and idles until the wallpaper screen
        // finishes, for at most 400 rounds of 25 ms.
        waitToClose(wall, () -> { });
        assertTrue(setting().getBoolean("wallpaper_selected", false));
        Bitmap third = BitmapFactory.decodeResource(settings.getResources(), R.drawable.wallpaper3);
        // The shown bitmap is rescaled, so it is compared with the source by its top-left pixel
        // rather than as a whole.
        assertEquals(third.getPixel(0, 0), lockBackground().getPixel(0, 0));
    }

    @Test
    public void galleryImageIsPickedCroppedStoredAndShown() throws Exception {
        tap(frame(settings, R.id.frame1), "gallery_wall");
        // Without the permission, the first tap must only request READ_MEDIA_IMAGES.
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        // Only the permission is asked for; no picker opens on this tap.
        assertNotEquals(Intent.ACTION_GET_CONTENT, shadowOf(settings).getNextStartedActivityForResult().intent.getAction());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // Once the permission is granted, the same tap opens a GET_CONTENT picker.
        tap(frame(settings, R.id.frame1), "gallery_wall");
        Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // A 64x96 opaque green PNG is written to a real file so the picked URI can be read back.
        File photo = new File(settings.getExternalFilesDir(null), "photo.png");
        Bitmap green = Bitmap.createBitmap(64, 96, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xFF00FF00);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file as the picker's result; the settings screen is expected to start a crop
        // activity next.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();

        Intent crop = shadowOf(settings).getNextStartedActivityForResult().intent;
        final CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // Done is clicked again on each round until the cropper finishes, because its saving
        // completes only after later loop turns.
        waitToClose(cropper, () -> cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick());
        // Passes the cropper's own result code and intent back to the settings screen, as
        // onActivityResult would receive them.
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        assertTrue(setting().getBoolean("wallpaper_selected", false));
        // The stored setting is a directory that holds wallpaper.jpg; sameAs then requires equal
        // size and equal pixels with the lock background.
        Bitmap stored = BitmapFactory.decodeFile(new File(setting().getString("wallpaper", ""), "wallpaper.jpg").getPath());
        assertTrue(stored.sameAs(lockBackground()));
    }

    @Test
    public void solidColourIsShownOnTheLockScreens() {
        tap(frame(settings, R.id.frame1), "color_wall");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((GridView) dialog.findViewById(R.id.color_grid)).getChildAt(3).performClick();
        // Clicking child 3 of the colour grid must close the dialog and store #FFFF6200.
        assertFalse(dialog.isShowing());
        assertEquals("#FFFF6200", setting().getString("background_color", ""));
        // Each lock type builds its own layout, so the colour is checked on the pin, pattern and
        // character screens in turn.
        for (String type : new String[]{"pin_lock", "pattern_lock", "char_lock"}) {
            setting().edit().putString("lock_type", type).commit();
            ImageView background = (ImageView) lockScreen().findViewById(R.id.background_image);
            assertEquals(0xFFFF6200, ((ColorDrawable) background.getBackground()).getColor());
        }
    }
}
