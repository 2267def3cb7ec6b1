/*
 * Binds a list of CommonUser rows, each showing avatar, alias, status, an optional visit time and
 * a VIP marker, and opens UserHomeActivity for the tapped user. Callers fill the backing list
 * through addList and clearList and must call notifyDataSetChanged themselves, because neither
 * method does. Binding a row also records that user's VIP status through VipService. The adapter's
 * type decides which statistics event a tap logs, and type 134 alone adds a long press that opens
 * an action sheet to unfavor the user and drop them from the list.
 */
package com.peltenia.fragments.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.util.DateUtil;
import com.peltenia.business.CommonService;
import com.peltenia.business.VipService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.mobile.R;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;

import java.util.ArrayList;
import java.util.List;

public class UserListAdapter extends BaseAdapter {

	private Activity mActivity;

	/**
	 * Positions below topCount report view type 0 and the rest report type 1; it starts at 0, so
	 * every row is type 1 until a caller raises it.
	 */
	public int topCount;

	private LayoutInflater layoutInf;
	private ArrayList<CommonUser> data = new ArrayList<CommonUser>();
	ActionSheet mExitShareAlbumActionSheet;
	/**
	 * Fixed for the adapter's lifetime: 134 or 135 log collection_click on tap, 131 or 132 log
	 * history_click, and only 134 gets the long-press sheet.
	 */
	private int type;

	public UserListAdapter(Activity context, int type) {
		this.mActivity = context;
		this.layoutInf = LayoutInflater.from(mActivity);
		topCount = 0;
		this.type = type;
	}

	/**
	 * Appends without notifying observers, so the list view does not refresh until the caller
	 * calls notifyDataSetChanged.
	 */
	public void addList(List<CommonUser> list) {
		data.addAll(list);
	}

	public void clearList() {
		data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the boxed position rather than the user, so callers of getItem get an index and must
	 * reach the CommonUser through data.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * For example, with topCount 2, positions 0 and 1 give type 0 and position 2 onward gives type
	 * 1.
	 */
	@Override
	public int getItemViewType(int position) {

		int type = 0;
		if (position < topCount) {
			type = 0;
		} else {
			type = 1;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * Both view types go through the same getViewItem, so each row is built from
	 * list_item_userlist.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = this.getItemViewType(position);
		return getViewItem(position, convertView);
	}

	public View getViewItem(int position, View convertView) {

		CommonUser user = (CommonUser) data.get(position);
		UserListAdapter.ViewHolder holder;
		// Holder pattern: child views are looked up once per inflated row and cached in the tag,
		// so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = layoutInf.inflate(R.layout.list_item_userlist, null);
			holder = new UserListAdapter.ViewHolder();
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.itemlayout);

			holder.avator = (NetworkImageView) convertView
					.findViewById(R.id.item_avator);
			holder.name = (TextView) convertView.findViewById(R.id.user_name);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.vip = (ImageView) convertView.findViewById(R.id.vip_icon);
			convertView.setTag(holder);
		} else {
			holder = (UserListAdapter.ViewHolder) convertView.getTag();
		}

		// The avatar URI is avatar_url with the fixed suffix "_avatar" appended.
		holder.avator.setImageUriPath(user.avatar_url + "_avatar");
		holder.content.setText(user.getStatus());
		holder.name.setText(user.getUseralias());

		// visitAt is in seconds and is scaled to milliseconds for the formatter, so 1500 becomes
		// 1500000; a value of zero or below hides the time view.
		if (user.getVisitAt() > 0) {
			holder.time.setVisibility(View.VISIBLE);
			holder.time.setText(DateUtil.getDisplayTimeForShareAlbum(user
					.getVisitAt() * 1000));
		} else {
			holder.time.setVisibility(View.GONE);
		}
		// Runs on every bind, so scrolling a user back into view stores their VIP status again.
		VipService.g().saveUserVip(user.user_id, user.vip_status);
		if (user != null && user.isVip()) {
			holder.name.setTextColor(mActivity.getResources().getColor(
					R.color.common_red));
			holder.vip.setVisibility(View.VISIBLE);
		} else {
			holder.name.setTextColor(mActivity.getResources().getColor(
					R.color.text_alpha87));
			holder.vip.setVisibility(View.GONE);
		}

		// The listener is reattached on every bind because a recycled row would otherwise still
		// open the user it showed before.
		this.setClickListener(holder, user);
		return convertView;
	}

	public class ViewHolder {
		public NetworkImageView avator;
		public RelativeLayout itemLayout;
		public TextView time;
		public TextView content;
		public TextView name;
		public ImageView vip;
	}

	private void setClickListener(UserListAdapter.ViewHolder holder,
			final CommonUser user) {
		if (holder != null) {
			if (holder.itemLayout != null) {
				holder.itemLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type == 134 || type == 135) {
							StatisticsUtil.onEvent(mActivity,
									"collection_click");
						} else if (type == 131 || type == 132) {
							StatisticsUtil
									.onEvent(
											mActivity,
											"history_click");
						}

						Intent it = new Intent();
						it.setClass(mActivity, UserHomeActivity.class);
						it.putExtra("uid", user.user_id);
						// With CLEAR_TOP, if a UserHomeActivity is already in the task, the
						// activities above it are finished rather than stacking another copy on
						// top.
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						mActivity.startActivity(it);
					}
				});
				if (type == 134) {
					holder.itemLayout
							.setOnLongClickListener(new View.OnLongClickListener() {
								@Override
								public boolean onLongClick(View v) {
									showActionSheet(user);
									// Consumed, so releasing the finger does not also fire the
									// row's click and open the user's home under the sheet.
									return true;
								}
							});
				}

			}
		}
	}

	private void showActionSheet(final CommonUser entity) {
		// Opens a new sheet only when no earlier sheet is still showing, so repeated long presses
		// do not stack sheets.
		if (mExitShareAlbumActionSheet == null
				|| !mExitShareAlbumActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(mActivity);
			actionSheet.setMainTitle("");

			actionSheet.addButton("取消收藏", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet
					.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
						public void OnClick(View clickedView, int which) {
							switch (which) {
							case 0:
								// An empty or null user_id skips the unfavor call and leaves the
								// row in place.
								if (!TextUtils.isEmpty(entity.user_id)) {
									CommonService.getInsetense().unfavorUser(
											entity.user_id);
									// The user is removed from the list and the view is refreshed
									// right away, without waiting for the unfavor call to report
									// back.
									data.remove(entity);
									notifyDataSetChanged();
								}
								break;
							default:
								break;
							}

							// Dismisses the sheet after any button, whether or not anything
							// changed.
							actionSheet.superDismiss();
						}
					});
			actionSheet.show();
			mExitShareAlbumActionSheet = actionSheet;
		}
	}

}
