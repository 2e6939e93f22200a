/*
 * Activity that shows one folder's hidden photos full screen. It reads the list and start position
 * from GridAdapter's intent extras, binds FullscreenAdpater to the pager, keeps an "n/total"
 * indicator updated on page selection, and opens on the chosen photo.
 */
package com.syvidor.light.app_lock_water.hide_adapter;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.syvidor.light.app_lock_water.R;

import java.util.ArrayList;

public class ViewImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_image);

        final EnableDisableViewPager full_screen_pager = (EnableDisableViewPager)findViewById(R.id.full_screen_pager);
        final TextView image_indicator = (TextView) findViewById(R.id.image_indicator);
        final ArrayList<String> folder_image = getIntent().getStringArrayListExtra("folder_array");
        FullscreenAdpater adpater = new FullscreenAdpater(getApplicationContext(),folder_image,full_screen_pager,this);
        full_screen_pager.setAdapter(adpater);
        full_screen_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so page 2 of 5 shows "3/5".
                image_indicator.setText((position+1)+"/"+folder_image.size());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        String select = getIntent().getStringExtra("selected_image");
        // GridAdapter sends String.valueOf(position); a missing or non-numeric extra would make
        // parseInt throw.
        int selected = Integer.parseInt(select);
        // The listener is registered before this call, so moving to a non-zero page fires
        // onPageSelected and sets the indicator.
        full_screen_pager.setCurrentItem(selected);
        // Staying on page 0 fires no onPageSelected, so the indicator is set by hand here.
        if(selected == 0){
            image_indicator.setText("1/"+folder_image.size());
        }
    }

}
