// Stand-in for Fresco's entry point: the image pipeline here is Picasso, and controllers carry the
// uri and listener a drawee view loads with. Written for this project from its callers.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Picasso;

public class Fresco {

    /** Builds the shared Picasso instance (on the application context) that drawee views load through. */
    public static void initialize(Context context) {
        Picasso.with(context.getApplicationContext());
    }

    public static ControllerBuilder newDraweeControllerBuilder() {
        return new ControllerBuilder();
    }

    public static class ControllerBuilder {
        private Uri uri;
        private ControllerListener<ImageInfo> listener;

        public ControllerBuilder setControllerListener(ControllerListener<ImageInfo> listener) {
            this.listener = listener;
            return this;
        }

        public ControllerBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public DraweeController build() {
            return new DraweeController(uri, listener);
        }
    }
}
