/*
 * Lists ProfileData entries as editable key/value rows. The clickable container of each row is
 * tagged with its entry and given the BaseProfileController as click listener, so the controller
 * can read the tag to learn which entry was tapped. Entries whose Key starts with "gone" are
 * hidden with GONE and returned without binding text or a listener. setList copies the entries and
 * refreshes the list, and getView reuses the holder stored in a recycled row's tag.
 */
package com.peltenia.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenia.activity.UserHomeActivity.ProfileData;
import com.peltenia.app.util.LogUtil;
import com.peltenia.mobile.R;
import com.peltenia.profile.edit.BaseProfileController;

import java.util.ArrayList;
import java.util.List;

public class UserHomeProfileEditAdapter extends BaseAdapter {
    public List<ProfileData> mPhotoList = new ArrayList<ProfileData>();
    private LayoutInflater mInflater;

    public Context context;
    public Activity mActivity;
    public BaseProfileController controller;
    /**
     * The same Activity is kept both as context and as mActivity; the controller handles row
     * clicks.
     */
    public UserHomeProfileEditAdapter (Activity context,BaseProfileController controller) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mActivity = context;
        this.controller = controller;
    }
    
    /**
     * Copies the entries, then calls notifyDataSetChanged so the list redraws with them.
     */
    public void setList (ArrayList<ProfileData> user) {
        mPhotoList.clear();
        mPhotoList.addAll(user);
        this.notifyDataSetChanged();
    }

    public int getCount () {
        int size = 0;
        if (mPhotoList != null) {
            size = mPhotoList.size();
        }
        return size;
    }

    public Object getItem (int position) {
        return mPhotoList != null ? mPhotoList.get(position) : null;
    }

    public long getItemId (int position) {
        return mPhotoList != null ? position : 0;
    }

    @Override
    public View getView (final int position, View convertView, ViewGroup parent) {
        LogUtil.onTest("position:"+position);
        ViewHodler holder;
        if (convertView != null) {
            holder = (ViewHodler) convertView.getTag();
        }
        else {
            convertView = mInflater.inflate(R.layout.item_userhome_profile_edit, null);
            holder = new ViewHodler();
            initHolderView(holder, convertView);
            convertView.setTag(holder);
        }

        // Needed because a row hidden as "gone" may be recycled for a visible entry.
        convertView.setVisibility(View.VISIBLE);
        if(holder!=null) {
            ProfileData user = (ProfileData)getItem(position);
            if (user != null) {
                // A Key such as "goneBirthday" hides the row and returns early, so its text and
                // click listener are left as they were.
                if (!TextUtils.isEmpty(user.Key)&&user.Key.startsWith("gone")) {
                    convertView.setVisibility(View.GONE);
                    return convertView;
                }
                if (!TextUtils.isEmpty(user.Key)) { // key 对应那个类别 性别 出生日期等
                    holder.keyText.setText(user.Key);
                }
                // Value text is cleared when empty, so a reused row does not show an earlier
                // value.
                if (!TextUtils.isEmpty(user.value)) {
                    holder.valueText.setText(user.value);
                } else {
                    holder.valueText.setText("");
                }
            }
            // Runs even when the entry is null, tagging the container with null.
            setOnclickListener(user,holder);
        }
        return convertView;
    }
    /**
     * The container's tag carries the ProfileData, and the controller, used here as a
     * View.OnClickListener, receives the tapped container view.
     */
    private void setOnclickListener(ProfileData user,ViewHodler holder){
        holder.container.setTag(user);
        holder.container.setOnClickListener(controller);
    }
    static public class ViewHodler {
        TextView keyText;
        TextView valueText;
        RelativeLayout container;
    }

    private void initHolderView (ViewHodler holder, View view) {
        if (holder == null || view == null) {
            return;
        }
        holder.keyText = (TextView) view.findViewById(R.id.key);
        holder.valueText = (TextView) view.findViewById(R.id.value);
        holder.container = (RelativeLayout)view.findViewById(R.id.item_edit_click);
    }

}
