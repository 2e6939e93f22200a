/*
 * Lets the user page through twelve bundled wallpaper drawables and save the chosen one as a
 * full-window image. A ViewPager fed by WallAdapter shows scaled previews, and its page listener
 * records the current index in selectedpage. Pressing the apply button shows a blocking spinner. A
 * worker thread then scales the chosen drawable to the decor view's size, writes it to a private
 * file, and stores a flag and the directory path in the "Setting" preferences. The thread finally
 * posts back to the main looper to close the activity and load an interstitial ad, which is shown
 * once it has loaded.
 */
package com.syvidor.light.app_lock_water.prefrence;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Wallpaper extends AppCompatActivity {
    SharedPreferences preferences;
    /**
     * Opened on the "Setting" file in onCreate; the worker thread writes the wallpaper flag and
     * path through it.
     */
    SharedPreferences.Editor editor;
    ViewPager wall_pager;
    Button apply_wall;
    /**
     * Created on each apply press and dismissed by the worker thread once the file and preferences
     * are written.
     */
    private ProgressDialog dialog;
    private InterstitialAd mInterstitialAd;
    /**
     * Index into wall of the page shown in the pager; it stays 0 until the user swipes, so
     * applying without swiping picks the first wallpaper.
     */
    private int selectedpage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wall_setting_layout);

        preferences = getSharedPreferences("Setting", Context.MODE_PRIVATE);
        editor = preferences.edit();

        wall_pager = (ViewPager) findViewById(R.id.wall_pager);
        apply_wall = (Button) findViewById(R.id.apply_wall);
        // The array order is the page order: page position n maps to wall[n] both for the preview
        // and for the apply step.
        final Integer[] wall = {R.drawable.wallpaper1, R.drawable.wallpaper2
                , R.drawable.wallpaper3, R.drawable.wallpaper4, R.drawable.wallpaper5
                , R.drawable.wallpaper6, R.drawable.wallpaper7, R.drawable.wallpaper8
                , R.drawable.wallpaper9, R.drawable.wallpaper10, R.drawable.wallpaper11
                , R.drawable.wallpaper12
        };

        WallAdapter adpater = new WallAdapter(getApplicationContext(), wall);
        wall_pager.setAdapter(adpater);

        wall_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only selection changes matter here, so the scroll callbacks are left empty.
                selectedpage = position;


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        apply_wall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fetched on the main thread and held final so the worker thread can read it; the
                // cast to BitmapDrawable below needs a bitmap-backed drawable.
                final Drawable selected_wall = getResources().getDrawable(wall[selectedpage]);
                dialog = new ProgressDialog(Wallpaper.this);
                dialog.setMessage("Please Wait");
                // Not cancellable, so the user cannot leave the screen before the save finishes.
                dialog.setCancelable(false);
                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setIndeterminate(true);
                dialog.show();

                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A copy, since the resource cache shares the drawable's bitmap with later
                        // loads and this one is recycled below.
                        Bitmap b = ((BitmapDrawable) selected_wall).getBitmap().copy(Bitmap.Config.ARGB_8888, false);
                        // The image is stretched to exactly the window size without keeping its
                        // aspect ratio; on a 1080x1920 window the bitmap becomes 1080x1920.
                        int width = getWindow().getDecorView().getWidth();
                        int height = getWindow().getDecorView().getHeight();

                        Bitmap bmp = Bitmap.createScaledBitmap(b, width, height, false);
                        // The unscaled copy is no longer needed once the scaled one exists.
                        b.recycle();
                        // The returned string is the directory, not the file, so a reader of
                        // "wallpaper" must append "wallpaper.jpg" itself.
                        String path = saveToInternalStorage(bmp);
                        editor.putBoolean("wallpaper_selected", true);
                        editor.putString("wallpaper", path);
                        // commit blocks until the write finishes, which here happens on the worker
                        // thread before the activity is closed.
                        editor.commit();

                        dialog.dismiss();

                        // Finishing the activity and starting the ad are posted to the main
                        // thread's looper rather than run on the worker thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Wallpaper.this.finish();
                                // Built on the application context, so loading still goes on after
                                // this activity has been told to finish.
                                mInterstitialAd = new InterstitialAd(getApplicationContext());
                                mInterstitialAd.setAdUnitId(getString(R.string.main_screen_instru));
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mInterstitialAd.loadAd(adRequest);
                                // When loading completes, the ad is shown through
                                // showInterstitial.
                                mInterstitialAd.setAdListener(new AdListener() {
                                    @Override
                                    public void onAdLoaded() {
                                        showInterstitial();
                                    }
                                });

                            }
                        });
                    }
                });
                t.start();

            }
        });

    }

    /**
     * Shows the interstitial only if it has finished loading; it is called from onAdLoaded.
     */
    private void showInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    /**
     * Writes the bitmap into the app's private "Wallpaper" directory and returns that directory's
     * absolute path; stream errors are printed rather than thrown.
     */
    private String saveToInternalStorage(Bitmap bitmapImage) {
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        // Private app directory "app_Wallpaper"
        File directory = cw.getDir("Wallpaper", Context.MODE_PRIVATE);
        // Create the directory if missing
        if (!directory.exists()) {
            directory.mkdir();
        }
        // The file name is fixed, so each save replaces the previous wallpaper; the content
        // written below is PNG whatever the extension says.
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
        return directory.getAbsolutePath();
    }

    /**
     * Builds one page per wallpaper id, each an inflated layout holding a 300x500 preview.
     */
    private class WallAdapter extends PagerAdapter {
        private final Context context;
        private final Integer[] wall;

        public WallAdapter(Context c, Integer[] wall) {
            this.context = c;
            this.wall = wall;
        }

        @Override
        public int getCount() {
            return wall.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getLayoutInflater().inflate(R.layout.wallpaper, container, false);
            ImageView wallpaper = (ImageView) v.findViewById(R.id.wallpaper);

            // Decodes the full resource and scales it to a fixed 300x500 preview; only the scaled
            // bitmap is displayed, so the full-size one is recycled after use.
            Bitmap b = BitmapFactory.decodeResource(context.getResources(), wall[position]);
            Bitmap bmp = Bitmap.createScaledBitmap(b, 300, 500, false);
            wallpaper.setImageBitmap(bmp);


            container.addView(v);
            b.recycle();
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned as the key for this position.
            container.removeView((View) object);
        }
    }
}
