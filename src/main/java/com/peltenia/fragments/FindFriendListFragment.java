/*
 * Shows a pull-to-refresh list of users from the findFriend API, 20 at a time, paged with a
 * cursor. startid holds the latest page's last_id and is sent as the start of the next request; 0
 * asks for the first page, which replaces the list. isGetting allows one request at a time, and
 * notifyRefresh clears it after both success and failure. lastPageShown stops the final page,
 * which later pull-ups return again, from being added twice.
 */
package com.peltenia.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.fragments.adapter.FindFriendsAdapter;
import com.peltenia.location.LocationService;
import com.peltenia.mobile.R;
import com.peltenia.protocal.Protocal_homepage_v2;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FindFriendListFragment extends Fragment {
	View fragmentView;
	PullToRefreshListView listView;
	FindFriendsAdapter adapter;
	/**
	 * Cursor for the next page; 0 requests the first page.
	 */
	private int startid = 0;
	/**
	 * True once the page with last_id 0 is in the list.
	 */
	private boolean lastPageShown = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragmentView = inflater.inflate(R.layout.fragmentfindfriendlist, container, false);
		findViews();
		initData();
		return fragmentView;
	}
	private void initData() {
		loadFriends(startid);
	}
	/**
	 * Pull-down, pull-up and the first load use this overload, so they may toast; the scroll
	 * trigger passes false.
	 */
	private void loadFriends(int startid) {
		loadFriends(startid, true);
	}
	boolean isGetting = false;
	@SuppressLint("UseValueOf")
	private void loadFriends(final int mstartid, final boolean showToast) {
		if(!isGetting) {
			isGetting = true;
			// A request from 0 replaces the list instead of adding to it.
			final boolean reload = mstartid == 0;
			CommonService.getInsetense().getRadioAPI().findFriend(LoginService.getInsetense().getUserID(), LocationService.g().getAddresss(),
					mstartid, 20, LoginService.getInsetense().getToken(),
					new Callback<Protocal_homepage_v2.Protocal_homepage_v2_cb>() {

				@Override
				public void success(Protocal_homepage_v2.Protocal_homepage_v2_cb protocal_homepage_v2_cb, Response response) {
					// A response without data or users only toasts, leaving the list and cursor
					// unchanged.
					if(protocal_homepage_v2_cb.data != null && protocal_homepage_v2_cb.data.users != null) {
						if(reload) {
							adapter.clear();
							lastPageShown = false;
						}
						// A repeated last page is not added again.
						if (!lastPageShown) {
							updateUser(protocal_homepage_v2_cb.data.users);
						}
						// last_id 0 means there are no further pages. startid is left unchanged,
						// so the next pull-up repeats the same request, whose users are shown
						// already.
						if (protocal_homepage_v2_cb.data.last_id == 0) {
							lastPageShown = true;
							if(showToast) {
								ToastUtil.showToast("没有更多了");
							}
						} else {
							FindFriendListFragment.this.startid = protocal_homepage_v2_cb.data.last_id;
						}
					}
					else {
						if(showToast) {
							ToastUtil.showToast("没有更多了");
						}
					}
					notifyRefresh();
				}

				@Override
				public void failure(RetrofitError error) {
					// On failure the list and cursor stay as they are, so the same page can be
					// requested again.
					notifyRefresh();
				}
			});
		}

	}
	/**
	 * Must run after every response; otherwise isGetting stays true and no further page is
	 * requested.
	 */
	private void notifyRefresh() {
		isGetting = false;
		listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listView.onRefreshComplete();
			}
		}, 200);
	}
	private void updateUser(List<CommonUser> users) {
		adapter.addData(users);
	}
	private void findViews() {
		listView = (PullToRefreshListView) fragmentView.findViewById(R.id.list_find_friends);
		adapter = new FindFriendsAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					// Same trigger as pull-up but without a toast: at least 10 rows, with the last
					// visible row within 2 of the end.
					if (adapter.getCount() >= 10 && listView.getRefreshableView().getLastVisiblePosition() >= adapter.getCount() - 2) {
						LogUtil.onTest("GO GETMORE");
						loadFriends(startid, false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Reset so that the cursor matches the first page being loaded.
				startid = 0;
				loadFriends(0);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				loadFriends(startid);
			}
		});
	}

}
