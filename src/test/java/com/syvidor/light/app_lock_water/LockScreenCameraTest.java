/*
 * Tests the camera panel on LockScreen with "camera_enable" set, through a shadow Camera that
 * returns a real JPEG and can be made to fail to open. setUp stores a PIN, clears failingOpens and
 * gives the back camera three colour effects. The tests read LockScreen's private mCamera to check
 * which camera is open and previewing. Photos are counted as files under DCIM/Camera on external
 * storage.
 */
package com.syvidor.light.app_lock_water;

import static com.syvidor.light.app_lock_water.LockFixtures.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.hardware.Camera;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** The lock-screen camera, with "camera_enable" set in the prefs "Setting". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LockScreenCameraTest.JpegCamera.class)
public class LockScreenCameraTest {

    /** A picture is a JPEG, as a device's camera gives; the next failingOpens opens fail, as a busy camera's do. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * A static count of opens that must throw; each open decrements it while it is positive,
         * and setUp sets it to 0.
         */
        static int failingOpens;
        @RealObject
        private Camera real;

        @Implementation
        protected static Camera open() {
            // The no-argument open goes through open(0) so that failingOpens applies to it too.
            return open(0);
        }

        @Implementation
        protected static Camera open(int cameraId) {
            if (failingOpens > 0) {
                failingOpens--;
                throw new RuntimeException("Fail to connect to camera service");
            }
            return ShadowCamera.open(cameraId);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Encodes a black 40 by 30 RGB image as JPEG and passes the bytes with the real
                // Camera to the jpeg callback; the shutter and raw callbacks are not called.
                ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", out);
                jpeg.onPictureTaken(out.toByteArray(), real);
            } catch (IOException e) {
                // An encoding failure becomes an AssertionError so the test fails.
                throw new AssertionError(e);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        reset();
        JpegCamera.failingOpens = 0;
        storePin("1357");
        prefs("Setting").edit().putBoolean("camera_enable", true).commit();
        // The back camera, id 0, is given the effects none, mono and negative; the three grid
        // cells checked later rely on these parameters being kept after release.
        Camera back = Camera.open(0);
        back.getParameters().set("effect-values", "none,mono,negative");
        back.release();
    }

    private static Camera camera(LockScreen screen) {
        // Reads LockScreen's private field mCamera by reflection.
        return ReflectionHelpers.getField(screen, "mCamera");
    }

    private static int photos() {
        String[] names = new File(android.os.Environment.getExternalStorageDirectory(), "DCIM/Camera").list();
        // list returns null when the directory does not exist, which counts as no photos.
        return names == null ? 0 : names.length;
    }

    private static void awaitPhotos(int count) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s, and then asserts the exact count.
        for (int i = 0; i < 500 && photos() < count; i++) {
            Thread.sleep(20);
        }
        assertEquals("photos under DCIM/Camera", count, photos());
    }

    @Test
    public void theCameraPreviewsShootsSwitchesAndCloses() throws Exception {
        LockScreen screen = lockedMailScreen();
        View button = screen.findViewById(R.id.camera_btn);
        View panel = screen.findViewById(R.id.camera_layout);
        View shutter = screen.findViewById(R.id.camera_click);
        assertEquals(View.GONE, panel.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, shutter.getVisibility());
        Camera front = camera(screen);
        // Opening the panel uses the front camera first, CAMERA_FACING_FRONT.
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(front).isPreviewing());
        assertSame(((SurfaceView) screen.findViewById(R.id.camera_view)).getHolder(), shadowOf(front).getPreviewDisplay());

        // the front camera has no colour effects: the dialog offers none and the preview goes on
        screen.findViewById(R.id.camera_theme).performClick();
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(0, ((GridView) none.findViewById(R.id.camera_theme_grid)).getAdapter().getCount());
        none.dismiss();
        assertTrue(shadowOf(front).isPreviewing());

        long t = SystemClock.uptimeMillis();
        // A down and then an up 50 ms later on the shutter takes one photo, and a consumed
        // volume-up key takes a second.
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shutter.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        awaitPhotos(1);
        assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        awaitPhotos(2);

        // Switching releases the front camera and opens the back one, id 0, which must be
        // previewing.
        screen.findViewById(R.id.camera_change).performClick();
        assertTrue(shadowOf(front).isReleased());
        Camera back = camera(screen);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(back).isPreviewing());

        // Each click moves the flash mode on, from off to auto.
        screen.findViewById(R.id.camera_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, back.getParameters().getFlashMode());
        screen.findViewById(R.id.camera_flash).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_AUTO, back.getParameters().getFlashMode());

        screen.findViewById(R.id.camera_theme).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView grid = (GridView) dialog.findViewById(R.id.camera_theme_grid);
        assertEquals("one cell per colour effect", 3, grid.getAdapter().getCount());
        // Position 1 of none, mono, negative is mono; picking it sets the effect and closes the
        // dialog.
        grid.performItemClick(null, 1, 1);
        assertEquals("mono", camera(screen).getParameters().getColorEffect());
        assertFalse(dialog.isShowing());

        screen.findViewById(R.id.camera_close).performClick();
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, button.getVisibility());
    }

    @Test
    public void aFrontCameraThatDoesNotOpenGivesWayToTheBackOneOrNoPanel() {
        // With one failed open the front camera gives way to the back one, and the button stays;
        // with three failed opens no camera opens and the button is hidden.
        JpegCamera.failingOpens = 1;
        LockScreen screen = openLockScreen(lockFor(MAIL)).get();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera(screen)).isPreviewing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.camera_btn).getVisibility());

        JpegCamera.failingOpens = 3;
        screen = openLockScreen(lockFor(MAIL)).get();
        assertEquals(View.GONE, screen.findViewById(R.id.camera_btn).getVisibility());
    }

    @Test
    public void anEffectPastTheOtherCameraListSurvivesTheSwitch() {
        // The front camera gets only "none", so index 2 exists only in the back camera's list.
        Camera front = Camera.open(Camera.CameraInfo.CAMERA_FACING_FRONT);
        front.getParameters().set("effect-values", "none");
        front.release();
        LockScreen screen = openLockScreen(lockFor(MAIL)).get();
        screen.findViewById(R.id.camera_change).performClick();
        screen.findViewById(R.id.camera_theme).performClick();
        ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.camera_theme_grid)).performItemClick(null, 2, 2);
        screen.findViewById(R.id.camera_change).performClick();
        assertTrue(shadowOf(camera(screen)).isPreviewing());
        screen.findViewById(R.id.camera_change).performClick();
        assertEquals("negative", camera(screen).getParameters().getColorEffect());
    }

    @Test
    public void leavingTheLockScreenGivesTheCameraBackAndReturningTakesItAgain() {
        ActivityController<LockScreen> lock = openLockScreen(lockFor(MAIL));
        Camera held = camera(lock.get());
        // Pausing and stopping the activity releases the camera, and restarting and resuming it
        // opens a new previewing one.
        lock.pause().stop();
        assertTrue(shadowOf(held).isReleased());
        lock.restart().resume();
        assertTrue(shadowOf(camera(lock.get())).isPreviewing());
    }

    @Test
    public void withTheCameraOffThereIsNoCameraButton() {
        prefs("Setting").edit().putBoolean("camera_enable", false).commit();
        LockScreen screen = openLockScreen(lockFor(MAIL)).get();
        assertEquals(View.GONE, screen.findViewById(R.id.camera_btn).getVisibility());
        // With the camera off, volume-up is not consumed and no photo is written.
        assertFalse(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(0, photos());
    }
}
