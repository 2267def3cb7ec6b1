// Stand-in for Fresco's GenericDraweeHierarchy: how a drawee view shows its image (placeholder,
// crop around a focus point, round as a circle). Written for this project from its callers.
package com.facebook.drawee.generic;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GenericDraweeHierarchy {
    private final ImageView view;
    private final Path circle = new Path();
    private int placeholderId;
    private Drawable shownPlaceholder;
    private PointF focusPoint;
    private boolean roundAsCircle;

    public GenericDraweeHierarchy(ImageView view) {
        this.view = view;
    }

    /**
     * The image fills the view, cropped so that the point (fractions of its width and height) sits
     * as near the middle as the image's edges allow; (0.5, 0) keeps the top.
     */
    public void setActualImageFocusPoint(PointF point) {
        focusPoint = new PointF(point.x, point.y);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.invalidate();
    }

    /** Shown while a load is under way, and right away when no image has been loaded. */
    public void setPlaceholderImage(int resourceId) {
        placeholderId = resourceId;
        Drawable current = view.getDrawable();
        if (current == null || current == shownPlaceholder) {
            view.setImageResource(resourceId);
            shownPlaceholder = view.getDrawable();
        }
    }

    public int getPlaceholderImage() {
        return placeholderId;
    }

    public void setRoundAsCircle(boolean roundAsCircle) {
        this.roundAsCircle = roundAsCircle;
        view.invalidate();
    }

    /** Called by the view before it draws: clips to the circle and places the focus-point crop. */
    public void applyTo(Canvas canvas) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (roundAsCircle) {
            circle.reset();
            circle.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
            canvas.clipPath(circle);
        }
        Drawable image = view.getDrawable();
        if (focusPoint != null && image != null && image.getIntrinsicWidth() > 0 && image.getIntrinsicHeight() > 0) {
            float scale = Math.max((float) width / image.getIntrinsicWidth(), (float) height / image.getIntrinsicHeight());
            canvas.translate(offset(width, image.getIntrinsicWidth() * scale, focusPoint.x),
                    offset(height, image.getIntrinsicHeight() * scale, focusPoint.y));
            canvas.scale(scale, scale);
        }
    }

    // Moves the focus to the middle of the view, but never so far that the image stops covering it.
    private static float offset(int viewSize, float imageSize, float focus) {
        return Math.max(viewSize - imageSize, Math.min(0, viewSize / 2f - focus * imageSize));
    }
}
