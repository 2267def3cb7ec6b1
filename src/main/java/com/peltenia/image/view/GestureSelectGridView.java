package com.peltenia.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.GridView;

/**
 * GridView on which a sideways drag selects a run of cells: a drag that first moves more across
 * than down starts a selection at the cell it began on, reports each new cell the finger reaches
 * and ends when the finger lifts. A drag that first moves down scrolls the grid as usual.
 */
public class GestureSelectGridView extends GridView {

    public interface OnSelectListener {
        void onSelectBegin(int beginIndex);

        void onSelectChanged(int beginIndex, int selectIndex);

        void onSelectEnd();
    }

    private final int touchSlop;
    private OnSelectListener listener;
    private float downX, downY;
    private int beginIndex = INVALID_POSITION;
    private int lastIndex;
    /** Whether this drag has been told apart yet, and whether it is a selection. */
    private boolean decided;
    private boolean selecting;

    public GestureSelectGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnIndexChangedListener(OnSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return trackSelection(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return trackSelection(ev) || super.onTouchEvent(ev);
    }

    /**
     * Returns true while the event belongs to a selection drag.
     */
    private boolean trackSelection(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                beginIndex = pointToPosition((int) downX, (int) downY);
                decided = false;
                selecting = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (selecting) {
                    int index = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (index != INVALID_POSITION && index != lastIndex) {
                        lastIndex = index;
                        listener.onSelectChanged(beginIndex, index);
                    }
                    return true;
                }
                if (!decided && listener != null && beginIndex != INVALID_POSITION) {
                    float dx = Math.abs(ev.getX() - downX);
                    float dy = Math.abs(ev.getY() - downY);
                    if (dx > touchSlop || dy > touchSlop) {
                        decided = true;
                        if (dx > dy) {
                            selecting = true;
                            lastIndex = beginIndex;
                            // The grid drops its pending tap and long press on this cell.
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                            listener.onSelectBegin(beginIndex);
                            return true;
                        }
                    }
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (selecting) {
                    selecting = false;
                    listener.onSelectEnd();
                    return true;
                }
                return false;
        }
        return selecting;
    }
}
