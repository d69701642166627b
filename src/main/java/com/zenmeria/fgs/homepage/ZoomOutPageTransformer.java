/*
 * Scales ViewPager pages down as they move away from the centre and nudges them slightly toward
 * it.
 */
package com.zenmeria.fgs.homepage;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MAX_SCALE = 1.0f;
    private static final float MIN_SCALE = 0.60f;

    @Override
    public void transformPage(View view, float position) {
        if (position <= 1) { // 缩小效果
            // The scale falls linearly from 1 at the centre to MIN_SCALE one page away; position
            // 0.5 gives 0.6 + 0.4 * 0.5 = 0.8.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));

            view.setScaleX(scaleFactor);
            // A page at 0.5 shifts 1.6 pixels left, its mirror shifts right, and a centred page
            // keeps its existing translation.
            if (position > 0) {
                view.setTranslationX(-scaleFactor * 2);
            } else if (position < 0) {
                view.setTranslationX(scaleFactor * 2);
            }
            view.setScaleY(scaleFactor);
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }
}
