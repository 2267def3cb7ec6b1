package com.peltenia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.peltenia.event.EventUpdateAlpha;
import com.peltenia.mobile.R;

import de.greenrobot.event.EventBus;

/**
 * ListView with a header (R.layout.pull_to_zoom_list_view_header): a header image and, over it,
 * the header stub holding the profile views. Pulled down while at the top, the header grows
 * instead of the list scrolling, and springs back on release. Every scroll posts an
 * EventUpdateAlpha with how far the header has moved up (negative while it is stretched), which
 * the screens turn into their title bar's opacity.
 */
public class PullToZoomListView extends ListView {

    /** Share of the finger's travel that goes into the stretch. */
    private static final float DAMP = 0.5f;
    private static final long BACK_DURATION = 200;

    private final View header;
    private final ImageView headerImage;
    private final RelativeLayout headerStub;
    private final int headerHeight;
    private float lastY;
    private ValueAnimator back;

    public PullToZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = LayoutInflater.from(context).inflate(R.layout.pull_to_zoom_list_view_header, this, false);
        headerImage = (ImageView) header.findViewById(R.id.pull_to_zoom_header_image);
        headerStub = (RelativeLayout) header.findViewById(R.id.pull_to_zoom_header_stub);
        headerHeight = header.getLayoutParams().height;
        addHeaderView(header);
    }

    public ImageView getHeaderView() {
        return headerImage;
    }

    public RelativeLayout getHeaderStub() {
        return headerStub;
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                ViewGroup.LayoutParams lp = header.getLayoutParams();
                boolean atTop = getFirstVisiblePosition() == 0 && header.getTop() >= 0;
                if (atTop && (dy > 0 || lp.height > headerHeight)) {
                    if (back != null) {
                        back.cancel();
                    }
                    setHeaderHeight(Math.max(headerHeight, lp.height + (int) (dy * DAMP)));
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (header.getLayoutParams().height > headerHeight) {
                    back = ValueAnimator.ofInt(header.getLayoutParams().height, headerHeight);
                    back.setDuration(BACK_DURATION);
                    back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            setHeaderHeight((Integer) animation.getAnimatedValue());
                        }
                    });
                    back.start();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
        postAlpha();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // AbsListView calls this after each scroll step.
        super.onScrollChanged(l, t, oldl, oldt);
        postAlpha();
    }

    private void postAlpha() {
        EventUpdateAlpha event = new EventUpdateAlpha();
        if (header.getLayoutParams().height > headerHeight) {
            event.alpha = headerHeight - header.getLayoutParams().height;
        } else if (getFirstVisiblePosition() == 0) {
            event.alpha = -header.getTop();
        } else {
            // The header has left the screen.
            event.alpha = headerHeight;
        }
        EventBus.getDefault().post(event);
    }
}
