package com.peltenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * GridView that grows to show all its rows, for use inside a scrolling parent.
 */
public class ExtendGridView extends GridView {

    private boolean penetrateTouch = false;

    public ExtendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With true, the grid keeps taps but never starts a drag of its own, so a drag that begins
     * on it scrolls the parent.
     */
    public void setPenetrateTouch(boolean penetrateTouch) {
        this.penetrateTouch = penetrateTouch;
    }

    /**
     * The width of one cell: the column width the grid worked out in its last measure.
     */
    public int computeItemWidth() {
        return getColumnWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST bound this large lets the grid take the height of all its rows.
        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (penetrateTouch && ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
