// Stand-in for handmark PullToRefresh's PullToRefreshBase: a vertical layout holding the
// refreshable view between a header and a footer spinner. A pull down past the top, or a pull up
// that reaches the end, calls the OnRefreshListener2 and shows the spinner until
// onRefreshComplete(). Written for this project from its callers.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Only these two modes exist here. The library's Mode also has DISABLED, PULL_FROM_END and
     * MANUAL_REFRESH_ONLY.
     */
    public enum Mode {
        PULL_FROM_START, BOTH
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final View header;
    private final View footer;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> refreshListener;
    private OnTouchListener touchListener;
    private boolean refreshing;
    private boolean downAtStart;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context);
        header = spinner(context);
        footer = spinner(context);
        addView(header);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(footer);
        pullDistance = 48 * getResources().getDisplayMetrics().density;
    }

    private View spinner(Context context) {
        ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        bar.setLayoutParams(params);
        bar.setVisibility(GONE);
        return bar;
    }

    protected abstract T createRefreshableView(Context context);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        refreshListener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    /** The listener sees every touch on the list, as the list itself takes them. */
    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        touchListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (touchListener != null && touchListener.onTouch(this, event)) {
            return true;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            downAtStart = isReadyForPullStart();
            break;
        case MotionEvent.ACTION_UP:
            // The refresh is chosen only on release, from the straight distance between down and
            // up. The list never moves with the finger, unlike the library, which drags its header
            // or footer along with the pull.
            float pulled = event.getY() - downY;
            if (!refreshing && refreshListener != null) {
                if (pulled > pullDistance && downAtStart) {
                    refreshing = true;
                    header.setVisibility(VISIBLE);
                    refreshListener.onPullDownToRefresh(this);
                } else if (-pulled > pullDistance && mode == Mode.BOTH && isReadyForPullEnd()) {
                    refreshing = true;
                    footer.setVisibility(VISIBLE);
                    refreshListener.onPullUpToRefresh(this);
                }
            }
            break;
        }
        return super.dispatchTouchEvent(event);
    }
}
