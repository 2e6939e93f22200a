/*
 * Drives MainActivity's hidden-bag screen under Robolectric to check the photo vault end to end:
 * adding picked photos, showing them in folder groups, unhiding, deleting, paging through them
 * full screen, the empty state and the storage permission prompt. Each test first lays out files
 * with the statically imported VaultHost helpers, then grants or withholds storage and opens the
 * activity. It then clicks views and waits, with await or the local reloaded helper, until the
 * gallery has been rebuilt, and only then checks the files on disk and the views. hide and
 * doubleTap build fixtures and gestures that several tests share, and grantAnswer answers the
 * activity's storage request as granted.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.VaultHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.syvidor.light.app_lock_water.hide_adapter.EnableDisableViewPager;
import com.syvidor.light.app_lock_water.hide_adapter.ViewImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VaultPhotoTest {

    @Test
    public void addHidesPickedPhotosUnderBase64NamesGroupedByFolder() throws Exception {
        // Two photos share DCIM/Camera and one sits alone in Pictures/Shots, so the gallery should
        // end with two groups that count 2 and 1.
        File a = photo("DCIM/Camera/a.png"), b = photo("DCIM/Camera/b.png"), c = photo("Pictures/Shots/c.png");
        grantStorage();
        MainActivity main = openHiddenBag().get();
        main.findViewById(R.id.Add_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(AlbumSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        // Add asks the picker for at most 500 images through the limit extra, which the picker
        // reads to cap how many rows may be checked.
        assertEquals(500, pick.intent.getIntExtra("limit", 0));

        // The picker is built from the very intent MainActivity sent, so it sees the same limit;
        // its content root is a vertical LinearLayout with the ListView at index 0 and the Done
        // button at index 1, which the next lines reach by position.
        Activity picker = Robolectric.buildActivity(AlbumSelectActivity.class, pick.intent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView list = (ListView) root.getChildAt(0);
        // Running pending work first lets the ListView lay out its rows, so getChildAt below
        // returns real rows to click.
        idle();
        // The list is in multiple-choice mode, so each click toggles that row's check; clicking
        // rows 0, 1 and 2 checks all three images.
        for (int i = 0; i < 3; i++) list.performItemClick(list.getChildAt(i), i, i);
        root.getChildAt(1).performClick();
        // The picker's result code and data are handed to MainActivity by hand, matched to the
        // original request through the same intent.
        shadowOf(main).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        // The test polls for the adapter instead of assuming the gallery is ready right after the
        // result is delivered.
        await(() -> ((ExpandableListView) main.findViewById(R.id.hide_photo_gallery)).getExpandableListAdapter() != null);
        ExpandableListView gallery = (ExpandableListView) main.findViewById(R.id.hide_photo_gallery);
        // A move rather than a copy: for each photo the original must be gone and its vault file
        // present.
        for (File f : new File[]{a, b, c}) {
            assertFalse(f.exists());
            assertTrue(hidden(".Photo", f).exists());
        }
        // Exactly three files in the vault means nothing extra, such as a duplicate, was written
        // next to the hidden photos.
        assertEquals(3, vault(".Photo").list().length);
        assertEquals(2, gallery.getExpandableListAdapter().getGroupCount());
        // A group's label is its folder's last name with the photo count in brackets, e.g.
        // DCIM/Camera holding a and b gives Camera(2); Camera comes first and Shots second.
        assertEquals("Camera(2)", ((TextView) gallery.getChildAt(0).findViewById(R.id.foler_name)).getText().toString());
        assertEquals("Shots(1)", ((TextView) gallery.getChildAt(1).findViewById(R.id.foler_name)).getText().toString());
        // Group 0 is Camera, with its two photos.
        GridView grid = open(main, R.id.hide_photo_gallery, 0, 2);
        for (int i = 0; i < 2; i++) {
            // Every thumbnail in the grid must be a bitmap 150 pixels wide.
            assertEquals(150, ((BitmapDrawable) ((ImageView) grid.getChildAt(i).findViewById(R.id.hide_img)).getDrawable()).getBitmap().getWidth());
        }
    }

    @Test
    public void unhideRestoresAndDeleteRemovesSelectedPhotos() throws Exception {
        File a = photo("DCIM/Camera/a.png"), b = photo("DCIM/Camera/b.png"), c = photo("Pictures/Shots/c.png");
        // The photos are put into the vault directly with hide, without going through the picker.
        for (File f : new File[]{a, b, c}) hide(f);
        // Deleting the now empty DCIM/Camera folder means that a's later return to it needs the
        // parent folder recreated.
        assertTrue(a.getParentFile().delete());
        grantStorage();
        MainActivity main = openHiddenBag().get();
        // With nothing selected, Unhide and Delete must each just show the prompt toast.
        main.findViewById(R.id.select_unlock).performClick();
        assertEquals("Please Selecte image", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.select_delete).performClick();
        assertEquals("Please Selecte image", ShadowToast.getTextOfLatestToast());

        GridView grid = open(main, R.id.hide_photo_gallery, 0, 2);
        View cell = cell(grid, hidden(".Photo", a));
        // Tapping a photo's image toggles its selection, which shows the select_ico mark on that
        // cell.
        cell.findViewById(R.id.hide_img).performClick();
        assertEquals(View.VISIBLE, cell.findViewById(R.id.select_ico).getVisibility());
        // The current gallery view is kept so reloaded can tell when Unhide has put a new one in
        // its place; checking the adapter alone would pass at once on the old gallery.
        View shown = main.findViewById(R.id.hide_photo_gallery);
        main.findViewById(R.id.select_unlock).performClick();
        reloaded(main, shown);
        assertTrue(a.exists());
        assertFalse(hidden(".Photo", a).exists());
        // Three hidden photos less the restored a leaves two.
        assertEquals(2, vault(".Photo").list().length);

        // After a is restored Camera holds only b, and group 1 is Shots with c alone.
        grid = open(main, R.id.hide_photo_gallery, 1, 1);
        cell(grid, hidden(".Photo", c)).findViewById(R.id.hide_img).performClick();
        shown = main.findViewById(R.id.hide_photo_gallery);
        main.findViewById(R.id.select_delete).performClick();
        reloaded(main, shown);
        assertFalse(hidden(".Photo", c).exists());
        // Delete removes the vault file without restoring it, so c is found nowhere afterwards.
        assertFalse(c.exists());
        // Only Camera, now holding b, remains, so there is one group.
        assertEquals(1, ((ExpandableListView) main.findViewById(R.id.hide_photo_gallery)).getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void viewIconPagesThroughTheFolderAndDoubleTapZoomStopsPaging() throws Exception {
        // hide returns the vault file, so a and b here name the hidden files, not the originals.
        File a = hide(photo("DCIM/Camera/a.png")), b = hide(photo("DCIM/Camera/b.png"));
        grantStorage();
        MainActivity main = openHiddenBag().get();
        // The view_img icon of b's cell opens the full-screen viewer rather than toggling the
        // selection.
        cell(open(main, R.id.hide_photo_gallery, 0, 2), b).findViewById(R.id.view_img).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewImage.class.getName(), intent.getComponent().getClassName());
        // The viewer gets the folder's file names in folder_array; b's index there is the page it
        // must open at, so the test does not rely on any order of that list.
        int at = intent.getStringArrayListExtra("folder_array").indexOf(b.getName());

        ViewImage view = Robolectric.buildActivity(ViewImage.class, intent).setup().get();
        EnableDisableViewPager pager = (EnableDisableViewPager) view.findViewById(R.id.full_screen_pager);
        TextView indicator = (TextView) view.findViewById(R.id.image_indicator);
        assertEquals(at, pager.getCurrentItem());
        // The indicator counts from one: with b at index 1 it reads 2/2.
        assertEquals((at + 1) + "/2", indicator.getText().toString());
        ImageView image = (ImageView) pager.getChildAt(0).findViewById(R.id.full_screen_img);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        // Viewing must neither move nor unhide either file.
        assertTrue(a.exists() && b.exists());

        doubleTap(image);
        // A double tap on the image must turn paging off.
        assertFalse(pager.isEnabled());
        MotionEvent swipe = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
        // A disabled pager must neither intercept nor consume a touch, so a drag cannot change the
        // page.
        assertFalse(pager.onInterceptTouchEvent(swipe) || pager.onTouchEvent(swipe));
        // A second double tap must turn paging back on.
        doubleTap(image);
        assertTrue(pager.isEnabled());
        // With two pages, 1 - at is the other one, and the indicator then reads (2 - at)/2, e.g.
        // moving from index 0 to page 1 shows 2/2.
        pager.setCurrentItem(1 - at);
        assertEquals((2 - at) + "/2", indicator.getText().toString());
    }

    @Test
    public void emptyVaultShowsOnlyAddAcrossTheRowAndNoSpinner() throws Exception {
        grantStorage();
        MainActivity main = openHiddenBag().get();
        // An empty vault must leave no progress spinner showing once the screen has loaded.
        assertEquals(View.GONE, main.findViewById(R.id.photo_progress).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.select_unlock).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.select_delete).getVisibility());
        // With nothing hidden, Unhide and Delete are gone and Add stretches across the whole row.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.findViewById(R.id.Add_photo).getLayoutParams().width);
        main.findViewById(R.id.video_btn).performClick();
        // Pending work is run so the video vault is in place before its buttons are checked.
        idle();
        assertEquals(View.GONE, main.findViewById(R.id.select_unlock_video).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.select_delete_video).getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, main.findViewById(R.id.Add_video).getLayoutParams().width);
    }

    @Test
    public void photoAndVideoButtonsAskForStorageAndShowTheirVaultOnceGranted() throws Exception {
        // Storage is not granted here, so the Video button must ask for it before its vault
        // appears.
        MainActivity main = openHiddenBag().get();
        main.findViewById(R.id.video_btn).performClick();
        grantAnswer(main);
        // Only the chosen vault is shown: the video gallery is present and the photo gallery
        // absent.
        assertNotNull(main.findViewById(R.id.hide_video_gallery));
        assertNull(main.findViewById(R.id.hide_photo_gallery));

        // grantAnswer left storage granted, so it is withdrawn here to make the Photo button ask
        // again.
        shadowOf(main.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.findViewById(R.id.photo_btn).performClick();
        grantAnswer(main);
        assertNotNull(main.findViewById(R.id.hide_photo_gallery));
        assertNull(main.findViewById(R.id.hide_video_gallery));
    }

    /**
     * Answers the activity's latest storage request as granted, both in the permission state the
     * shadow reports and by sending the grant result back to the activity, then runs pending work
     * so the vault it opens can appear.
     */
    private static void grantAnswer(MainActivity main) {
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        // The request must be for WRITE_EXTERNAL_STORAGE, checked as its first permission.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        grantStorage();
        // delivered as the system does, through the activity's permission result dispatch
        Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{PackageManager.PERMISSION_GRANTED});
        // The request code is taken from the recorded request so the activity matches the answer
        // to its own prompt.
        shadowOf(main).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK, answer);
        idle();
    }

    @Test
    public void unhideLeavesPhotosWhoseNameDecodesToTheDataDirOrARelativePath() throws Exception {
        // A target path inside the app's private data directory.
        File data = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "files/x.png");
        // relative is named by the Base64 of rel/y.png, a path that is not absolute; NO_WRAP keeps
        // line breaks out of the name.
        File inData = hidden(".Photo", data), relative = new File(vault(".Photo"), Base64.encodeToString("rel/y.png".getBytes(), Base64.NO_WRAP));
        // Both vault files are written directly with one byte each, and neither has an original on
        // disk.
        write(".App_lock/.Photo/" + inData.getName(), new byte[]{1});
        write(".App_lock/.Photo/" + relative.getName(), new byte[]{1});
        grantStorage();
        MainActivity main = openHiddenBag().get();
        // Each sits alone in its own group: inData in group 0 and relative in group 1, and both
        // are selected.
        cell(open(main, R.id.hide_photo_gallery, 0, 1), inData).findViewById(R.id.hide_img).performClick();
        cell(open(main, R.id.hide_photo_gallery, 1, 1), relative).findViewById(R.id.hide_img).performClick();
        View shown = main.findViewById(R.id.hide_photo_gallery);
        main.findViewById(R.id.select_unlock).performClick();
        reloaded(main, shown);
        // Unhide must take neither target: both vault files stay where they are and nothing is
        // created in the data directory.
        assertTrue(inData.exists() && relative.exists());
        assertFalse(data.exists());
    }

    /** Moves a photo into the vault under the Base64 of its path, as Add does. */
    private static File hide(File f) {
        // The vault folder is made first, because renameTo gives false when the target's parent
        // does not exist.
        vault(".Photo").mkdirs();
        // The rename result is asserted so that a failed setup stops the test at once instead of
        // failing later for another reason.
        assertTrue(f.renameTo(hidden(".Photo", f)));
        return hidden(".Photo", f);
    }

    private static void doubleTap(View v) {
        // Four events share one down time and follow 60 ms apart at the same point, giving down,
        // up, down, up within 180 ms, inside the platform's double-tap timeout.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60 * i, actions[i], 10, 10, 0));
    }

    /** Waits for the vault shown in place of the given gallery to get its adapter. */
    private static void reloaded(MainActivity main, View old) throws Exception {
        // Both conditions are needed: a new gallery view in place of the old one, and that view
        // already holding its adapter.
        await(() -> main.findViewById(R.id.hide_photo_gallery) != old
                && ((ExpandableListView) main.findViewById(R.id.hide_photo_gallery)).getExpandableListAdapter() != null);
    }

}
