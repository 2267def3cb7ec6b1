/*
 * Feeds a grid with square photo cells built from a list of strings, optionally followed by one
 * trailing extra cell. getCount adds that cell when adding is enabled and fewer than 8 photos are
 * held, isExtraAdd and isExtraRemove pick out the last position, and getItem returns null there.
 * getView sizes each cell from the grid's computed item width and loads strings starting with
 * "http" through NetworkImageView, or any other string as a local file through Picasso. It passes
 * taps to the listener set with setPicListener. Edit mode hides the trailing cell, and setList,
 * unlike setEditMode, does not call notifyDataSetChanged.
 */
package com.peltenia.activity.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.picasso.Picasso;
import com.peltenia.base.BaseActivity;
import com.peltenia.mobile.R;
import com.peltenia.widget.ExtendGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserHomePhotoAdapter extends BaseAdapter {
    
    /**
     * Mirrors the two int constants below; setExtraButtonType takes the int values, not this enum.
     */
    public enum ExtraButtonType {
        SHOW_ADD_EXTRA,
        SHOW_ADD_DEL_EXTRA
    };

    /**
     * Values for showButtonType; with SHOW_ADD_DEL_EXTRA, isExtraRemove reports the last position
     * as the extra cell.
     */
    public static final int SHOW_ADD_EXTRA = 0;
    public static final int SHOW_ADD_DEL_EXTRA = 1;

    /**
     * Defaults to SHOW_ADD_EXTRA, so isExtraRemove stays false until setExtraButtonType changes
     * it.
     */
    private int showButtonType = SHOW_ADD_EXTRA;
    /**
     * Public and refilled in place by setList; getView treats entries starting with "http" as
     * remote images and the rest as local file paths.
     */
    public List<String> mPhotoList = new ArrayList<String>();
    private LayoutInflater mInflater;
    private Activity mContext;
    /**
     * While true, the trailing extra cell is still counted but drawn invisible.
     */
    private boolean mEditMode = false;
    /**
     * Off by default, so getCount equals the photo count until setExtraAdd(true).
     */
    private boolean enableExtraAdd = false;

    /**
     * May stay null; every click handler checks it before calling.
     */
    onPicItemClickListener picListener;

    private static final int IMAGE_MAX_WIDTH = 100;
    private static final int IMAGE_MAX_HEIGHT = 100;

    /**
     * Supplies computeItemWidth, which getView uses for both sides of each cell.
     */
    private ExtendGridView mGridView;

    public interface onPicItemClickListener {
        void onAddClick(View v);

        void onClick(View v, int position);
    }

    public void setPicListener(onPicItemClickListener picListener) {
        this.picListener = picListener;
    }

    public UserHomePhotoAdapter(BaseActivity context, ExtendGridView gridView) {
        mInflater = LayoutInflater.from(context);
        mGridView = gridView;
        mContext = context;
    }

    /**
     * Copies the entries rather than keeping the caller's list, and does not refresh the grid by
     * itself.
     */
    public void setList(List<String> user) {
        mPhotoList.clear();
        mPhotoList.addAll(user);

    }

    /**
     * Caps the extra cell at fewer than 8 photos: 5 photos with add enabled give 6, while 8 photos
     * give 8 and no add cell.
     */
    public int getCount() {
        int size = 0;
        if (mPhotoList != null) {
            size = mPhotoList.size();
        }
        if (size < 8 && enableExtraAdd) {
            size += 1;
        }
        return size;
    }

    /**
     * Photo count alone, never including the extra cell.
     */
    public int getRealCount() {
        if (mPhotoList != null) {
            return mPhotoList.size();
        }
        return 0;
    }

    /**
     * Returns null for the extra cell positions, which is how getView tells them from photo cells.
     */
    public Object getItem(int position) {
        return mPhotoList != null && !isExtraRemove(position) && !isExtraAdd(position) ? mPhotoList.get(position) : null;
    }

    public long getItemId(int position) {
        return mPhotoList != null ? position : 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler holder;
        // Extra cells never reuse convertView and always inflate a new row; photo cells reuse the
        // holder kept in the view's tag.
        if (convertView == null || isExtraAdd(position) || isExtraRemove(position)) {
            convertView = mInflater.inflate(R.layout.list_item_userhome_photo, null);
            holder = new ViewHodler();
            initHolderView(holder, convertView);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHodler) convertView.getTag();
        }
        // INVISIBLE rather than GONE, so in edit mode the extra cell keeps its grid slot but shows
        // nothing.
        if ((isExtraAdd(position) || isExtraRemove(position)) && mEditMode) {
            convertView.setVisibility(View.INVISIBLE);
        }
        else {
            convertView.setVisibility(View.VISIBLE);
            if (holder != null) {
                // Square cell: a computed width of 240 gives a 240 by 240 avatar container.
                int width = mGridView.computeItemWidth();
                int height = width;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.mAvatarContainer.getLayoutParams();
                // Builds new params when the container has none yet; otherwise the existing ones
                // are resized in place.
                if (params == null || !(params instanceof LinearLayout.LayoutParams)) {
                    params = new LinearLayout.LayoutParams(width, height);
                }
                else {
                    params.width = width;
                    params.height = height;
                    // 修正宽和高
                }
                holder.mAvatarContainer.setLayoutParams(params); // 设置头像大小
                // The add cell shows the upload drawable and sends taps to onAddClick.
                if (isExtraAdd(position)) {
                    holder.imageView.setImageResource(R.drawable.selector_add_upload);
                    {
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (picListener != null) {
                                    picListener.onAddClick(v);
                                }
                            }
                        });
                    }
                }
                else if (isExtraRemove(position)) {
                    // The remove cell shows the same drawable, and this branch sets no click
                    // listener.
                    holder.imageView.setImageResource(R.drawable.selector_add_upload);
                }
                else {
                    if (getItem(position) != null) {
                        String user = (String) getItem(position);
                        // The position is captured for the listener so onClick reports which photo
                        // was tapped.
                        final int currentPos = position;
                        // Empty entries get no image load and no click listener.
                        if (!TextUtils.isEmpty(user)) {
                            NetworkImageView avatarView = holder.imageView;
                            avatarView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (picListener != null) {
                                        picListener.onClick(v, currentPos);
                                    }
                                }
                            });
                            // Remote paths get "_small" appended before loading, so a path P is
                            // requested as P_small.
                            if (user.startsWith("http")) {
                                avatarView.setImageUriPath(user + "_small");
                            }
                            else {
                                // Local paths are decoded by Picasso at 200 by 200,
                                // center-cropped, with a transparent placeholder shown while
                                // loading.
                                Picasso.with(mContext).load(new File(user)).placeholder(R.drawable.image_bg_transparent)
                                        .resize(200, 200).centerCrop().into(avatarView);
                            }
                        }
                    }
                }
            }
        }
        return convertView;
    }

    /**
     * Refreshes the grid so the extra cell's visibility follows the new mode at once.
     */
    public void setEditMode(boolean editMode) {
        this.mEditMode = editMode;
        this.notifyDataSetChanged();
    }
    
    public boolean isExtraAdd(int position) {
        // True only for the last position, while add is enabled and fewer than 8 photos are held.
        // For example, 3 photos give a count of 4, and position 3 is the add cell.
        return enableExtraAdd && (mPhotoList==null || mPhotoList.size() < 8) ? (position == getCount() - 1) : false;
    }

    /**
     * Does not refresh the grid; the add cell appears or vanishes on the next
     * notifyDataSetChanged.
     */
    public void setExtraAdd(boolean enable) {
        enableExtraAdd = enable;
    }

    /**
     * True for the last position whenever the type is SHOW_ADD_DEL_EXTRA, regardless of
     * enableExtraAdd or the photo count.
     */
    public boolean isExtraRemove(int position) {
        return showButtonType == SHOW_ADD_DEL_EXTRA ? (position == getCount() - 1) : false;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    public void setExtraButtonType(int showExtraButtonType) {
        showButtonType = showExtraButtonType;
    }

    /**
     * Cached in each row's tag so a reused row skips the findViewById lookups.
     */
    static public class ViewHodler {
        NetworkImageView imageView;
        View mAvatarContainer;
    }

    /**
     * Does nothing if either argument is null, leaving the holder's views unset.
     */
    private void initHolderView(ViewHodler holder, View view) {
        if (holder == null || view == null) {
            return;
        }
        holder.mAvatarContainer = view.findViewById(R.id.qzone_sharealbum_avatar_container); // 头像布局
        holder.imageView = (NetworkImageView) view.findViewById(R.id.qzone_sharealbum_avatar); // 头像
    }

}
