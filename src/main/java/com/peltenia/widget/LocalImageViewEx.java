/*
 * A plain ImageView that sizes itself to a width-to-height ratio and adds a placeholder background
 * when it has none; it reads the same ImageViewEx styleable. The two-argument constructor reads
 * the ratio and the axis to follow, then init stores the screen width in pixels. onMeasure uses
 * the ratio only when both values are set, and onLayout hands the final width to setDefaultBg.
 * setImageDrawable(null) re-applies the current drawable, and setImageBitmap skips null, recycled
 * or zero-width bitmaps.
 */
package com.peltenia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.peltenia.app.util.ResUtil;
import com.peltenia.mobile.R;

/**
 * support width/height ratio for ImageView
 */

public class LocalImageViewEx extends ImageView {

	/**
	 * Width divided by height; 0 leaves measuring to ImageView.
	 */
	private float widthbyheight = 0;
	/**
	 * 0 means height follows width, 1 means width follows height, and -1 means unset.
	 */
	private int referTo = -1;
    /**
     * Screen width in pixels; stays 0 until init runs.
     */
    private int screenWidth = 0;

	public LocalImageViewEx(Context context) {
	    super(context);
		init(context);
	}

	public LocalImageViewEx(Context context, AttributeSet attrs) {
	    super(context, attrs);
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ImageViewEx);
		// Defaults 0 and -1 keep ratio sizing off when the attributes are absent; the one-argument
		// constructor never reads them.
		widthbyheight = array.getFloat(0, 0);
		referTo = array.getInt(1, -1);

		// Recycled only after both values have been read.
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
        // Called after the base layout so getWidth holds the final width.
        setDefaultBg(getWidth(), 0);
	}

    @Override
    protected void onDetachedFromWindow() {
        // Given null, the override below re-sets the existing drawable.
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
		// Spec modes are not consulted; a referTo other than 0 or 1 keeps both spec sizes
		// unchanged.
		if (widthbyheight != 0 && referTo != -1) {
			int widthSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSize = MeasureSpec.getSize(heightMeasureSpec);

			// 0: height follows width, 1: width follows height
			if (referTo == 0) {
				// Example: a ratio of 2.0 with a width of 401 gives a height of 200 after
				// truncation.
				heightSize = (int) (widthSize / widthbyheight);
			} else if (referTo == 1) {
				// Example: a ratio of 2.0 with a height of 150 gives a width of 300.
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
                // Example: w=432 on a 1080-pixel screen gives 0.4; both outcomes apply the same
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
