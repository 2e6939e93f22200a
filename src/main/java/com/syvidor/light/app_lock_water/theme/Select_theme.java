/*
 * Lets the user page through five theme previews and apply one by saving the chosen index and a
 * matching background image. A ViewPager listener keeps selected_theme in step with the visible
 * page. The apply button shows a blocking progress dialog and starts a worker thread. That thread
 * writes the index to the "Setting" preferences, decodes the background with the same index,
 * stores it through saveToInternalStorage and records the returned path. Dismissing the dialog and
 * closing the screen are posted back to the main thread, because views may only be touched there.
 */
package com.syvidor.light.app_lock_water.theme;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Select_theme extends AppCompatActivity {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private ViewPager theme_pager;
    /**
     * Starts at 0, matching the pager's first page, so applying without swiping picks the first
     * theme.
     */
    private int selected_theme = 0;
    private Button apply_theme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_theme);

        // Both commits in the click handler write through this one editor to the private "Setting"
        // file.
        preferences = getSharedPreferences("Setting",MODE_PRIVATE);
        editor = preferences.edit();


        apply_theme = (Button) findViewById(R.id.apply_theme);
        theme_pager = (ViewPager) findViewById(R.id.theme_pager);
        // Preview drawables for the pager. The page position indexes both this array and
        // background below, so the two must keep the same length and order.
        final Integer[] theme = {R.drawable.theme1,R.drawable.theme2,R.drawable.theme3,R.drawable.theme4,R.drawable.theme5};

        ThemeAdapter adapter = new ThemeAdapter(getApplicationContext(),theme);

        theme_pager.setAdapter(adapter);
        theme_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                selected_theme = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Full backgrounds matched to theme by index: with page 2 selected, the preview is theme3
        // and bg_fr3 is decoded and saved.
        final Integer[] background = {R.drawable.bg_fr1,R.drawable.bg_fr2,R.drawable.bg_fr3,R.drawable.bg_fr4,R.drawable.bg_fr5};
        apply_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ProgressDialog progressDialog = new ProgressDialog(Select_theme.this);
                progressDialog.setMessage("Please Wait");
                // The dialog cannot be dismissed by the user, so nothing can be tapped again while
                // the bitmap is being written.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // Decoding and writing the image happen off the main thread so the UI does not
                // stall.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        editor.putInt("selected_theme",selected_theme);
                        // The index is committed before the slow image work. The flag and path
                        // follow in a second commit once the file is written.
                        editor.commit();

                        Bitmap b = BitmapFactory.decodeResource(getResources(),background[selected_theme]);
                        String path = saveToInternalStorage(b);
                        editor.putBoolean("wallpaper_selected",true);
                        editor.putString("wallpaper",path);
                        editor.commit();
                        // Dismissing the dialog and calling finish must run on the main thread, so
                        // they are posted to its looper after both commits.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                finish();
                            }
                        });
                    }
                }).start();
            }
        });

    }
    /**
     * Builds one page per drawable id, scaling each decoded image to 300 by 500 pixels for the
     * preview.
     */
    public class ThemeAdapter extends PagerAdapter {
        private final Integer[] theme;
        private final Context context;

        public ThemeAdapter(Context applicationContext, Integer[] theme) {
            context = applicationContext;
            this.theme = theme;
        }

        @Override
        public int getCount() {
            return theme.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so comparing identity is
            // enough to match a view to its page.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = getLayoutInflater().inflate(R.layout.wallpaper,container,false);
            ImageView wallpaper = (ImageView) v.findViewById(R.id.wallpaper);

            Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(context.getResources(),theme[position]),300,500,false);
            wallpaper.setImageBitmap(bmp);
            // The page must be attached to the container here, because the pager only keeps the
            // returned key.
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
    /**
     * Writes the bitmap to wallpaper.jpg in the app-private Wallpaper directory, replacing any
     * earlier file. It returns the absolute path of that directory, which the caller saves under
     * "wallpaper".
     */
    public String saveToInternalStorage(Bitmap bitmapImage){
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("Wallpaper", Context.MODE_PRIVATE);
        if(!directory.exists())
        {

            directory.mkdir();
        }
        File mypath = new File(directory,"wallpaper.jpg");

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(mypath);
            // Use the compress method on the BitMap object to write image to the OutputStream
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (Exception e) {
            // Write failures are only printed, and the directory path is returned either way.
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
}
