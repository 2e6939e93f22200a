package com.syvidor.light.app_lock_water.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps a width-to-height ratio, so the camera preview inside it is not
 * stretched. LockScreen sets 0.7 in portrait; with no ratio set it measures like a FrameLayout.
 */
public class AspectFrameLayout extends FrameLayout {

    private double target_aspect = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ratio is width divided by height, e.g. 7/10 for a frame taller than it is wide.
     */
    public void setAspectRatio(double aspectRatio) {
        if (target_aspect != aspectRatio) {
            target_aspect = aspectRatio;
            requestLayout();
        }
    }

    /**
     * Keeps the offered width and derives the height from it. When that height does not fit the
     * offered height, the height is kept and the width derived instead.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (target_aspect > 0) {
            int horiz_padding = getPaddingLeft() + getPaddingRight();
            int vert_padding = getPaddingTop() + getPaddingBottom();
            int width = MeasureSpec.getSize(widthMeasureSpec) - horiz_padding;
            int height = MeasureSpec.getSize(heightMeasureSpec) - vert_padding;

            int new_height = (int) (width / target_aspect);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && new_height > height) {
                width = (int) (height * target_aspect);
            } else {
                height = new_height;
            }

            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + horiz_padding, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + vert_padding, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
