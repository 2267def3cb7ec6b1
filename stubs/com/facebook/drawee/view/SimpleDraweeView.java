// Stand-in for Fresco's SimpleDraweeView: an ImageView whose image Picasso loads from the
// controller's uri; the controller listener hears the loaded image's size or the failure, and the
// hierarchy sets the placeholder, focus-point crop and circle. Written for this project from its
// callers.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public class SimpleDraweeView extends ImageView {
    private GenericDraweeHierarchy hierarchy;

    public SimpleDraweeView(Context context) {
        super(context);
        init(null);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        hierarchy = new GenericDraweeHierarchy(this);
        // A drawee fills its bounds, cropping, unless the layout names another scale type.
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "scaleType") == null) {
            setScaleType(ScaleType.CENTER_CROP);
        }
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    @Override
    public void setImageURI(Uri uri) {
        setController(new DraweeController(uri, null));
    }

    public void setController(final DraweeController controller) {
        final String id = String.valueOf(controller.uri);
        RequestCreator request = Picasso.with(getContext()).load(controller.uri);
        if (hierarchy.getPlaceholderImage() != 0) {
            request.placeholder(hierarchy.getPlaceholderImage());
        }
        request.into(this, new Callback() {
            @Override
            public void onSuccess() {
                if (controller.listener != null) {
                    Drawable image = getDrawable();
                    controller.listener.onFinalImageSet(id,
                            new ImageInfo(image.getIntrinsicWidth(), image.getIntrinsicHeight()), null);
                }
            }

            @Override
            public void onError() {
                if (controller.listener != null) {
                    controller.listener.onFailure(id, new IOException("could not load " + id));
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int saved = canvas.save();
        hierarchy.applyTo(canvas);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
