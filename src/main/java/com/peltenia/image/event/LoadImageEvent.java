package com.peltenia.image.event;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * A picture loaded off the main thread, to be shown on it: the subscriber whose type matches calls
 * updateView on the main thread.
 */
public class LoadImageEvent {

    public int type;
    public ImageView view;
    public Drawable drawable;

    public LoadImageEvent(int type, ImageView view, Drawable drawable) {
        this.type = type;
        this.view = view;
        this.drawable = drawable;
    }

    public void updateView() {
        view.setImageDrawable(drawable);
    }
}
