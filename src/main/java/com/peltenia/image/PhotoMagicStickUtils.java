package com.peltenia.image;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pictures of an album for the photo picker, through AlbumUtil's media store queries.
 */
public class PhotoMagicStickUtils {

    /** The id AlbumUtil gives the "recent photos" album. */
    private static final String RECENT_ALBUM_ID = "$RecentAlbumId";
    /** Pictures whose sides are both below this many pixels (icons and the like) are left out. */
    private static final int RECENT_SIZE_LIMIT = 100;
    private static final int RECENT_NUM_LIMIT = 100;

    /**
     * The newest pictures for the recent album; for another album, every picture whose folder is
     * named albumName (a media store bucket is a folder, named after it). Newest first.
     */
    public static List<LocalPhotoInfo> getAllPhotoes(Context context, String albumId, String albumName,
            boolean isContainGif) {
        if (RECENT_ALBUM_ID.equals(albumId)) {
            return AlbumUtil.queryRecentImages(context, RECENT_SIZE_LIMIT, RECENT_NUM_LIMIT, isContainGif);
        }
        List<LocalPhotoInfo> photos = new ArrayList<LocalPhotoInfo>();
        for (LocalPhotoInfo info : AlbumUtil.queryImages(context, null, -1, isContainGif)) {
            File folder = new File(info.path).getParentFile();
            if (folder != null && folder.getName().equals(albumName)) {
                photos.add(info);
            }
        }
        return photos;
    }
}
