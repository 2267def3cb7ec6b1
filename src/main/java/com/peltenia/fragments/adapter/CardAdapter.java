/*
 * Binds a card list in which three fixed header cards come before the CardInfo rows. getView
 * dispatches by position. Position 0 is a card whose holder is handed to the onFirstItemClick
 * listener to bind. Positions 1 and 2 are cards whose image opens DonateActivity or
 * PromiseActivity. Later positions map to data index position - 3. Each kind reuses a recycled
 * view only when its tag holds the matching holder class, and otherwise inflates its own layout.
 * setData, addList and add change the rows without notifying the list, so callers call
 * notifyDataSetChanged themselves.
 */
package com.peltenia.fragments.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.activity.DonateActivity;
import com.peltenia.activity.PromiseActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.business.model.CardInfo;
import com.peltenia.mobile.R;
import com.peltenia.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class CardAdapter extends BaseAdapter {

	private Activity mActivity;
	private LayoutInflater layoutInf;
	private ArrayList<CardInfo> data = new ArrayList<CardInfo>();
	/**
	 * Positions below topCount report view type 0 and all others type 1. The constructor sets it
	 * to 0.
	 */
	public int topCount;
	/**
	 * getFirstView calls this every time position 0 is bound, so it has to be set before the list
	 * first shows that card.
	 */
	onFirstItemClick firstItemClickListener;
	ActionSheet mExitShareAlbumActionSheet;

	public CardAdapter(Activity activity) {
		this.mActivity = activity;
		layoutInf = LayoutInflater.from(mActivity);
		topCount = 0;
	}

	public void setFirstItemClickListener(onFirstItemClick listener) {
		this.firstItemClickListener = listener;
	}

	/**
	 * Appends after the existing rows and keeps duplicates.
	 */
	public void addList(List<CardInfo> list) {
		data.addAll(list);
	}

	public void add(CardInfo artical) {
		data.add(artical);
	}

	public void setData(List<CardInfo> datas) {
		data.clear();
		data.addAll(datas);
	}

	public void clearList() {
		data.clear();
	}

	@Override
	public int getCount() {
		// three fixed cards precede the data items
		return data.size() + 3;
	}

	/**
	 * Returns the position itself as an Integer rather than a CardInfo, so row data can't be read
	 * through getItem.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// With topCount at 0, every position reports type 1, so header and data views share one
		// recycle pool. The instanceof checks on the tag in each view builder decide whether a
		// recycled view is reused.
		if (position < topCount) {
			return 0;
		}
		return 1;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Example: with 5 cards getCount is 8. Position 3 shows data[0] and position 7 shows
		// data[4].
		if (position == 0) {
			return getFirstView(position, convertView);
		} else if (position == 1) {
			return getDonateView(position, convertView);
		} else if (position == 2) {
			return getPromiseView(position, convertView);
		}
		return getViewItem(position - 3, convertView);
	}

	private View getPromiseView(int position, View convertView) {
		View v = convertView;
		ViewHolderSecond holderTop = null;
		// A view whose tag is a ViewHolder or ViewHolderTop is not reused here but replaced with a
		// freshly inflated cards_promise layout.
		if (v != null && (v.getTag() instanceof ViewHolderSecond)) {
			holderTop = (ViewHolderSecond) v.getTag();
		} else {
			v = layoutInf.inflate(R.layout.cards_promise, null);
			holderTop = new ViewHolderSecond(v);
			v.setTag(holderTop);
		}
		// The null check covers a layout without that image id. The listener is set again on every
		// bind.
		if (holderTop.artical_pic != null) {
			holderTop.artical_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(mActivity, PromiseActivity.class);
					mActivity.startActivity(it);
				}
			});
		}

		return v;
	}

	private View getDonateView(int position, View convertView) {
		View v = convertView;
		ViewHolderSecond holderTop = null;
		if (v != null && (v.getTag() instanceof ViewHolderSecond)) {
			holderTop = (ViewHolderSecond) v.getTag();
		} else {
			v = layoutInf.inflate(R.layout.cards_donate, null);
			holderTop = new ViewHolderSecond(v);
			v.setTag(holderTop);
		}
		if (holderTop.artical_pic != null) {
			holderTop.artical_pic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent();
					it.setClass(mActivity, DonateActivity.class);
					mActivity.startActivity(it);
				}
			});
		}

		return v;
	}

	private View getFirstView(int position, View convertView) {
		View v = convertView;
		ViewHolderTop holderTop = null;
		if (v != null && (v.getTag() instanceof ViewHolderTop)) {
			holderTop = (ViewHolderTop) v.getTag();
		} else {
			v = layoutInf.inflate(R.layout.cards_ramdon_talk, null);
			holderTop = new ViewHolderTop(v);
			v.setTag(holderTop);
		}
		// The adapter sets nothing on this card itself. All binding is left to the listener's
		// onGetView.
		if (holderTop.artical_pic != null) {

			firstItemClickListener.onGetView(holderTop);
		}

		return v;
	}

	public View getViewItem(int position, View convertView) {
		// position is already the data index, shifted down by the three header cards.
		final CardInfo artical = data.get(position);
		View v = convertView;
		ViewHolder holder = null;
		if (v != null && (v.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) v.getTag();
		} else {
			v = layoutInf.inflate(R.layout.list_item_cards, null);
			holder = new ViewHolder(v);
			v.setTag(holder);
		}
		// A null entry leaves whatever the recycled view last showed; an empty content, title or
		// image field shows empty.
		if (artical != null) {
			holder.container_artical.setVisibility(View.VISIBLE);

			if (!TextUtils.isEmpty(artical.content)) {
				holder.brief.setText(artical.content);
			} else {
				holder.brief.setText("");
			}
			//标题
			if (!TextUtils.isEmpty(artical.title)) {
				holder.artical_title.setText(artical.title);
			} else {
				holder.artical_title.setText("");
			}
			// 缩略图url
			if (!TextUtils.isEmpty(artical.imageURL)) {

				// URLs containing this substring are loaded with "_artical" appended, and all
				// others as given. An empty URL passes null, so a recycled image view doesn't keep
				// the previous picture.
				if (artical.imageURL.contains("upaiyun")) {
					holder.artical_pic.setImageUriPath(artical.imageURL
							+ "_artical");
				} else {
					holder.artical_pic.setImageUriPath(artical.imageURL);
				}
			} else {
				holder.artical_pic.setImageUriPath(null);
			}
			// The read-all button and the whole card open the web page only when jumpURL is set.
			if (!TextUtils.isEmpty(artical.jumpURL)) {
				holder.read_all.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.goWebActivityCard(mActivity, artical);
					}
				});

				holder.container_artical.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtil.goWebActivityCard(mActivity, artical);
					}
				});
			} else {
				// Recycled views keep their old listeners, so without this a card without a
				// jumpURL would open the previous card's page.
				holder.read_all.setOnClickListener(null);
				holder.container_artical.setOnClickListener(null);
			}

		}

		return v;
	}

	/**
	 * Holds the first card's views as public fields so the listener's onGetView can bind them.
	 */
	public class ViewHolderTop {
		public NetworkImageView artical_pic;
		public TextView btn_enter_chat;
		public TextView btn_exit_chat;

		public ViewHolderTop(View convertView) {
			artical_pic = (NetworkImageView) convertView
					.findViewById(R.id.artical_pic_ramdon);

			btn_enter_chat = (TextView) convertView
					.findViewById(R.id.btn_enter_chat);
			btn_exit_chat = (TextView) convertView
					.findViewById(R.id.btn_exit_chat);

		}
	}

	/**
	 * Used for both the donate and the promise card, whose layouts share the same image id.
	 */
	public class ViewHolderSecond {
		public NetworkImageView artical_pic;

		public ViewHolderSecond(View convertView) {
			artical_pic = (NetworkImageView) convertView
					.findViewById(R.id.artical_pic_ramdon);

		}
	}

	/**
	 * Holds the views of one data row, found once per inflated view and kept in its tag.
	 */
	public class ViewHolder {
		RelativeLayout container_artical;
		NetworkImageView artical_pic;
		TextView artical_title;
		TextView brief;
		TextView read_all;

		public ViewHolder(View convertView) {
			container_artical = (RelativeLayout) convertView
					.findViewById(R.id.container_artical);
			artical_pic = (NetworkImageView) convertView
					.findViewById(R.id.artical_pic);
			artical_title = (TextView) convertView
					.findViewById(R.id.artical_title);
			brief = (TextView) convertView.findViewById(R.id.brief);
			read_all = (TextView) convertView.findViewById(R.id.read_all);

		}
	}

	/**
	 * The adapter itself only ever calls onGetView. onClick is never invoked here.
	 */
	public interface onFirstItemClick {
		public void onClick(View v);

		public void onGetView(ViewHolderTop topHolder);
	}

}
