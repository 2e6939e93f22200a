/*
 * Checks the video vault of MainActivity's hidden bag under Robolectric: picking videos through
 * VideoActivity's folder grid and VideoSecondActivity's checkable video grid, the wait for read
 * access, keeping a single check mark while the grid recycles rows, and playing, unhiding and
 * deleting hidden videos. Each flow is followed across activities by taking the started intent
 * from a shadow and building the next activity from it. The test then waits with await until the
 * rebuilt vault gallery appears before checking the files on disk and the views.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.VaultHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.syvidor.light.app_lock_water.video.VideoActivity;
import com.syvidor.light.app_lock_water.video.VideoSecondActivity;
import com.syvidor.light.app_lock_water.video_hide.ViewVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VaultVideoTest {

    @Test
    public void addHidesVideosCheckedInAFolderUnderBase64Names() throws Exception {
        // a and b lie in Movies/Trip, and c in DCIM/Clips, which must stay untouched.
        File a = write("Movies/Trip/a.mp4", new byte[]{1, 2}), b = write("Movies/Trip/b.mp4", new byte[]{3});
        File c = write("DCIM/Clips/c.mp4", new byte[]{4});
        // the folder's query matches "Trip" anywhere in the path; only videos right in the folder may show
        write("Movies/Trip/Old/d.mp4", new byte[]{5});
        write("Movies/Trip2/e.mp4", new byte[]{6});
        grantStorage();
        ActivityController<MainActivity> controller = openHiddenBag();
        MainActivity main = controller.get();
        main.findViewById(R.id.video_btn).performClick();
        // Pending work is run so the video vault is in place before Add video is clicked.
        idle();
        main.findViewById(R.id.Add_video).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

        VideoActivity folders = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        GridView grid = (GridView) folders.findViewById(R.id.video_grid);
        // Four folders hold videos, Trip, Clips, Trip/Old and Trip2, so the folder grid must show
        // four tiles.
        await(() -> grid.getChildCount() == 4);
        View trip = null;
        for (int i = 0; i < 4; i++) {
            // Every folder tile must carry a thumbnail drawable; the tile named Trip is kept to be
            // opened.
            assertNotNull(((ImageView) grid.getChildAt(i).findViewById(R.id.video_item)).getDrawable());
            String name = ((TextView) grid.getChildAt(i).findViewById(R.id.video_folder_name)).getText().toString();
            if (name.equals("Trip")) trip = grid.getChildAt(i);
        }
        // Opening a folder must finish the folder list; the intent for VideoSecondActivity is then
        // read from the application's shadow.
        trip.performClick();
        assertTrue(folders.isFinishing());
        intent = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(VideoSecondActivity.class.getName(), intent.getComponent().getClassName());

        AppCompatActivity second = Robolectric.buildActivity(VideoSecondActivity.class, intent).setup().get();
        GridView videos = (GridView) second.findViewById(R.id.foler_video_grid);
        // Only a.mp4 and b.mp4 lie right in Trip, so exactly two cells must appear although
        // Old/d.mp4 and Trip2/e.mp4 also have Trip in their paths.
        await(() -> videos.getChildCount() == 2);
        for (int i = 0; i < 2; i++) videos.getChildAt(i).findViewById(R.id.video_img).performClick();
        // The action bar title counts the checked videos, so two clicks give "2 Video Selected".
        assertEquals("2 Video Selected", second.getSupportActionBar().getTitle().toString());
        // The video_add menu item must finish the list after hiding the checked videos.
        shadowOf(second).clickMenuItem(R.id.video_add);
        assertTrue(second.isFinishing());

        View shown = main.findViewById(R.id.hide_video_gallery);
        // Pausing and resuming MainActivity, as returning from the picker would, is what lets it
        // rebuild the video gallery awaited below.
        controller.pause().resume();
        await(() -> main.findViewById(R.id.hide_video_gallery) != shown
                && ((ExpandableListView) main.findViewById(R.id.hide_video_gallery)).getExpandableListAdapter() != null);
        assertFalse(a.exists() || b.exists());
        assertTrue(hidden(".Video", a).exists() && hidden(".Video", b).exists() && c.exists());
        ExpandableListView gallery = (ExpandableListView) main.findViewById(R.id.hide_video_gallery);
        // The one group is Trip, holding the two hidden videos.
        assertEquals("Trip(2)", ((TextView) gallery.getChildAt(0).findViewById(R.id.foler_name)).getText().toString());
    }

    @Test
    public void theFolderListWaitsForReadAccess() throws Exception {
        write("Movies/Trip/a.mp4", new byte[]{1});
        // Registers the Media provider under the MediaStore authority so VideoActivity's queries
        // resolve; storage is never granted in this test.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        VideoActivity folders = Robolectric.buildActivity(VideoActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(folders).getLastRequestedPermission();
        // The folder list must ask for exactly one permission, READ_EXTERNAL_STORAGE.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The sleep and idle give any loading work time to finish, yet the grid must still have no
        // adapter because the request was never answered.
        Thread.sleep(500);
        idle();
        assertNull(((GridView) folders.findViewById(R.id.video_grid)).getAdapter());
    }

    @Test
    public void aCheckedVideoAloneKeepsItsMarkWhileTheGridScrolls() throws Exception {
        // Twelve videos, v10 to v21, in one folder, each file holding a distinct byte, so that the
        // grid can be scrolled.
        for (int i = 10; i < 22; i++) write("Movies/Trip/v" + i + ".mp4", new byte[]{(byte) i});
        grantStorage();
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // The video list is opened directly with folder_name set to the folder's full path,
        // skipping VideoActivity.
        AppCompatActivity second = Robolectric.buildActivity(VideoSecondActivity.class, new Intent()
                .putExtra("folder_name", new File(Environment.getExternalStorageDirectory(), "Movies/Trip").getPath())).setup().get();
        GridView videos = (GridView) second.findViewById(R.id.foler_video_grid);
        await(() -> videos.getChildCount() > 0);
        View checked = videos.getChildAt(0).findViewById(R.id.video_img);
        checked.performClick();
        // The tag of the clicked image identifies the checked video, and after each scroll every
        // row's tag is compared with it.
        Object path = checked.getTag();
        // a row up and back: the rows that leave are built again for the ones that come in
        for (int scroll : new int[]{200, -200}) {
            // scrollListBy moves the grid by pixels: 200 down, then 200 back up.
            videos.scrollListBy(scroll);
            idle();
            for (int i = 0; i < videos.getChildCount(); i++) {
                View row = videos.getChildAt(i);
                // Only the row whose tag matches may show the select_video mark; every other row,
                // rebuilt ones included, must have it GONE.
                assertEquals(path.equals(row.findViewById(R.id.video_img).getTag()) ? View.VISIBLE : View.GONE,
                        row.findViewById(R.id.select_video).getVisibility());
            }
        }
        // After scrolling back, the first row must again be the checked video.
        assertEquals(path, videos.getChildAt(0).findViewById(R.id.video_img).getTag());
        // Back drops the selection, which a later vault would otherwise take as picked.
        second.onBackPressed();
    }

    @Test
    public void hiddenVideosPlayInPlaceAndUnhideOrDelete() throws Exception {
        File a = write("Movies/Trip/a.mp4", new byte[]{1}), b = write("Movies/Trip/b.mp4", new byte[]{2});
        File c = write("DCIM/Clips/c.mp4", new byte[]{3});
        vault(".Video").mkdirs();
        // The videos are put into the vault by renaming each file to its hidden path, as hide does
        // in the photo tests.
        for (File f : new File[]{a, b, c}) assertTrue(f.renameTo(hidden(".Video", f)));
        grantStorage();
        MainActivity main = openHiddenBag().get();
        main.findViewById(R.id.video_btn).performClick();
        idle();
        main.findViewById(R.id.select_unlock_video).performClick();
        // With nothing selected, Unhide must just show the prompt toast.
        assertEquals("Please Selecte Video", ShadowToast.getTextOfLatestToast());

        // Group 1 is Trip with a and b; group 0 is Clips with c, as used further down.
        GridView grid = open(main, R.id.hide_video_gallery, 1, 2);
        cell(grid, hidden(".Video", a)).findViewById(R.id.view_img).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ViewVideo.class.getName(), intent.getComponent().getClassName());
        ViewVideo player = Robolectric.buildActivity(ViewVideo.class, intent).setup().get();
        VideoView video = (VideoView) player.findViewById(R.id.video_view);
        // The player reads straight from the vault file, and the count of three files below shows
        // that no copy was made.
        assertEquals(hidden(".Video", a).getAbsolutePath(), shadowOf(video).getVideoPath());
        // Playback must already be running once the activity is set up.
        assertTrue(video.isPlaying());
        assertEquals(3, vault(".Video").list().length);
        assertTrue(hidden(".Video", a).exists() && hidden(".Video", b).exists());

        View cell = cell(grid, hidden(".Video", a));
        cell.findViewById(R.id.hide_img).performClick();
        // Tapping the hidden image selects the video and shows its select_ico mark.
        assertEquals(View.VISIBLE, cell.findViewById(R.id.select_ico).getVisibility());
        View shown = main.findViewById(R.id.hide_video_gallery);
        main.findViewById(R.id.select_unlock_video).performClick();
        // Waits for both a new gallery view and the restored file before checking that the vault
        // copy is gone.
        await(() -> main.findViewById(R.id.hide_video_gallery) != shown && a.exists());
        assertFalse(hidden(".Video", a).exists());

        // Clips is still group 0, with c as its only video.
        cell(open(main, R.id.hide_video_gallery, 0, 1), hidden(".Video", c)).findViewById(R.id.hide_img).performClick();
        View shown2 = main.findViewById(R.id.hide_video_gallery);
        main.findViewById(R.id.select_delete_video).performClick();
        await(() -> main.findViewById(R.id.hide_video_gallery) != shown2 && !hidden(".Video", c).exists());
        assertFalse(c.exists());
        // Three hidden videos, less a unhidden and c deleted, leave only b.
        assertEquals(1, vault(".Video").list().length);
    }
}
