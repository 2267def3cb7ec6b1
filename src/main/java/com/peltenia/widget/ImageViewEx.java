/*
 * A NetworkImageView that can size itself to a fixed width-to-height ratio and that puts a
 * placeholder background behind itself when none is set. The two-argument constructor reads the
 * ratio and the axis to follow from the ImageViewEx styleable, then init stores the screen width
 * in pixels. onMeasure applies the ratio only when both attributes were given, and onLayout passes
 * the laid-out width to setDefaultBg. A null drawable re-applies the current one instead of
 * clearing it, and null, recycled or zero-width bitmaps are ignored.
 */
package com.peltenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.app.util.ResUtil;
import com.peltenia.mobile.R;

/**
 * 支持有宽高比的imageview
 */

public class ImageViewEx extends NetworkImageView {

	/**
	 * Width divided by height; 0 means unset and turns ratio sizing off.
	 */
	private float widthbyheight = 0;
	/**
	 * Which side is derived: 0 means height from width, 1 means width from height, and -1 means
	 * unset.
	 */
	private int referTo = -1;
    /**
     * Screen width in pixels, filled by init and used by setDefaultBg.
     */
    private int screenWidth = 0;

	public ImageViewEx(Context context) {
	    super(context);
		init(context);
	}

	public ImageViewEx(Context context, AttributeSet attrs) {
	    super(context, attrs);

		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageViewEx);
		// Styleable indexes 0 and 1; the defaults 0 and -1 leave ratio sizing off when an
		// attribute is missing, as with the one-argument constructor.
		widthbyheight = array.getFloat(0, 0);
		referTo = array.getInt(1, -1);

		array.recycle();
		init(context);
	}

    private void init(Context context) {
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
        // Runs after the base layout so getWidth is final; the height argument is not read.
        setDefaultBg(getWidth(), 0);
	}

    @Override
    protected void onDetachedFromWindow() {
        // Through the override below, null keeps the current drawable rather than clearing it.
        setImageDrawable(null);
        super.onDetachedFromWindow();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        if (drawable == null) {
            Drawable defDrawable = getDrawable();
            super.setImageDrawable(defDrawable);
            return;
        }

        Drawable oldDrawable = getDrawable();

        super.setImageDrawable(drawable);
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0) {
            super.setImageBitmap(bitmap);
        }
    }

    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The measure spec modes are ignored and the sizes are used as given; a referTo other than
		// 0 or 1 keeps both spec sizes.
		if (widthbyheight != 0 && referTo != -1) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			// 0: height follows width, 1: width follows height
			if (referTo == 0) {
				// Example: a ratio of 1.5 with a width of 300 gives a height of 200, and the int
				// cast truncates any fraction.
				heightSize = (int) (widthSize / widthbyheight);
			} else if (referTo == 1) {
				// Example: a ratio of 1.5 with a height of 200 gives a width of 300.
				widthSize = (int) (heightSize * widthbyheight);
			}
			setMeasuredDimension(widthSize, heightSize);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

    private void setDefaultBg(int w, int h) {

        if (getBackground() == null) {
            if (screenWidth == 0) {
                ResUtil.setImageBackground(this, R.drawable.default_image_bg_small);
            } else {
                // Example: w=540 on a 1080-pixel screen gives 0.5; every branch applies the same
                // small placeholder.
                float widthRatio = (float) w / (float) screenWidth;
                if (widthRatio < 0.6) {
                    ResUtil.setImageBackground(this, R.drawable.default_image_bg_small);
                } else {
                    ResUtil.setImageBackground(this, R.drawable.default_image_bg_small);
                }
            }
        }
    }
}
