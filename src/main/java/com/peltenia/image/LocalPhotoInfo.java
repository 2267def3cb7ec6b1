package com.peltenia.image;

/**
 * One picture from the device's media store, as listed in the photo picker.
 */
public class LocalPhotoInfo {

    public long _id;
    public String path;
    /** DATE_MODIFIED of the media store, in seconds. */
    public long modifiedDate;
    public int orientation;
    /** 1 selected, 2 not selected, 3 not selected but picked last time. */
    public int selectStatus;
    public int thumbWidth;
    public int thumbHeight;

    /**
     * The key of this picture's thumbnail at its thumb size: the path with the size as a query.
     */
    public static String getUrl(LocalPhotoInfo info) {
        return info.path + "?width=" + info.thumbWidth + "&height=" + info.thumbHeight;
    }
}
