package com.peltenia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.android.volley.toolbox.NetworkImageView;

/**
 * ScrollView that, when pulled down while at the top, stretches the cover image set through
 * setImageView instead of scrolling, and springs it back on release.
 */
public class DampView extends ScrollView {

    /** Share of the finger's travel that goes into the stretch. */
    private static final float DAMP = 0.4f;
    private static final long BACK_DURATION = 200;

    private NetworkImageView imageView;
    /** The cover's own layout height, and its drawn height, taken at the first pull. */
    private int originalParamHeight;
    private int baseHeight = -1;
    private float lastY;
    private ValueAnimator back;

    public DampView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(NetworkImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A child may take the down event, so the start point is also taken here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (imageView != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE: {
                    float dy = ev.getY() - lastY;
                    lastY = ev.getY();
                    ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                    boolean stretched = isStretched();
                    if (getScrollY() == 0 && (dy > 0 || stretched)) {
                        if (back != null) {
                            back.cancel();
                        }
                        if (baseHeight <= 0) {
                            baseHeight = imageView.getHeight();
                            originalParamHeight = lp.height;
                        }
                        int current = stretched ? lp.height : baseHeight;
                        lp.height = Math.max(baseHeight, current + (int) (dy * DAMP));
                        imageView.setLayoutParams(lp);
                        return true;
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isStretched()) {
                        springBack();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isStretched() {
        return baseHeight > 0 && imageView.getLayoutParams().height > baseHeight;
    }

    /**
     * Shrinks the cover back to its drawn height, then gives it back its own layout height.
     */
    private void springBack() {
        back = ValueAnimator.ofInt(imageView.getLayoutParams().height, baseHeight);
        back.setDuration(BACK_DURATION);
        back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                lp.height = animation.getAnimatedFraction() < 1f
                        ? (Integer) animation.getAnimatedValue() : originalParamHeight;
                imageView.setLayoutParams(lp);
            }
        });
        back.start();
    }
}
