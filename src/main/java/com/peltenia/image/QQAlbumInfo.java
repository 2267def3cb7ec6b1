package com.peltenia.image;

/**
 * One album (media store bucket) in the photo picker. Two albums are equal when their ids are.
 */
public class QQAlbumInfo {

    public String _id;
    public String name;
    public LocalPhotoInfo cover;
    public long coverDate;
    public int imageCount;

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof QQAlbumInfo)) {
            return false;
        }
        String other = ((QQAlbumInfo) o)._id;
        return _id == null ? other == null : _id.equals(other);
    }

    @Override
    public int hashCode() {
        return _id == null ? 0 : _id.hashCode();
    }
}
