// Stand-in for Fresco's ImageInfo: the size of an image a drawee view has loaded, handed to the
// controller listener. Written for this project from its callers.
package com.facebook.imagepipeline.image;

public class ImageInfo {
    private final int width;
    private final int height;

    public ImageInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
