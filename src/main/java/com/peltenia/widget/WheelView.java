package com.peltenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows offset rows above and below the chosen one, snaps to a row when the
 * scroll stops and marks the chosen row between two lines. Blank rows pad both ends so the first
 * and last items can reach the middle.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int SELECTED_COLOR = 0xFF222222;
    private static final int OTHER_COLOR = 0xFFAAAAAA;
    /** How often the stop check runs after the finger lifts. */
    private static final int CHECK_DELAY = 50;

    private final LinearLayout views;
    private final Paint linePaint = new Paint();
    /** The items with offset blank rows at each end. */
    private final List<String> items = new ArrayList<String>();
    private int offset = 1;
    /** Index into items of the chosen row. */
    private int selectedIndex = 1;
    private int itemHeight = 0;
    private OnWheelViewListener listener;
    private int lastScrollY;

    private final Runnable stopCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != lastScrollY) {
                lastScrollY = y;
                postDelayed(this, CHECK_DELAY);
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            int row = Math.round((float) y / itemHeight);
            if (row * itemHeight != y) {
                smoothScrollTo(0, row * itemHeight);
            }
            selectedIndex = row + offset;
            if (listener != null) {
                listener.onSelected(row, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
        linePaint.setColor(0xFF2DA4F0);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1,
                getResources().getDisplayMetrics()));
    }

    /**
     * Rows shown above and below the chosen one; set it before setItems.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setSingleLine(true);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            tv.setPadding(pad, pad, pad, pad);
            views.addView(tv);
            if (itemHeight == 0) {
                tv.measure(0, 0);
                itemHeight = tv.getMeasuredHeight();
            }
        }
        selectedIndex = offset;
        updateRowColors();
        requestLayout();
    }

    /**
     * Chooses the item at position (counted in the list given to setItems), clamped to the last
     * item. Nothing happens before items are set.
     */
    public void setSeletion(int position) {
        int count = items.size() - offset * 2;
        if (count <= 0) {
            return;
        }
        final int row = Math.max(0, Math.min(position, count - 1));
        selectedIndex = row + offset;
        updateRowColors();
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, row * itemHeight);
            }
        });
    }

    /**
     * The chosen item, or "" when there are none.
     */
    public String getSelectItem() {
        return selectedIndex < items.size() ? items.get(selectedIndex) : "";
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1),
                    MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (itemHeight > 0) {
            selectedIndex = Math.round((float) t / itemHeight) + offset;
            updateRowColors();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            lastScrollY = getScrollY();
            removeCallbacks(stopCheck);
            postDelayed(stopCheck, CHECK_DELAY);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The two lines stay put on screen while the rows scroll under them.
        float top = getScrollY() + itemHeight * offset;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
    }

    private void updateRowColors() {
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex ? SELECTED_COLOR : OTHER_COLOR);
        }
    }
}
