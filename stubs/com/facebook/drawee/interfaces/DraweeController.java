// Stand-in for Fresco's DraweeController: the image a drawee view is to show and the listener told
// how loading it went. Built by Fresco.newDraweeControllerBuilder(). Written for this project from
// its callers.
package com.facebook.drawee.interfaces;

import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class DraweeController {
    public final Uri uri;
    public final ControllerListener<ImageInfo> listener;

    public DraweeController(Uri uri, ControllerListener<ImageInfo> listener) {
        this.uri = uri;
        this.listener = listener;
    }
}
