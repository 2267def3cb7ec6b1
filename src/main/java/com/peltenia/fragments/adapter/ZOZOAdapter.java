/*
 * Generic base adapter that keeps its items in a public list; each mutator changes the list and
 * then notifies observers so attached views redraw.
 */
package com.peltenia.fragments.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ZOZOAdapter<T> extends BaseAdapter {
	public List<T> data = new ArrayList<T>();

	public void clear() {
		data.clear();
		notifyDataSetChanged();
	}

	public void setData(List<T> mData) {
		data.clear();
		data.addAll(mData);
		notifyDataSetChanged();
	}
	
	public void addData(List<T> mData) {
		data.addAll(mData);
		notifyDataSetChanged();
	}
}
