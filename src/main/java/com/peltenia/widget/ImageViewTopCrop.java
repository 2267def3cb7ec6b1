/*
 * Scales the drawable so its width exactly fills the view and pins it to the top-left corner, so
 * any part of the image taller than the view is cut off at the bottom. Every constructor switches
 * to MATRIX scale type so that the matrix built in setFrame is the one used for drawing.
 */
package com.peltenia.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 *  ImageView with CenterCrop(top) functionality.
 *  Crop at the top of image.
 */
public class ImageViewTopCrop extends ImageView {

    public ImageViewTopCrop(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public ImageViewTopCrop(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        if (getDrawable() == null) {
            return super.setFrame(l, t, r, b);
        }

        Matrix matrix = getImageMatrix();
        // Example: a frame 720 wide and a drawable 360 wide give 2, applied to both axes around
        // the origin.
        float scaleFactor = (float) (r - l) / (float) getDrawable()
                                                  .getIntrinsicWidth();
        matrix.setScale(scaleFactor, scaleFactor, 0, 0);
        setImageMatrix(matrix);
        return super.setFrame(l, t, r, b);
    }
}
