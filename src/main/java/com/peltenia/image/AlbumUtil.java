/*
 * Reads images from the Android media store's external images table and turns them into
 * LocalPhotoInfo lists and QQAlbumInfo albums for a photo picker. Queries go through the content
 * resolver with raw selection strings, some ending in a GROUP BY. getImageList then filters the
 * rows by file existence, by an optional minimum size and by optional exclusion of .gif paths; the
 * size comes from the WIDTH column on API 16 and later, or else from decoded bounds via
 * getWHByPath and its path-keyed cache. Results also land in static fields: queryBuckets fills the
 * album cache, queryRecentImages fills the list behind getCacheRecentBucket, and getImageList and
 * queryBuckets raise lastModify. Other static fields carry the last album and selected items
 * between screens through Intent extras, and two helpers start activities with CLEAR_TOP and
 * SINGLE_TOP.
 */
package com.peltenia.image;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.MediaColumns;
import android.util.Pair;

import com.peltenia.app.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AlbumUtil{

	private static final String TAG = AlbumUtil.class.getSimpleName();
		
	public static final String[] PROJECTION_THUMB = new String[] {MediaColumns.DATA};
	/**
	 * The selection groups by the first column, BUCKET_ID, so one row comes back per bucket, and
	 * MAX(_id) picks the highest image id in each. Under SQLite the other plain columns in such a
	 * row come from the row holding that maximum, so DATA, DATE_MODIFIED and ORIENTATION describe
	 * the bucket's newest image, which queryBuckets uses as the cover.
	 */
	private static final String[] PROJECTION_BUCKET = new String[] {
	    ImageColumns.BUCKET_ID, ImageColumns.BUCKET_DISPLAY_NAME, "MAX(" + ImageColumns._ID + ") as _id",ImageColumns.DATE_MODIFIED,ImageColumns.DATA, ImageColumns._ID,
	    ImageColumns.ORIENTATION};
	/**
	 * The provider puts a selection inside parentheses in its WHERE clause, so the ')' here ends
	 * the SIZE>0 condition and the provider's closing parenthesis completes 'GROUP BY (1'; the
	 * recent-image selections use the same pattern, grouping by DATA instead.
	 */
	private static final String BUCKET_SELECTION = MediaColumns.SIZE+">0) GROUP BY (1";
	private static final String BUCKET_ORDER_BY = ImageColumns._ID + " DESC";

	/**
	 * count(_data) counts rows with a non-null DATA value; queryNumEntries reads that single
	 * number from column 0.
	 */
	private static final String[] PROJECTION_BUCKET_COUNT = new String[] {"count( " + ImageColumns.DATA + ") as count"};
	private static final String BUCKET_COUNT_WHERE =  MediaColumns.SIZE+">0";
	
	public static final int PHOTO_WIDTH = 170;
    public static final int PHOTO_HEIGHT = 170;
	
	private static final String IMAGE_ORDER_BY = ImageColumns._ID + " DESC";
	
	/**
	 * Decoded sizes keyed by file path, filled by getWHByPath with width and height packed in one
	 * int; nothing shown removes entries, so a file replaced at the same path keeps its old size.
	 */
	private static Map<String, Integer> pathWHMap = new HashMap<String, Integer>();
	/**
	 * 65535, the largest value that fits in 16 bits; sizes above this are never cached.
	 */
	private static final int MAX_PHOTO_WIDTH_OF_CACHE = (1<<16)-1;
	private static final int MAX_PHOTO_HEIGHT_OF_CACHE = (1<<16)-1;
	
	public static final int PHOTO_SELECT_ITEM_MAX = 20;
	public static String sLastAlbumPath = "";
	public static HashMap<String, Integer> sLastAlbumPhotoCountMap = new HashMap<String, Integer>();//<albumid, selectamount>
	public static long sLastAlbumRecordTime = 0;//转入选照片界面的系统时间
	public static HashMap<String, LinkedHashMap<String, Integer>> sSelectItemPosMap = new HashMap<String, LinkedHashMap<String, Integer>>();//<albumID, <selectImgPath, selectImgPos>>
	public static HashMap<String, Pair<String, String>> sSelectItemAlbum = new HashMap<String, Pair<String, String>>();//<albumID, <albumid, albumname>>
	public static String sLastAlbumId;
	public static String sLastAlbumName;
	public static final long PHOTO_SLOT_TIME = 300000;//5*60*1000;
	
	public static int albumListFirstVisiblePos = 0;
	/**
	 * 读取图片
	 * @param context
	 * @param constraint
	 * @param numLimit
	 * @return
	 */
	public static List<LocalPhotoInfo> queryImages(Context context , String constraint, int numLimit, boolean isContainGif){
		List<LocalPhotoInfo> list = new ArrayList<LocalPhotoInfo>();
		Cursor c = null;
		try {
			final long begin1=System.currentTimeMillis();
			// The same numLimit caps the provider query through the limit parameter and also caps
			// the loop in getImageList. A sizeLimit of -1 turns off the size check, so only
			// missing files and, when isContainGif is false, .gif paths are dropped.
			c = queryImages(context, constraint, null, numLimit);
			final long end1=System.currentTimeMillis();
			if(LogUtil.isColorLevel()){
				LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryImages(),obtainCursorTime is:"+(end1-begin1));
			}
			
			final long begin2=System.currentTimeMillis();
			// Decides whether the WIDTH column is read. It must match the SDK check that built
			// columns, or getColumnIndexOrThrow throws.
			boolean greaterThan16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
			getImageList(c, list, -1, isContainGif, numLimit, greaterThan16);
			final long end2=System.currentTimeMillis();
			if(LogUtil.isColorLevel()){
				LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryImages(),readDataCostTime is:"+(end2-begin2));
			}
		} catch (Exception e){
			if(LogUtil.isColorLevel()){
				LogUtil.d(TAG, 1, e.getMessage());
			}
		} finally {
			if (c != null){
				c.close();
			}
		}
		return list;
	}
	/**
	 * 图片压缩
	 * @param width
	 * @param height
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight){
		int inSampleSize = 1;
		// No scaling when both sides already fit. Otherwise the start value comes from the shorter
		// side: for 4000x3000 into 170x170, width is larger, so it is round(3000/170) = 18.
		if (height > reqHeight || width > reqWidth){
			if (width > height) {
				inSampleSize = Math.round((float)height / (float)reqHeight);
			} else {
				inSampleSize = Math.round((float)width / (float)reqWidth);
			}
			
			float totalPixels = width * height;
			float totalReqPixelsCap = reqWidth * reqHeight * 2;
			// The factor then grows until the scaled pixel count is at most twice the requested
			// area. For 4000x3000, 12000000/324 = 37037 is under 57800, so 18 stays. For 1000x200
			// into 100x100 it starts at round(200/100) = 2 and steps to 3 and then 4, since 50000
			// and 22222 exceed 20000 but 12500 does not.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}
	
	/**
	 * Appends qualifying rows of c to list, reading from the cursor's current position onward. A
	 * sizeLimit of 0 or less disables the minimum-size check, and a limit of 0 or less disables
	 * the count cap.
	 */
	private static void getImageList(Cursor c, List<LocalPhotoInfo> list, int sizeLimit, boolean isContainGif, int limit, boolean greaterThan16){
		if (c.getCount() > 0){
			int ithumbfile = c.getColumnIndexOrThrow(MediaColumns.DATA);
			int orientationColumnId = c.getColumnIndexOrThrow(ImageColumns.ORIENTATION);
			int date_modifiedColumnId = c.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);
			// Only read when greaterThan16 is set, since the older projection has no WIDTH column.
			int widthId = 0;
			if(greaterThan16){
				widthId = c.getColumnIndexOrThrow(ImageColumns.WIDTH);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Bounds-only decoding fills outWidth and outHeight without allocating pixels; this
			// one options object is reused for every getWHByPath call in the loop.
			options.inJustDecodeBounds = true;
			int[] wh = new int[2];
			int tmpNum = 0;
			boolean widthIsNull = false;
			while (c.moveToNext()){
				String path = c.getString(ithumbfile);
				final long timeTemp = c.getLong(date_modifiedColumnId);
				// Runs before the cap and existence checks, so every row read, even one later
				// skipped, can raise the newest modification time.
				if (lastModify < timeTemp){
					lastModify = timeTemp;
				}
				if(greaterThan16){
					int widthValue = c.getInt(widthId);
					// A WIDTH of 0 is treated as unknown, so such a row falls back to decoding its
					// bounds below.
					if(widthValue==0){
						widthIsNull = true;
					}else{
						widthIsNull = false;
					}
				}
				// tmpNum counts only added rows, so skipped rows do not use up the cap and the
				// scan ends once limit images have been collected.
				if (limit > 0 && tmpNum >= limit){
					break;
				}

				if (path != null){
					File f = new File(path);
					// Rows whose file is gone are dropped without counting.
					if (!f.exists()){
						continue;
					}
				
					
					// The size is checked here only when there is no usable WIDTH, that is below
					// API 16 or with WIDTH 0. On API 16 and later the recent-image selections
					// already compare WIDTH and HEIGHT with sizeLimit in SQL.
					if(sizeLimit > 0 && (!greaterThan16 || widthIsNull )){
						// 没有可用的宽度信息时，解码图片边界来判断尺寸
                        getWHByPath(path, options, wh);
                        // Either side reaching sizeLimit is enough: with sizeLimit 200, a 1000x150
                        // image passes. A failed decode yields -1 by -1 and is dropped.
                        if (wh[0]>=sizeLimit || wh[1]>=sizeLimit) {
                            if (!isContainGif) {
                                try {
                                    // An exception from the GIF check is swallowed and the image
                                    // is kept.
                                    if (isGifFile(path)) {
                                        continue;
                                    }
                                } catch (Exception e) {
                                }
                            }
						    LocalPhotoInfo thumb = new LocalPhotoInfo();
						    thumb.path  = path;
						    thumb.modifiedDate = timeTemp;
						    thumb.orientation = c.getInt(orientationColumnId);
						    list.add(thumb);
						    tmpNum++;
                        }
					} else {
					    // No size test on this branch: either sizeLimit is off or the row carries
					    // a nonzero WIDTH.
					    if (!isContainGif) {
					        try {
	                            if (isGifFile(path)) {
	                                continue;
	                            }
					        } catch (Exception e) {
					        }
	                    }
						LocalPhotoInfo thumb = new LocalPhotoInfo();
                        thumb.path  = path;
                        thumb.modifiedDate = c.getLong(date_modifiedColumnId);
                        thumb.orientation = c.getInt(orientationColumnId);
                        list.add(thumb);
                        tmpNum++;
					}
				}
				widthIsNull = false;
			}
		}
	}
	
	/**
	 * Queries the external images table with the shared columns projection, highest id first. A
	 * numLimit above 0 goes onto the URI as a limit query parameter for the media provider to
	 * apply as a row cap; 0 or less asks for all rows. constraint and args pass through unchanged
	 * as selection and arguments, so a constraint may carry a GROUP BY suffix.
	 */
	private static Cursor queryImages(Context imageContext, String constraint,
			String[] args, int numLimit){
		Uri uri = null;
		if(numLimit > 0){
			Uri.Builder builder = Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
			builder.appendQueryParameter("limit", String.valueOf(numLimit));
			uri = builder.build();
		} else {
			uri = Images.Media.EXTERNAL_CONTENT_URI;
		}
		return imageContext.getContentResolver().query(uri, columns, constraint, args, IMAGE_ORDER_BY);
	}
	
	/**
	 * Projection for image queries, fixed once at class load. WIDTH is included only from API 16
	 * on, which matches the greaterThan16 flag callers pass to getImageList.
	 */
	static String[] columns;
	static {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			columns = new String[] { MediaColumns._ID, MediaColumns.DATA, ImageColumns.DATE_MODIFIED, ImageColumns.ORIENTATION,
					MediaColumns.SIZE, ImageColumns.WIDTH};
		} else {
			columns = new String[] { MediaColumns._ID, MediaColumns.DATA, ImageColumns.DATE_MODIFIED, ImageColumns.ORIENTATION,
		            MediaColumns.SIZE};
		}
	}
	
	/**
	 * Largest DATE_MODIFIED seen by getImageList or queryBuckets since the class loaded; it only
	 * ever grows, and clearCache does not reset it.
	 */
	private static long lastModify;
	/**
	 * 获取最近照片
	 * @param context
	 * @param numLimit
	 * @return
	 */
	public static List<LocalPhotoInfo> queryRecentImages(Context context,int sizeLimit, int numLimit, boolean isContainGif) {
	    long beginTime = System.currentTimeMillis();
		Cursor c = null;
        // Checked before the query; this is the only exception that leaves the method.
        if (numLimit <= 0) {
            throw new IllegalArgumentException("limit must be great than 0");
        }
        final List<LocalPhotoInfo> list = new ArrayList<LocalPhotoInfo>();
        try {
            final String selection;
            final boolean greaterThan16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

            // Small images are filtered in SQL. The three arguments fill SIZE > 0, WIDTH >=
            // sizeLimit and HEIGHT >= sizeLimit, and rows with a NULL WIDTH or HEIGHT also pass. A
            // row whose WIDTH reads as 0 is then measured by decoding in getImageList, and GROUP
            // BY DATA collapses rows sharing a path.
            if (greaterThan16) {
                // api16以上可以筛选出来图片尺寸太小的，提高相应的灵敏度。
                selection = ImageColumns.SIZE + ">? and (" + ImageColumns.WIDTH + ">=? or " + ImageColumns.WIDTH + " IS NULL or "
                        + ImageColumns.HEIGHT + ">=? or " + ImageColumns.HEIGHT + " IS NULL )) GROUP BY (" + ImageColumns.DATA;
                long beginObtainCursorTime = System.currentTimeMillis();
                c=queryImages(context, selection, new String[]{String.valueOf(0),String.valueOf(sizeLimit),String.valueOf(sizeLimit)}, numLimit);
                long endObtainCursorTime = System.currentTimeMillis();
                long obtainCursorCostTime = endObtainCursorTime - beginObtainCursorTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentImages(),api>=16,obtainCursorCostTime is:" + obtainCursorCostTime);
                }
                long beginReadDataTime = System.currentTimeMillis();
                getImageList(c, list, sizeLimit, isContainGif, numLimit, greaterThan16);
                long endReadDataTime = System.currentTimeMillis();
                long readDataCostTime = endReadDataTime - beginReadDataTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentImages(),api>=16,readDataCostTime is:" + readDataCostTime);
                }
            } else {
                // Without WIDTH, SQL can only drop files of 10000 bytes or less; the real size
                // check is the bounds decode in getImageList.
                selection =  MediaColumns.SIZE + ">10000 ) GROUP BY (" + MediaColumns.DATA;
                // Many rows may fail that check, so six times numLimit rows are fetched (600 for
                // numLimit 100), while getImageList still stops at numLimit kept images.
                final int realNumLimt = numLimit * 6;
                long beginObtainCursorTime = System.currentTimeMillis();
                Uri.Builder builder = Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
                builder.appendQueryParameter("limit", String.valueOf(realNumLimt));
                Uri uri = builder.build();
                c = context.getContentResolver().query(uri, columns, selection, null, IMAGE_ORDER_BY);
                long endObtainCursorTime = System.currentTimeMillis();
                long obtainCursorCostTime = endObtainCursorTime - beginObtainCursorTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentImages(),api<16,obtainCursorCostTime is:" + obtainCursorCostTime);
                }
                long beginReadDataTime = System.currentTimeMillis();
                getImageList(c, list, sizeLimit, isContainGif, numLimit, greaterThan16);
                long endReadDataTime = System.currentTimeMillis();
                long readDataCostTime = endReadDataTime - beginReadDataTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentImages(),api<16,readDataCostTime is:" + readDataCostTime);
                }
            }
            // Only a run that reaches here replaces the list read by getCacheRecentBucket. After a
            // failure the old cache stays, and the partial list is still returned.
            cacheRecentImages = list;
        } catch (Exception e) {
            if (LogUtil.isColorLevel()) {
                LogUtil.d(TAG, 1, e.getMessage());
            }
        } finally {
            if (c != null)
                c.close();
        }
        long endTime = System.currentTimeMillis();
        long methodCostTime = endTime - beginTime;
        if (LogUtil.isColorLevel()) {
            LogUtil.d("SELECT_PHOTO_TRACE", 1, "methodCostTime is:" + methodCostTime);
        }

		return list;
	}
	
	/**
	 * 根据path取得width及height
	 * wh[0]=width;wh[1]=height
	 * 
	 * @param path
	 */
	private static void getWHByPath(String path, BitmapFactory.Options options, int[] wh){
		int height = 0;
		int width = 0;
		// Results come from pathWHMap when present, so a path whose size fits in 16 bits per side
		// is decoded only once.
		Integer whInteger = pathWHMap.get(path);
		if(whInteger==null){
			// With inJustDecodeBounds set, as getImageList sets it, decodeFile reads only the
			// header and fills outWidth and outHeight.
			BitmapFactory.decodeFile(path, options);
			height = options.outHeight;
			width = options.outWidth;
			if ((options.outWidth >= 0) && (options.outHeight >= 0)
					&& (options.outWidth <= MAX_PHOTO_WIDTH_OF_CACHE) && (options.outHeight <= MAX_PHOTO_HEIGHT_OF_CACHE)) {
				// Width goes in the high 16 bits and height in the low 16 bits of one int. For
				// example, 4000x3000 becomes (4000 << 16) | 3000 = 262147000. Larger sizes would
				// overlap, so they are not cached and are decoded again each time; so is a failed
				// decode (-1 by -1).
				whInteger = (options.outWidth << 16)&~0xffff | options.outHeight&0xffff;
				pathWHMap.put(path, whInteger);
			}
		} else {
			final int integer = whInteger.intValue();
			// Unpacking reverses the packing: 262147000 >> 16 is 4000, and & 0xffff gives 3000.
			// The mask after the shift undoes sign extension, so widths from 32768 to 65535, which
			// make the packed int negative, still come back intact.
			width = (integer >> 16)&0xffff;
			height = integer & 0xffff;
		}
		wh[0] = width;
		wh[1] = height;
	}
	
	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
	
	/**
	 * Returns the list stored by the last queryBuckets run that read its cursor to the end, or
	 * null before any such run and after clearCache.
	 */
	public static List<QQAlbumInfo> getCacheBuckets(){
		return albumCache;
	}
	
	public static long getCacheLastModify(){
		return lastModify;
	}

	/**
	 * 查询相册在系统中的列表
	 * 
	 * @param context
	 * @return
	 */
    public static List<QQAlbumInfo> queryBuckets(Context context, int sizeLimit, boolean isContainGif) {
        ArrayList<QQAlbumInfo> list = new ArrayList<QQAlbumInfo>();
        Cursor cursor = null;
        try {
            long beginTime =System.currentTimeMillis();
            // One query returns one row per bucket with its newest image (see PROJECTION_BUCKET);
            // each bucket is then counted with its own extra query.
            cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET, BUCKET_SELECTION, null, BUCKET_ORDER_BY);
            long endTime = System.currentTimeMillis();
            long obtainCursorCostTime = endTime - beginTime;
            if (LogUtil.isColorLevel()) {
                LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryBuckets(),obtainCursorCostTime is:" + obtainCursorCostTime);
            }
            long beginReadDataTime =System.currentTimeMillis();
            if (null != cursor) {
                long beginReadCoverTime=System.currentTimeMillis();
                while (cursor.moveToNext()) {
                    String bucket_id = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_ID));
                    String bucket_name = cursor.getString(cursor.getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                    // Buckets without an id or a display name are left out.
                    if (isEmpty(bucket_id) || isEmpty(bucket_name)) {
                        continue;
                    }
                    QQAlbumInfo bucketInfo = new QQAlbumInfo();
                    bucketInfo.name = bucket_name;
                    bucketInfo._id = bucket_id;
                    // The duplicate check goes through QQAlbumInfo's equals, applied to a new
                    // object holding only the name and id.
                    if (!list.contains(bucketInfo)) {
                        String path = cursor.getString(cursor.getColumnIndex(MediaColumns.DATA));
                        
                        // When GIFs are excluded and the bucket's newest image is a .gif, the
                        // whole bucket is skipped. A null path makes isGifFile throw, which is
                        // swallowed, and the bucket is kept.
                        if (!isContainGif) {
                            try {
                                if (isGifFile(path)) {
                                    continue;
                                }
                            } catch (Exception e) {
                            }
                        }
                        
                        long dateModified = cursor.getLong(cursor.getColumnIndex(MediaColumns.DATE_MODIFIED));
                        long imageID = cursor.getLong(cursor.getColumnIndex(MediaColumns._ID));
                        
                        LocalPhotoInfo cover = new LocalPhotoInfo();
                        bucketInfo.cover = cover;
                        bucketInfo.coverDate = dateModified;
                        cover.path  = path;
                        cover._id = imageID;
                        cover.modifiedDate = dateModified;
                        if (lastModify < dateModified){
                            lastModify = dateModified;
                        }
                        cover.orientation = cursor.getInt(cursor.getColumnIndex(ImageColumns.ORIENTATION));
                        LogUtil.d("orientation", 1, "bucketInfo.cover"+bucketInfo.cover.orientation);
                        list.add(bucketInfo);
                    }
                }
                // The cache is set before the counts are filled in, but it holds the same objects,
                // so the counts written below appear in it too.
                albumCache = list;
                long endReadCoverTime = System.currentTimeMillis();
                long readCoverCostTime = endReadCoverTime - beginReadCoverTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryBuckets(),readCoverCostTime is:" + readCoverCostTime);
                }
                long beginQueryNumTime = System.currentTimeMillis();
                for (QQAlbumInfo info : list) {
                    long beginQueryOneNumTime = System.currentTimeMillis();
                    // Each count includes every image in the bucket with SIZE > 0, GIFs among
                    // them, whatever isContainGif says; a failed count reads as 0.
                    String numWhere =  ImageColumns.BUCKET_ID + "=? and " + MediaColumns.SIZE + ">0";
                    int imageCount = queryNumEntries(context, Images.Media.EXTERNAL_CONTENT_URI, PROJECTION_BUCKET_COUNT, numWhere, new String[]{info._id});
                    long endQueryOneNumTime = System.currentTimeMillis();
                    long queryOneNumCostTime = endQueryOneNumTime - beginQueryOneNumTime;
                    if (LogUtil.isColorLevel()) {
                        LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryBuckets(),queryOneNumCostTime is:" + queryOneNumCostTime);
                    }
                    info.imageCount = imageCount;
                }
                long endQueryNumTime = System.currentTimeMillis();
                long queryNumCostTime = endQueryNumTime - beginQueryNumTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryBuckets(),queryNumCostTime is:" + queryNumCostTime);
                }
            }
            long endReadDataTime = System.currentTimeMillis();
            long readDataCostTime = endReadDataTime - beginReadDataTime;
            if (LogUtil.isColorLevel()) {
                LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryBuckets(),readDataCostTime is:" + readDataCostTime);
            }
        } catch (Exception e) {
            if (LogUtil.isColorLevel()) {
                LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryBuckets(),query failed");
            }
        } finally {
            if (null != cursor) {
                cursor.close();
                cursor = null;
            }
        }

        return list;
    }
    
    /**
     * Returns a cover for the first row, from the cursor's current position on, whose path names
     * an existing regular file; empty paths and missing files are skipped. That first existing
     * file ends the search even if it fails a positive sizeLimit. The cover then keeps its default
     * fields, as it also does when no row qualifies.
     */
    private static LocalPhotoInfo getFirstPhotoInfo(Cursor c, int sizeLimit){
    	LocalPhotoInfo cover = new LocalPhotoInfo();
		int iPath = c.getColumnIndexOrThrow(Images.Media.DATA);//路径
		int iId = c.getColumnIndexOrThrow(Images.Media._ID);//id
		int date_modifiedColumnId = c.getColumnIndexOrThrow(ImageColumns.DATE_MODIFIED);
		BitmapFactory.Options options = new BitmapFactory.Options();
		int[] wh = new int[2];
		String path=null;
		while (c.moveToNext()) {
			path = c.getString(iPath);
			final long id = c.getLong(iId);
    		//如果不存在则不添加
    		if(path!=null && path.length()>0){
    			File file=new File(path);
    			if(!file.exists() || !file.isFile()){
    				if(LogUtil.isColorLevel()){
    					LogUtil.d(TAG, 1, "image does not exist,imagePath is:"+path);
    				}
    				continue;
    			}
    			if(sizeLimit > 0){
    				getWHByPath(path, options, wh);
                	if(wh[0]>=sizeLimit || wh[1]>=sizeLimit){
                		cover._id = id;
                		cover.path  = path;
                		cover.modifiedDate = c.getLong(date_modifiedColumnId);
                	}
    			}else{
            		cover._id = id;
            		cover.path  = path;
            		cover.modifiedDate = c.getLong(date_modifiedColumnId);
    			}
    			break;
    		}
		}

    	return cover;
    }
    
    /**
     * Rebuilds the recent album from cacheRecentImages without a query: the first cached image is
     * the cover and the cached size is the count. Returns null until queryRecentImages has stored
     * a non-empty list.
     */
    public static QQAlbumInfo getCacheRecentBucket(){
    	QQAlbumInfo info = null;
    	if(cacheRecentImages != null && cacheRecentImages.size() > 0){
    		info = new QQAlbumInfo();
    		info._id = "$RecentAlbumId";
    		info.name = "\u6700\u8fd1\u7167\u7247";
    		info.cover = cacheRecentImages.get(0);
    		info.imageCount = cacheRecentImages.size();
    	}
    	return info;
    }
    /**
     * Written only by queryRecentImages.
     */
    static List<LocalPhotoInfo> cacheRecentImages;
    public static QQAlbumInfo queryRecentBucket(Context context, int sizeLimit, int numLimit, boolean isContainGif) {
        Cursor cursor = null;
        long beginTime = System.currentTimeMillis();
        if (numLimit <= 0) {
            throw new IllegalArgumentException("limit must be great than 0");
        }
        
        // Starts as an album with an empty cover, which is returned as it is when the query fails.
        QQAlbumInfo bucketInfo = new QQAlbumInfo();
        bucketInfo._id = "$RecentAlbumId";
        bucketInfo.name = "\u6700\u8fd1\u7167\u7247";
        bucketInfo.cover = new LocalPhotoInfo();
        
        String numWhere = null;
        final boolean greaterThan16 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (greaterThan16) {
            // Unlike queryRecentImages, this selection has no IS NULL alternatives. Rows where
            // neither WIDTH nor HEIGHT reaches sizeLimit, including rows where both are NULL, are
            // excluded in SQL.
            numWhere = ImageColumns.SIZE + ">? and (" + ImageColumns.WIDTH + ">=? or " + ImageColumns.HEIGHT + ">=? )) GROUP BY (" + ImageColumns.DATA;

            try {
                long beginObtainCursorTime = System.currentTimeMillis();
                cursor = queryImages(context, numWhere, new String[]{String.valueOf(0),String.valueOf(sizeLimit),String.valueOf(sizeLimit)}, numLimit);
                long endObtainCursorTime = System.currentTimeMillis();
                long obtainCursorCostTime = endObtainCursorTime - beginObtainCursorTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentBucket(),api>=16,obtainCursorCostTime is:" + obtainCursorCostTime);
                }
                // With GIFs allowed, the count is the cursor's row count, capped at numLimit by
                // the limit parameter, and files are not checked for existence. With GIFs
                // excluded, getImageList filters the rows and the count is what it kept.
                int count = cursor.getCount();
                List<LocalPhotoInfo> list = new ArrayList<LocalPhotoInfo>();
                if(!isContainGif){
                    getImageList(cursor, list, sizeLimit, isContainGif, numLimit, greaterThan16);
                    count = list.size();
                }
                long beginReadDataTime = System.currentTimeMillis();
                bucketInfo.imageCount = count;
                if (count > 0) {
                    if(!isContainGif){
                        bucketInfo.cover = list.get(0);
                    } else {
                        // The cursor is still before its first row here, since getImageList was
                        // not called on this path.
                        bucketInfo.cover = getFirstPhotoInfo(cursor, -1);
                    }
                }
                bucketInfo.imageCount = count;
                long endReadDataTime = System.currentTimeMillis();
                long readDataCostTime = endReadDataTime - beginReadDataTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentBucket(),api>=16,readDataCostTime is:" + readDataCostTime);
                }
            } catch (Exception e) {
                if (LogUtil.isColorLevel()) {
                    LogUtil.e(TAG, 1, e.getMessage());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else {
            numWhere = MediaColumns.SIZE+">0) GROUP BY (" + MediaColumns.DATA;
            // As in queryRecentImages on old APIs, six times numLimit rows are fetched because the
            // size test happens in getImageList; the count is the number kept, at most numLimit.
            final int realNumLimt = numLimit * 6;
            if (LogUtil.isColorLevel()) {
                LogUtil.d("SELECT_PHOTO_TRACE", 1, "realLimit is:" + realNumLimt);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            List<LocalPhotoInfo> list = new ArrayList<LocalPhotoInfo>();
            try {
                Uri.Builder builder = Images.Media.EXTERNAL_CONTENT_URI.buildUpon();
                builder.appendQueryParameter("limit", String.valueOf(realNumLimt));
                Uri uri = builder.build();
                long beginObtainCursorTime = System.currentTimeMillis();
                cursor = context.getContentResolver().query(uri, columns, numWhere, null, IMAGE_ORDER_BY);
                long endObtainCursorTime = System.currentTimeMillis();
                long obtainCursorCostTime = endObtainCursorTime - beginObtainCursorTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentBucket(),api<16,obtainCursorCostTime is:" + obtainCursorCostTime);
                }
                int count = cursor.getCount();
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "count is:" + count);
                }
                long beginReadDataTime = System.currentTimeMillis();
                getImageList(cursor, list, sizeLimit, isContainGif, numLimit, greaterThan16);
                bucketInfo.imageCount = list.size();
                if (list.size() > 0) {
                    LocalPhotoInfo thumb = list.get(0);
                    bucketInfo.cover = thumb;
                    // coverDate is set only on this older-API path.
                    bucketInfo.coverDate = thumb.modifiedDate;
                }
                long endReadDataTime = System.currentTimeMillis();
                long readDataCostTime = endReadDataTime - beginReadDataTime;
                if (LogUtil.isColorLevel()) {
                    LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryRecentBucket(),api<16,readDataCostTime is:" + readDataCostTime);
                }
            } catch (Exception e) {
                if (LogUtil.isColorLevel()) {
                    LogUtil.d(TAG, 1, e.getMessage(), e);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

        }
        long endTime = System.currentTimeMillis();
        long methodCost =  endTime - beginTime;
        if (LogUtil.isColorLevel()) {
            LogUtil.d("SELECT_PHOTO_TRACE", 1, "methodCostTime is:" + methodCost);
        }
        return bucketInfo;
    }

	public static int queryNumEntries(Context context, Uri uri,
			String[] projection, String selection) {
		return queryNumEntries(context, uri, projection, selection, null);
	}
	
	/**
	 * Returns the int in column 0 of the first row, meant for a count projection such as
	 * PROJECTION_BUCKET_COUNT. No row gives 0, and any Throwable, including one from a null
	 * cursor, is logged and also gives 0.
	 */
	public static int queryNumEntries(Context context, Uri uri,
			String[] projection, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = context.getContentResolver().query(uri, projection,
					selection, selectionArgs, null);
			if (!cursor.moveToFirst()) {
				return 0;
			}
			count = cursor.getInt(0);
		} catch (Throwable e) {
			if (LogUtil.isColorLevel()) {
				LogUtil.d("SELECT_PHOTO_TRACE", 1, "queryNumEntries,query failed" + e.getMessage());
			}
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		}
		return count;
	}

	/** 相册数据缓存 */
	private static List<QQAlbumInfo> albumCache;

	/** 时间格式 */
	public static SimpleDateFormat dateFormatter = new SimpleDateFormat();
	static {
		// The pattern is year-month-day, then hours, minutes, seconds and milliseconds, all
		// separated by colons after the date.
		dateFormatter.applyPattern("yyyy-MM-dd:HH:mm:ss:SSS");
	}

    public static void anim(Activity currActivity, boolean XOrY, boolean InOrOut) {
    }
    
    public static boolean isGifFile(String apath) throws IOException {
        LogUtil.d("wtf", "path:"+apath);
        // Decides by extension only, without reading the file. Lowercasing under Locale.ROOT keeps
        // the result independent of the device language, and a null path throws
        // NullPointerException.
        return apath.toLowerCase(Locale.ROOT).endsWith(".gif");
    }

	/**
	 * 根据图片路径转换URL
	 * 
	 * @param path
	 * @return
	 */
	public static URL getFileURL(String path) {
		// Turns a file path into a file: URL and appends the query ?thumb=true; returns null if
		// either URL cannot be built.
		URL url = null;
		File file = new File(path);
		try {
			url = file.toURL();
			String sUrl = url.toString() + "?thumb=true";
			url = new URL(sUrl);
		} catch (MalformedURLException e) {
			if (LogUtil.isColorLevel()) {
				LogUtil.d("SELECT_PHOTO_TRACE", 1, "path is:" + path + ",path->url failed", e);
			}
		}
		return url;
	}

	/**
	 * start a new activity, clearing all activities on top of it.
	 * 
	 * @param destination
	 *            The destination activity class.
	 * @param intent
	 *            The intent.
	 */

	public static void returnToInitActivity(Activity context, Class<?> destination, final Intent intent) {
		intent.setClass(context, destination);
		// With CLEAR_TOP and SINGLE_TOP, if an instance of destination is already in the task, the
		// activities above it are finished and it receives the intent in onNewIntent instead of
		// being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		context.startActivity(intent);
		anim(context, true, false);
	}

	/**
	 * finish current activity and start a new activity.
	 * 
	 * @param destination
	 *            The destination activity class.
	 * @param intent
	 *            The intent.
	 */
	public static void finishSelfAndStartActivity(Activity currActivity, Class<?> destination, final Intent intent, boolean XOrY, boolean InOrOut) {
		if (currActivity != null) {
		    if (LogUtil.isColorLevel()) {
		        LogUtil.d("SELECT_PHOTO_TRACE", 1, "currActivity is:"+currActivity.getClass().getName());
		    }
		    if (LogUtil.isColorLevel()) {
                LogUtil.d("SELECT_PHOTO_TRACE", 1, "destination activity is:"+destination.getName()+",intent extra is:"+intent.getExtras());
            }
			// finish() only marks the activity to close, so it can still start the next activity
			// right after; nothing happens when currActivity is null.
			currActivity.finish();
			intent.setClass(currActivity, destination);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			currActivity.startActivity(intent);
			anim(currActivity, XOrY, InOrOut);
		}
	}
	
	public static int getAlbumListFirstVisiblePos(){
		return albumListFirstVisiblePos;
	}
	
	/**
	 * Sets a square thumbWidth and thumbHeight of maxWidth on prr, which changes the caller's
	 * object, then builds the URL from LocalPhotoInfo.getUrl(prr). java.net.URL throws
	 * MalformedURLException for the albumthumb scheme unless a handler for it is registered, and
	 * null is returned then.
	 */
	public static URL generateAlbumThumbURL(LocalPhotoInfo prr, int maxWidth){
		URL url = null;
		prr.thumbWidth = maxWidth;
		prr.thumbHeight = maxWidth;
		
        String urlPath = LocalPhotoInfo.getUrl(prr);
		try {
			url = new URL("albumthumb", "", urlPath);
		} catch (MalformedURLException e) {
			if (LogUtil.isColorLevel()) {
				LogUtil.d("SELECT_PHOTO_TRACE", 1, e.getMessage());
			}
		}
		return url;
	}
	
	/**
	 * Drops only the album list; cacheRecentImages, lastModify and pathWHMap are kept.
	 */
	public static void clearCache(){
		albumCache = null;
	}
	
    /**
     * 清除最近相册信息
     */
	public static void clearLastAlbumInfo(){
	    sLastAlbumPhotoCountMap.clear();
	    // Sets null rather than the initial empty string, so readers see null after a clear.
	    sLastAlbumPath = null;
	    sLastAlbumRecordTime= 0;
	      
	    sLastAlbumId = null;
	    sLastAlbumName = null;
	}
    
    public static void clearSelectItemInfo(){
        sSelectItemAlbum.clear();
        sSelectItemPosMap.clear();
    }
	
	/**
	 * Writes the extras that recordLastPos reads, so the key strings must stay identical in both;
	 * nothing is written when isRecordLastPos is false.
	 */
	public static void putRecordLastPosData(Intent i, String albumid, String lastAlbumPath, int count, boolean isRecordLastPos){
        if(isRecordLastPos){
            i.putExtra("PhotoConst.IS_RECODE_LAST_ALBUMPATH", isRecordLastPos);
            i.putExtra("ALBUM_ID", albumid);
            i.putExtra("PhotoConst.ALBUM_COUNT", count);
            i.putExtra("PhotoConst.LAST_ALBUMPATH", lastAlbumPath);
        }   
	}
	
	public static void recordLastPos(Intent data){
	    boolean isRecordLastPos = data.getBooleanExtra("PhotoConst.IS_RECODE_LAST_ALBUMPATH", false);
        if(isRecordLastPos){
            String albumID = data.getStringExtra("ALBUM_ID");
            String lastPath = data.getStringExtra("PhotoConst.LAST_ALBUMPATH");
            int selectCount = data.getIntExtra("PhotoConst.ALBUM_COUNT", 0);
            
            // Stored only when at least one photo was selected and both the path and the album id
            // are present; otherwise the previous values stay.
            if(selectCount >0 && lastPath != null && albumID != null){
                AlbumUtil.sLastAlbumPath = lastPath;
                AlbumUtil.sLastAlbumPhotoCountMap.put(albumID, selectCount);
                AlbumUtil.sLastAlbumRecordTime = System.currentTimeMillis();
            }
        }
	}
}
