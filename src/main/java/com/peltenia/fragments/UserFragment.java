/*
 * Shows a pull-to-refresh list of users for one list kind, chosen by the integer "type" argument.
 * initData asks CommonService for the logged-in user's first page and shows a loading indicator.
 * Results come back later as EventUsers on the EventBus, and onEvent keeps only those matching
 * this fragment's type. It then hides the indicator, ends the refresh and fills the adapter on the
 * UI thread. For types 134 and 135, start_id carries the paging cursor between a reply and the
 * next pull-up, and a pull-down resets it to zero.
 */
package com.peltenia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.event.EventUsers;
import com.peltenia.fragments.adapter.UserListAdapter;
import com.peltenia.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserFragment extends Fragment {

	/**
	 * Stays -1 when no arguments are given, in which case initData matches no branch and requests
	 * nothing.
	 */
	private int type = -1;
	PullToRefreshListView listView;
	UserListAdapter adapter;
	private List<CommonUser> users = new ArrayList<CommonUser>();
	/**
	 * Paging cursor, where 0 means the next reply is a first page. After a non-empty page of type
	 * 134 or 135 it holds that page's lastID, which moreData sends.
	 */
	private int start_id = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView = inflater.inflate(R.layout.fragment_user_list,
				container, false);

		// Registering before initData sends its request means the subscriber is already on the bus
		// when the reply is posted; onDestroyView unregisters it.
		EventBus.getDefault().register(this);
		findViews();
		initView(fragmentView);
		initData();
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Every EventUsers posted on the default bus arrives here, and events for other types are
	 * ignored, so fragments of different types can share the bus. The view updates are wrapped in
	 * runOnUiThread because they touch views.
	 */
	public void onEvent(final EventUsers event) {
		if (event.type == type) {
			if (event == null || event.users == null || event.users.size() < 0) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseActivity) getActivity()).hideLoading();
						listView.onRefreshComplete();
					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						((BaseActivity) getActivity()).hideLoading();
						listView.onRefreshComplete();
						// Example: a pull-down sets start_id to 0, so this reply replaces the
						// rows. start_id then becomes event.lastID, say 57, and the next pull-up
						// asks from 57 and its rows are appended instead.
						if (start_id == 0) {
							adapter.clearList();
						}
						// Only the paged types move the cursor. An empty page shows a toast and
						// leaves start_id unchanged, so another pull-up repeats the same request.
						if (type == 134 || type == 135) {
							if (event.users.size() == 0) {
								ToastUtil.showToast("没有更多了...");
							} else {
								start_id = event.lastID;
							}
						}
						adapter.addList(event.users);
						adapter.notifyDataSetChanged();
						updateToList();
					}
				});
			}
		}

	}

	private void updateToList() {

	}

	private void findViews() {

	}

	private void initData() {
		// Each of the four types maps to one CommonService request for the logged-in user, and the
		// paged types start from offset 0.
		if (type == 131) {
			CommonService.getInsetense().getUserVisitedHistory(
					LoginService.getInsetense().getUserID());
			((BaseActivity) getActivity()).showLoading("加载中");
		} else if (type == 132) {
			CommonService.getInsetense().getUserBeenVisitedHistory(
					LoginService.getInsetense().getUserID());
			((BaseActivity) getActivity()).showLoading("加载中");
		} else if (type == 134) {
			CommonService.getInsetense().getUserFavorMine(
					LoginService.getInsetense().getUserID(), 0);
			((BaseActivity) getActivity()).showLoading("加载中");
		} else if (type == 135) {
			CommonService.getInsetense().getUserBeenFavor(
					LoginService.getInsetense().getUserID(), 0);
			((BaseActivity) getActivity()).showLoading("加载中");
		}
	}

	/**
	 * Only types 134 and 135 can load more. Any other type just ends the pull-up spinner after 200
	 * ms on the business thread, skipping that step if the fragment is no longer attached.
	 */
	private void moreData() {

		if (type == 134) {
			CommonService.getInsetense().getUserFavorMine(
					LoginService.getInsetense().getUserID(), start_id);
		} else if (type == 135) {
			CommonService.getInsetense().getUserBeenFavor(
					LoginService.getInsetense().getUserID(), start_id);
		} else {
			ZozoHandlerThreadFactory.getBusinessThread().postDelayed(
					new Runnable() {
						@Override
						public void run() {
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										listView.onRefreshComplete();
									}
								});
							}
						}
					}, 200);
		}

	}

	private void initView(View fragmentView) {

		listView = (PullToRefreshListView) fragmentView
				.findViewById(R.id.list_message);
		adapter = new UserListAdapter(getActivity(), type);

		listView.setAdapter(adapter);
		// BOTH enables pull-down, which reloads from the start, and pull-up, which loads more.
		listView.setMode(PullToRefreshBase.Mode.BOTH);

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				start_id = 0;
				initData();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				moreData();
			}
		});
	}

	/**
	 * Does nothing before onCreateView has built the adapter. It also leaves start_id as it is.
	 */
	public void clearData() {
		if (adapter != null) {
			adapter.clearList();
			adapter.notifyDataSetChanged();
		}
	}

}
