/*
 * Shows a list of ProfileData entries as rows of two text views, one for Key and one for value.
 * setList copies the entries and refreshes the list. getView reuses the holder stored in a
 * recycled row's tag, or inflates a new row and stores a holder in it. It then writes both fields,
 * using empty text when a field is empty so a reused row does not keep the previous row's text.
 * Null holders and null entries are only logged through LogUtil.onTest.
 */
package com.peltenia.activity.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenia.activity.UserHomeActivity.ProfileData;
import com.peltenia.app.util.LogUtil;
import com.peltenia.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class UserHomeProfileAdapter extends BaseAdapter {
    /**
     * Holds ProfileData rows despite its name; public and refilled in place by setList.
     */
    public List<ProfileData> mPhotoList = new ArrayList<ProfileData>();
    private LayoutInflater mInflater;

    public UserHomeProfileAdapter (Context context) {
        mInflater = LayoutInflater.from(context);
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
        // Logs on every call, so each scroll that binds a row writes a line.
        LogUtil.onTest("position:"+position);
        ViewHodler holder;
        if (convertView != null) {
            holder = (ViewHodler) convertView.getTag();
        }
        else {
            convertView = mInflater.inflate(R.layout.userhome_profile_item, null);
            holder = new ViewHodler();
            initHolderView(holder, convertView);
            convertView.setTag(holder);
        }

        // Resets visibility on every bind, whether the row was inflated or reused.
        convertView.setVisibility(View.VISIBLE);
        if(holder==null) {
            LogUtil.onTest("holder NULL");
        } else {
            ProfileData user = (ProfileData)getItem(position);  
            if (user != null) {
                // A null or empty Key clears the label, so a recycled row never shows an earlier
                // row's key.
                if (!TextUtils.isEmpty(user.Key)) {
                    holder.keyText.setText(user.Key);
                } else {
                    holder.keyText.setText("");
                }
                if (!TextUtils.isEmpty(user.value)) {
                    holder.valueText.setText(user.value);
                } else {
                    holder.valueText.setText("");
                }
            }else {
                // A null entry leaves the row's text views untouched and only logs.
                LogUtil.onTest("getItem(position) NULL");
            }
        }
        
        return convertView;
    }

    static public class ViewHodler {
        TextView keyText;
        TextView valueText;
    }

    /**
     * Does nothing if either argument is null, leaving the holder's views unset.
     */
    private void initHolderView (ViewHodler holder, View view) {
        if (holder == null || view == null) {
            return;
        }
        holder.keyText = (TextView) view.findViewById(R.id.key);
        holder.valueText = (TextView) view.findViewById(R.id.value);
    }
}
