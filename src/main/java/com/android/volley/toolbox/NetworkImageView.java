package com.android.volley.toolbox;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

/**
 * The app's own image view (not Volley's, despite the package): a Fresco drawee that also takes
 * a plain path string.
 */
public class NetworkImageView extends SimpleDraweeView {

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Loads an http(s) URL, or a local file path, which Fresco needs as a file:// Uri. A null or
     * empty path clears the image, leaving the placeholder.
     */
    public void setImageUriPath(String path) {
        if (TextUtils.isEmpty(path)) {
            setImageURI((Uri) null);
            return;
        }
        Uri uri = Uri.parse(path);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(path));
        }
        setImageURI(uri);
    }
}
