/*
 * Moves a registered image down by half of each scroll offset.
 */
package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView whose header image moves at half the scroll speed.
 */
public class ParallaxScrollView extends ScrollView {

    private ImageView parallaxImage;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImage(ImageView image) {
        parallaxImage = image;
    }

    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (parallaxImage != null) {
            // At scroll top 200 the image is moved down 100 pixels, so on screen it travels 100
            // while the content travels 200.
            parallaxImage.setTranslationY(top / 2f);
        }
    }
}
