package com.syvidor.light.app_lock_water;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Test host for the Hidden Bag: files on the shadow's external storage and a MediaStore over them. */
public class VaultHost {

    /** Lists the images (or, under a video uri, the .mp4 files) outside hidden folders. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            boolean video = uri.getPath().contains("/video/");
            MatrixCursor c = new MatrixCursor(projection);
            for (File f : list(Environment.getExternalStorageDirectory(), new ArrayList<File>())) {
                if (f.getName().endsWith(".mp4") != video
                        || (args != null && !f.getPath().contains(args[0].replace("%", "")))) continue;
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) {
                    row[i] = projection[i].equals(MediaStore.MediaColumns.DATA) ? f.getAbsolutePath() : f.getName();
                }
                c.addRow(row);
            }
            return c;
        }

        private static ArrayList<File> list(File dir, ArrayList<File> out) {
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (files[i].getName().startsWith(".")) continue;
                if (files[i].isDirectory()) list(files[i], out); else out.add(files[i]);
            }
            return out;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    static void grantStorage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** Starts the app as a returning user and selects the Hidden Bag tab. */
    static ActivityController<MainActivity> openHiddenBag() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        RuntimeEnvironment.getApplication().getSharedPreferences("Setting", Context.MODE_PRIVATE).edit().putBoolean("first_time", false).commit();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) main.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        idle();
        return main;
    }

    /** A real PNG (the app's own background drawable) at the given path under external storage. */
    static File photo(String path) throws Exception {
        return write(path, Files.readAllBytes(Paths.get("src/main/res/drawable/background.png")));
    }

    static File write(String path, byte[] data) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return f;
    }

    /** The vault folder (".Photo" or ".Video") and a file in it hidden under the Base64 of its original path. */
    static File vault(String kind) {
        return new File(Environment.getExternalStorageDirectory(), ".App_lock/" + kind);
    }

    static File hidden(String kind, File original) {
        return new File(vault(kind), Base64.encodeToString(original.getAbsolutePath().getBytes(), Base64.NO_WRAP));
    }

    /** Opens a folder group of a vault gallery and returns its grid once all its thumbnails are done. */
    static GridView open(Activity main, int gallery, int group, int count) throws Exception {
        long packed = ExpandableListView.getPackedPositionForGroup(group);
        await(() -> main.findViewById(gallery) != null && ((ViewGroup) main.findViewById(gallery)).getChildCount() > group);
        ExpandableListView list = (ExpandableListView) main.findViewById(gallery);
        list.performItemClick(list.getChildAt(list.getFlatListPosition(packed)), list.getFlatListPosition(packed), group);
        await(() -> list.getChildAt(list.getFlatListPosition(packed) + 1) instanceof ViewGroup
                && ((GridView) list.getChildAt(list.getFlatListPosition(packed) + 1).findViewById(R.id.hide_folder_pic)).getChildCount() == count);
        GridView grid = (GridView) list.getChildAt(list.getFlatListPosition(packed) + 1).findViewById(R.id.hide_folder_pic);
        for (int i = 0; i < count; i++) {
            ImageView thumb = (ImageView) grid.getChildAt(i).findViewById(R.id.hide_img);
            // the 96 px app icon shows until the loader ends: with a 150 px thumbnail, or none (no video decoder here)
            await(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap() == null
                    || ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 150);
        }
        return grid;
    }

    /** The grid cell of a hidden file. */
    static View cell(GridView grid, File hidden) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (hidden.getPath().equals(grid.getChildAt(i).findViewById(R.id.hide_img).getTag())) return grid.getChildAt(i);
        }
        throw new AssertionError(hidden + " not shown");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle();
        }
        idle();
    }
}
