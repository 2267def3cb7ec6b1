/*
 * Lets the user crop a picture to a square and returns the saved file's path. onCreate decodes the
 * picture, shrunk and turned upright, into bitmap. CropView and saveCrop both use that one bitmap.
 * CropView fits it to the view and keeps a square frame, which the finger drags, inside the
 * picture. On OK, saveCrop asks the view for the frame in bitmap pixels, cuts that square out,
 * writes it as a JPEG and returns the path. getCropRect only gives meaningful values once the view
 * has been sized, since the frame is set in onSizeChanged.
 */
package com.peltenia.image.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.image.AlbumUtil;
import com.peltenia.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "image_path" to a square: the frame spans the picture's shorter side and
 * is dragged along the longer one. The crop is written as a JPEG to "PhotoConst.TARGET_PATH",
 * whose path comes back under "image_path".
 */
public class CropImageActivity extends BaseActivity {

    /**
     * Longest side the picture is decoded to.
     */
    private static final int MAX_SIDE = 1280;

    private Bitmap bitmap;
    private CropView cropView;
    private String targetPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features can't be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_crop_image);

        targetPath = getIntent().getStringExtra("PhotoConst.TARGET_PATH");
        // A missing extra or an unreadable file gives null here, and the activity closes before
        // any view is built.
        bitmap = decode(getIntent().getStringExtra("image_path"));
        if (bitmap == null) {
            ToastUtil.showShort(this, "图片无法打开");
            finish();
            return;
        }
        cropView = new CropView(this, bitmap);
        ((FrameLayout) findViewById(R.id.crop_container)).addView(cropView);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_ok).setOnClickListener(this);
    }

    private Bitmap decode(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass only fills outWidth and outHeight and allocates no pixels, so the real size is
        // known cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that BitmapFactory cannot parse leaves these non-positive.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // inSampleSize doubles until the longer side fits MAX_SIDE. For a 4000x3000 file, 4000 and
        // 2000 are still over 1280 and 1000 is not, so it stops at 4 and decodes about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        int degrees = 0;
        try {
            // When the EXIF data can't be read, the IOException leaves degrees at 0 and the
            // picture is used as decoded.
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (degrees == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // For 90 and 270 the width and height swap, so everything after this, including the crop,
        // works in the upright pixels.
        return Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crop_cancel:
                finish();
                break;
            case R.id.crop_ok:
                saveCrop();
                break;
        }
    }

    private void saveCrop() {
        Rect r = cropView.getCropRect();
        // r comes from getCropRect already clamped to the bitmap, so this cut stays within its
        // bounds.
        Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
        File target = new File(targetPath);
        File dir = target.getParentFile();
        // getParentFile is null for a bare file name, so there is no directory to create.
        if (dir != null) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(target);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtil.showShort(this, "图片保存失败");
            return;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The picker passed its album position along, so it can reopen there next time.
        AlbumUtil.recordLastPos(getIntent());
        Intent data = new Intent();
        data.putExtra("image_path", targetPath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Draws the picture fitted to the view, dims it outside the square frame and moves the frame
     * with the finger, inside the picture.
     */
    private static class CropView extends View {
        private final Bitmap bitmap;
        /**
         * Smooths the bitmap as it is scaled into imageRect.
         */
        private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
        private final Paint dimPaint = new Paint();
        private final Paint framePaint = new Paint();
        private final RectF imageRect = new RectF();
        private final RectF frame = new RectF();
        private float lastX;
        private float lastY;

        CropView(Context context, Bitmap bitmap) {
            super(context);
            this.bitmap = bitmap;
            dimPaint.setColor(0x99000000);
            framePaint.setColor(0xFFFFFFFF);
            framePaint.setStyle(Paint.Style.STROKE);
            // Two density-independent pixels wide, whatever the screen density.
            framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Fits the whole bitmap into the view. Example: a 1000x750 bitmap in a 1080x1600 view
            // gives scale min(1.08, 2.13) = 1.08, so it is drawn 1080x810, centred at
            // (0,395)-(1080,1205).
            float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
            float dw = bitmap.getWidth() * scale;
            float dh = bitmap.getHeight() * scale;
            imageRect.set((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2);
            // The frame side is the drawn picture's shorter side. In the example half is 405, so
            // frame is (135,395)-(945,1205).
            float half = Math.min(dw, dh) / 2;
            frame.set(imageRect.centerX() - half, imageRect.centerY() - half, imageRect.centerX() + half,
                    imageRect.centerY() + half);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
            int w = getWidth();
            int h = getHeight();
            // Two full-width strips above and below the frame, plus two side strips only as tall
            // as the frame. The strips never overlap, so the dim stays even.
            canvas.drawRect(0, 0, w, frame.top, dimPaint);
            canvas.drawRect(0, frame.bottom, w, h, dimPaint);
            canvas.drawRect(0, frame.top, frame.left, frame.bottom, dimPaint);
            canvas.drawRect(frame.right, frame.top, w, frame.bottom, dimPaint);
            canvas.drawRect(frame, framePaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    // Returning true on DOWN is what makes the view receive the MOVE events that
                    // follow.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Each bound is how far the frame can move before leaving imageRect. In the
                    // example dx is limited to -135..135, and dy to 0..0 because the frame already
                    // spans the height.
                    float dx = clamp(event.getX() - lastX, imageRect.left - frame.left, imageRect.right - frame.right);
                    float dy = clamp(event.getY() - lastY, imageRect.top - frame.top, imageRect.bottom - frame.bottom);
                    frame.offset(dx, dy);
                    // The next move is measured from this finger position, whether or not the
                    // frame followed the whole way.
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    return true;
            }
            return super.onTouchEvent(event);
        }

        private static float clamp(float value, float min, float max) {
            return Math.max(min, Math.min(max, value));
        }

        /**
         * The frame in the bitmap's pixels.
         */
        Rect getCropRect() {
            // Converts view units to bitmap pixels. In the example this is 1000/1080, about 0.926.
            float scale = bitmap.getWidth() / imageRect.width();
            // Rounding can come out one pixel past the bitmap's shorter side, so the side is
            // capped there. In the example round(810 x 0.926) = 750.
            int side = Math.min(Math.round(frame.width() * scale), Math.min(bitmap.getWidth(), bitmap.getHeight()));
            // left is clamped to 0..width-side so the square fits. In the example round(135 x
            // 0.926) = 125, within 0..250.
            int left = Math.min(Math.max(0, Math.round((frame.left - imageRect.left) * scale)), bitmap.getWidth() - side);
            int top = Math.min(Math.max(0, Math.round((frame.top - imageRect.top) * scale)), bitmap.getHeight() - side);
            return new Rect(left, top, left + side, top + side);
        }
    }
}
