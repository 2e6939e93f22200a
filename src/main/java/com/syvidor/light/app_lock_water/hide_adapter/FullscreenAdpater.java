/*
 * Pager adapter that shows hidden photos full screen, one page per Base64 file name under the
 * external .App_lock/.Photo folder. Each page decodes its file by briefly renaming it with the
 * extension recovered from the decoded name, then renames it back. Pinch zoom, double-tap zoom and
 * drag-while-zoomed all share the adapter-wide scale field and disable paging while zoomed in.
 * Each page registers its own page-change listener that resets zoom on scroll, and stores it in
 * the page's tag so destroyItem can unregister it.
 */
package com.syvidor.light.app_lock_water.hide_adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvidor.light.app_lock_water.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class FullscreenAdpater extends PagerAdapter{

    private final Context context;
    private final ArrayList<String> folder_img;
    private final Activity activity;
    private final ViewPager viewpager;
    private boolean fullscreen = false;
    /**
     * One zoom factor for the whole adapter, not one per page; any page's scroll listener resets
     * it to 1 for all pages.
     */
    private float scale = 1.0f;

    /**
     * Offset between the view's position and the finger's raw screen position at ACTION_DOWN, so a
     * drag keeps the point under the finger fixed.
     */
    private float xcordinate;
    private float ycordinate;

    public FullscreenAdpater(Context c,ArrayList<String> image,ViewPager vp,Activity activity){
        context = c;
        viewpager = vp;
        this.activity = activity;
        this.folder_img = image;
    }

    @Override
    public int getCount() {

        return folder_img.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the page is attached to the container explicitly at the end
        // of instantiateItem.
        View viewLayout = inflater.inflate(R.layout.view_full_screen_layout, null);
        final ImageView full_screen_img = (ImageView) viewLayout.findViewById(R.id.full_screen_img);

        try {
            // Hidden files are named with the Base64 of their original path; the extension is taken from it
            String base64 = folder_img.get(position);
            byte[] data = Base64.decode(base64, Base64.NO_WRAP);
            String fullpath = new String(data,"UTF-8");
            int pos = fullpath.lastIndexOf(".");
            // The code requires a dot after index 0. For a decoded path like /DCIM/a.jpg, ext
            // becomes .jpg. If there is no dot (pos is -1), nothing is decoded and the page stays
            // blank.
            if(pos > 0){
                String ext = fullpath.substring(pos,fullpath.length());
                File folder = new File(Environment.getExternalStorageDirectory() + File.separator + ".App_lock" + File.separator + ".Photo");
                // Temporarily restore the extension so the file can be decoded, then rename it back
                File f = new File(folder.getAbsolutePath() + File.separator + folder_img.get(position));
                File file2 = new File(folder.getAbsolutePath() + File.separator + folder_img.get(position) + ext);
                f.renameTo(file2);
                // If the rename failed or the file is not an image, decodeFile yields null, and
                // setImageBitmap(null) leaves the page empty.
                Bitmap bitmap = BitmapFactory.decodeFile(folder.getAbsolutePath()+File.separator+folder_img.get(position)+ext);
                full_screen_img.setImageBitmap(bitmap);

                File new1 = new File(folder.getAbsolutePath() + File.separator + folder_img.get(position));
                File old = new File(folder.getAbsolutePath() + File.separator + folder_img.get(position)+ext);
                // Restores the extensionless Base64 name, because that is the name the image list
                // and GridAdapter look files up by.
                old.renameTo(new1);

                System.gc();
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }


        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The detector's factor is incremental, so it is multiplied in. For example, 1.0 ×
                // 1.5 = 1.5, then × 1.2 = 1.8. Below 1 the view is held at 1.0, but the field
                // keeps the smaller value: from 0.8, a factor of 1.2 gives 0.96, which is still
                // shown at 1.0.
                scale *= detector.getScaleFactor();
                if (scale > 1) {
                    full_screen_img.setScaleX(scale);
                    full_screen_img.setScaleY(scale);
                    // Paging is turned off while zoomed, so horizontal finger movement pans the
                    // image instead of flipping pages.
                    viewpager.setEnabled(false);
                } else if (scale <= 1) {
                    full_screen_img.setScaleX(1.0f);
                    full_screen_img.setScaleY(1.0f);
                    viewpager.setEnabled(true);
                }

                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true accepts the pinch, so onScale calls follow.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
        final GestureDetector doubleclick = new GestureDetector(context, new GestureListener(full_screen_img));

        full_screen_img.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event goes to both detectors, so a double tap and a pinch are each
                // recognised regardless of which one is in progress.
                doubleclick.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                if (scaleDetector.isInProgress()){
                    // While a pinch is running, the event is consumed and no drag handling
                    // happens.
                    return true;
                }else {
                    // Dragging is only allowed above 1.1, so small leftover zoom from a pinch does
                    // not make the image movable.
                    if (scale > 1.1f){
                        switch (event.getActionMasked()) {
                            case MotionEvent.ACTION_DOWN:
                                xcordinate = v.getX() - event.getRawX();
                                ycordinate = v.getY() - event.getRawY();
                                break;


                            case MotionEvent.ACTION_MOVE:

                                if (scale > 1.1f) {
                                    // The view is placed at the raw finger position plus the
                                    // stored offset, with zero duration. For example, the view at
                                    // x 0 and the finger at 300 give an offset of -300; moving the
                                    // finger to 350 puts the view at x 50.
                                    v.animate().x(event.getRawX() + xcordinate)
                                            .y(event.getRawY() + ycordinate)
                                            .setDuration(0)
                                            .start();
                                }
                                break;
                        }

                        return false;
                    }
                }

                return false;

            }
        });

        // Setting any click listener makes the view clickable. Its own onTouchEvent then claims
        // the gesture after the touch listener returns false, so later MOVE events keep reaching
        // this view.
        full_screen_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Kept in the page's tag, so destroyItem removes it with the page.
        ViewPager.OnPageChangeListener reset = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Called for any scroll of the pager. It puts the image back at scale 1 and origin
                // and re-enables paging, so a neighbour never appears zoomed or offset.
                full_screen_img.setScaleX(1.0f);
                full_screen_img.setScaleY(1.0f);
                full_screen_img.setX(0f);
                full_screen_img.setY(0f);
                scale = 1.0f;
                viewpager.setEnabled(true);
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        // Each instantiated page adds its own listener, which is why the tag below is needed to
        // remove the matching one.
        viewpager.addOnPageChangeListener(reset);
        viewLayout.setTag(reset);


        container.addView(viewLayout);

        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // Relies on instantiateItem having stored this page's listener as the view's tag.
        viewpager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) ((View) object).getTag());

    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener{

        private final ImageView imageview;

        public GestureListener(ImageView image_view){
            imageview = image_view;
        }
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true for the down event keeps the GestureDetector tracking the sequence,
            // so it can recognise the second tap.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Toggles zoom only from exactly 1.0 to 2.0. Any other value, including pinch results
            // like 1.3, animates back to 1.0 and to the origin over 200 ms.
            if (scale == 1.0f){
                scale = 2.0f;
                imageview.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(200)
                        .start();
                viewpager.setEnabled(false);

            }else{
                scale = 1.0f;
                imageview.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .x(0f)
                        .y(0f)
                        .setDuration(200)
                        .start();
                viewpager.setEnabled(true);
            }
            return true;
        }
    }
}
