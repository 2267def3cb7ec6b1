package com.peltenia.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Blurs a picture (for example an avatar's drawing cache) into a soft background.
 */
public class FastBlur {

    /** The picture is shrunk by this factor first, which also widens the blur. */
    private static final int SCALE = 8;
    private static final int RADIUS = 3;
    /** Three box blurs in a row come close to a Gaussian blur. */
    private static final int PASSES = 3;

    /**
     * Returns the blurred picture and also shows it in target (when given). A null, recycled or
     * empty bitmap gives null and leaves target alone.
     */
    public static BitmapDrawable blur(Bitmap source, ImageView target, Resources res) {
        if (source == null || source.isRecycled() || source.getWidth() == 0 || source.getHeight() == 0) {
            return null;
        }
        int w = Math.max(1, source.getWidth() / SCALE);
        int h = Math.max(1, source.getHeight() / SCALE);
        Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < PASSES; i++) {
            boxBlur(pixels, w, h, true);
            boxBlur(pixels, w, h, false);
        }
        BitmapDrawable drawable = new BitmapDrawable(res,
                Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
        if (target != null) {
            target.setImageDrawable(drawable);
        }
        return drawable;
    }

    /**
     * Replaces each pixel by the mean of the 2 * RADIUS + 1 pixels around it along rows
     * (horizontal) or columns, repeating the edge pixels past the border.
     */
    private static void boxBlur(int[] pixels, int w, int h, boolean horizontal) {
        int lines = horizontal ? h : w;
        int len = horizontal ? w : h;
        int step = horizontal ? 1 : w;
        int div = RADIUS * 2 + 1;
        int[] line = new int[len];
        for (int l = 0; l < lines; l++) {
            int start = horizontal ? l * w : l;
            for (int i = 0; i < len; i++) {
                line[i] = pixels[start + i * step];
            }
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -RADIUS; i <= RADIUS; i++) {
                int c = line[Math.max(0, Math.min(i, len - 1))];
                a += c >>> 24;
                r += (c >> 16) & 0xff;
                g += (c >> 8) & 0xff;
                b += c & 0xff;
            }
            for (int i = 0; i < len; i++) {
                pixels[start + i * step] = ((a / div) << 24) | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int in = line[Math.min(i + RADIUS + 1, len - 1)];
                int out = line[Math.max(i - RADIUS, 0)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }
}
