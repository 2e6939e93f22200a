/*
 * Checks that picking the fourth of five themes in the theme picker is stored and then drawn by
 * screens built afterwards: the lock screen's background and keypad, and the first PIN screen's
 * keypad. The test pages the picker to index 3, applies the theme and waits for the picker to
 * close. It then compares pixels sampled from the decoded theme resources with the bitmaps the
 * views actually show.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.SettingsScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.syvidor.light.app_lock_water.pin.FirstPin;
import com.syvidor.light.app_lock_water.theme.Select_theme;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsThemeTest {

    /**
     * Casts without checks, so this throws ClassCastException unless the view is an ImageView
     * holding a BitmapDrawable.
     */
    private static Bitmap image(Activity screen, int id) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The centre pixel of a drawable. */
    private static int pixel(Activity screen, int drawable) {
        // Decodes the resource afresh, so the result reflects the image file rather than any
        // scaling the view applied.
        Bitmap b = BitmapFactory.decodeResource(screen.getResources(), drawable);
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The keypad shows the fourth theme's keys, and a pressed key its dot. */
    private static void assertFourthTheme(Activity pinScreen) {
        // getCreatedFromResId gives the resource the key's drawable was loaded from. This
        // identifies the theme without comparing pixels.
        assertEquals(R.drawable.fr4_btn_0, shadowOf(((ImageButton) pinScreen.findViewById(R.id.num0)).getDrawable()).getCreatedFromResId());
        pinScreen.findViewById(R.id.num0).performClick();
        Bitmap dot = image(pinScreen, R.id.pin1);
        // Only the centre pixel is compared, which is enough to tell the fourth theme's dot from
        // the others.
        assertEquals(pixel(pinScreen, R.drawable.count_fr4), dot.getPixel(dot.getWidth() / 2, dot.getHeight() / 2));
    }

    @Test
    public void appliedThemeSetsKeypadDotsAndBackground() throws Exception {
        Select_theme themes = menu(main(), R.id.theme_menu, Select_theme.class);
        ViewPager pager = (ViewPager) themes.findViewById(R.id.theme_pager);
        // Five pages, so index 3 below is the fourth theme.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(3);
        themes.findViewById(R.id.apply_theme).performClick();
        waitToClose(themes, () -> { });
        // The stored value is the page index; the default of -1 shows whether the setting was
        // written at all.
        assertEquals(3, setting().getInt("selected_theme", -1));

        LockScreen lock = lockScreen();
        // Pixel (5, 5) lies near the corner, inside the background itself.
        assertEquals(BitmapFactory.decodeResource(lock.getResources(), R.drawable.bg_fr4).getPixel(5, 5),
                image(lock, R.id.background_image).getPixel(5, 5));
        assertFourthTheme(lock);
        // A freshly built FirstPin reads the same stored setting, so its keypad must match the
        // lock screen's.
        assertFourthTheme(Robolectric.buildActivity(FirstPin.class).setup().get());
    }
}
