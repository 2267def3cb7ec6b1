package com.peltenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Chat message list with pull-down refresh (used to load older messages). Its refresh header is
 * the list's first position, so adapter row i sits at position i + 1. Pulled down past the header
 * height while at the top and released, the list calls IXListViewListener.onRefresh and keeps
 * the header open until stopRefresh. With pull-load enabled, a pull up past the same distance at
 * the bottom calls onLoadMore.
 */
public class MsgListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** Share of the finger's travel that opens the header. */
    private static final float DAMP = 0.5f;

    private final LinearLayout header;
    private final ProgressBar headerProgress;
    private final TextView headerText;
    private final int triggerHeight;
    private IXListViewListener listener;
    private boolean pullLoadEnable = true;
    private boolean refreshing = false;
    private float lastY;
    private float downY;

    public MsgListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        triggerHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                getResources().getDisplayMetrics());

        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress);
        headerText = new TextView(context);
        headerText.setTextColor(0xFF888888);
        headerText.setPadding(triggerHeight / 5, 0, 0, 0);
        header.addView(headerText);
        header.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /**
     * Closes the refresh header.
     */
    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(GONE);
        setHeaderHeight(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A child may take the down event, so the start point is also taken here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = downY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                int height = header.getLayoutParams().height;
                if (!refreshing && getFirstVisiblePosition() == 0 && (dy > 0 || height > 0)) {
                    setHeaderHeight(Math.max(0, height + (int) (dy * DAMP)));
                    headerText.setText(header.getLayoutParams().height >= triggerHeight
                            ? "松开查看更多消息" : "下拉查看更多消息");
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (!refreshing && header.getLayoutParams().height > 0) {
                    if (header.getLayoutParams().height >= triggerHeight && listener != null) {
                        refreshing = true;
                        setHeaderHeight(triggerHeight);
                        headerProgress.setVisibility(VISIBLE);
                        headerText.setText("正在加载...");
                        listener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                } else if (pullLoadEnable && listener != null
                        && getLastVisiblePosition() == getCount() - 1
                        && downY - ev.getY() > triggerHeight / DAMP) {
                    listener.onLoadMore();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }
}
