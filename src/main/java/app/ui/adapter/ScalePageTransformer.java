/*
 * Scales ViewPager2 pages by their distance from the centre and nudges side pages slightly toward
 * it. The centred page is at 1.2 and a page one step away is at 1.0. Pages at positions above 1
 * are set to 1.0.
 */
package app.ui.adapter;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ScalePageTransformer implements ViewPager2.PageTransformer{
    private static final float MIN_SCALE = 1.0f;
    private static final float MAX_SCALE = 1.2f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 1.0f) {
            float scaleStep = MAX_SCALE - MIN_SCALE;

            // Position 0.5 gives 1.1 with a translation of -2.2 px. Position -2 gives 0.8.
            // Position 0 leaves the translation unchanged.
            float newScaleFactor =MIN_SCALE + scaleStep * (1 - Math.abs(position));
            page.setScaleX(newScaleFactor);
            if (position > 0) {
                page.setTranslationX(-newScaleFactor * 2.0f);
            } else if (position < 0) {
                page.setTranslationX(2.0f * newScaleFactor);
            }
            page.setScaleY(newScaleFactor);
        } else {
            page.setScaleX(MIN_SCALE);
            page.setScaleY(MIN_SCALE);
        }
    }
}
