/*
 * A ScrollView whose top and bottom fading edges are drawn at full strength whenever it has a
 * child, rather than scaling with how far the content can scroll; with no child, both strengths
 * are 0.
 */
package com.peltenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NoFadingScrollView extends ScrollView {

    public NoFadingScrollView(Context context) {
        super(context);
    }

    public NoFadingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoFadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Returns 1 even when the content is already scrolled to the top.
        return getChildCount() == 0 ? 0 : 1;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return getChildCount() == 0 ? 0 : 1;
    }
}
