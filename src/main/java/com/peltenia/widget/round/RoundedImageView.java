/*
 * Network-loaded image view whose constructor, used when the view is inflated from XML attributes,
 * sets its view hierarchy to round the image as a circle.
 */
package com.peltenia.widget.round;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * NetworkImageView drawn as a circle (round avatars).
 */
public class RoundedImageView extends NetworkImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHierarchy().setRoundAsCircle(true);
    }
}
