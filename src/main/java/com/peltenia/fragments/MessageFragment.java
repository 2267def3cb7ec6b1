/*
 * Shows the recent chat conversations and a banner for the chat connection state. refresh() posts
 * refreshDateRunnable to a business thread, which loads conversations there and then, on the UI
 * thread, fills the adapter, switches between the list and an empty background, and updates the
 * activity's unread count. A reload runs on resume, when the fragment is shown again, on a pull
 * down, and on a CommonEvent of type 150 from EventBus. Types 146 to 149, and the service's
 * chatStatus read when the view is built, set the banner.
 */
package com.peltenia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.fragments.adapter.ChatAllHistoryAdapter;
import com.peltenia.im.IMService;
import com.peltenia.mobile.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MessageFragment extends Fragment {
	PullToRefreshListView listView;
	ChatAllHistoryAdapter adapter;
	List<String> peerIds;
	RelativeLayout chat_error_layout;
	TextView chat_error_text;
	ImageView default_chat_bg;
	private boolean hidden = false;

	/**
	 * Only the conversation load happens on the calling thread; every view change is posted to the
	 * UI thread, so this task can run on any thread.
	 */
	private Runnable refreshDateRunnable = new Runnable() {
		@Override
		public void run() {
			final List<EMConversation> conversations = IMService.g()
					.loadConversationsWithRecentChat();
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Detached meanwhile: nothing to show the result in.
						if (getActivity() == null) {
							return;
						}
						// The adapter is built from the first result and then kept, so later
						// results replace its contents rather than the adapter itself.
						if (adapter == null) {
							adapter = new ChatAllHistoryAdapter(
									(BaseActivity) getActivity(),
									R.layout.row_chat_history, conversations);
							listView.setAdapter(adapter);
						} else {
							adapter.clearList();
							adapter.addList(conversations);
						}

						adapter.enableUnread();
						adapter.notifyDataSetChanged();

						// A count of zero hides the list and shows default_chat_bg; any count
						// above zero does the reverse.
						if (adapter.getCount() == 0) {
							listView.setVisibility(View.GONE);
							default_chat_bg.setVisibility(View.VISIBLE);
						} else {
							default_chat_bg.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}

						((MainHomeActivity) getActivity()).updateUnread();
						// This runs on every load, whatever started it, so a pull down always has
						// its indicator closed here.
						listView.onRefreshComplete();
					}
				});
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		EventBus.getDefault().register(this);
		View fragmentView = inflater.inflate(R.layout.fragment_message,
				container, false);
		findViews(fragmentView);

		// initView must follow findViews, because it ends in updateChatServer, which writes to
		// chat_error_text and chat_error_layout.
		initView(fragmentView);

		return fragmentView;
	}

	private void findViews(View fragmentView) {
		chat_error_text = (TextView) fragmentView
				.findViewById(R.id.chat_error_text);
		chat_error_layout = (RelativeLayout) fragmentView
				.findViewById(R.id.chat_error_layout);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(CommonEvent ev) {
		// For a logged-out user the banner is hidden first, though types 146 to 148 below can show
		// it again.
		if (!LoginService.getInsetense().isLogin() && chat_error_layout != null) {
			chat_error_layout.setVisibility(View.GONE);
		}

		int type = ev.type;
		switch (type) {
		case 150:
			if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refresh();
					}
				});
			}

			break;
		// Types 146 to 149 are passed on as a connection status for the banner.
		case 146:
		case 147:
		case 148:
			updateChatServer(ev.type);
			break;
		case 149:
			updateChatServer(ev.type);
			break;
		}
	}

	private void initView(View fragmentView) {
		listView = (PullToRefreshListView) fragmentView
				.findViewById(R.id.list_message);
		// A view made again shows the adapter that outlived the last one.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
		listView.setMode(Mode.PULL_FROM_START);
		default_chat_bg = (ImageView) fragmentView
				.findViewById(R.id.default_chat_bg);

		listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refresh();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// Shows the status the IM service already holds, because events posted before this view
		// registered were not received.
		updateChatServer(IMService.g().chatStatus);
	}

	/**
	 * 149 hides the banner, while 148, 147 and 146 each set a message and show it; any other value
	 * leaves the banner unchanged.
	 */
	private void updateChatServer(int status) {
		switch (status) {
		case 149:
			chat_error_layout.setVisibility(View.GONE);
			break;
		case 148:
			chat_error_text.setText("连接中...");
			chat_error_layout.setVisibility(View.VISIBLE);
			break;
		case 147:
			chat_error_text.setText("无法连接到服务器");
			chat_error_layout.setVisibility(View.VISIBLE);
			break;
		case 146:
			chat_error_text.setText("该账号在另一设备登录");
			chat_error_layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.onTest("onResume fragment");
		if (!LoginService.getInsetense().isLogin() && chat_error_layout != null) {
			chat_error_layout.setVisibility(View.GONE);
		}
		
		// An adapter kept from earlier is re-sorted at once, before the reload below replaces its
		// contents.
		if (adapter!=null) adapter.resort();

		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Any queued copy of the task is removed before posting, so triggers that arrive close
	 * together lead to one pending load.
	 */
	public void refresh() {
		ZozoHandlerThreadFactory.getBusinessThread()
				.removeTask(refreshDateRunnable);
		ZozoHandlerThreadFactory.getBusinessThread().post(refreshDateRunnable);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		LogUtil.onTest("onHiddenChanged:" + hidden);
		// Showing the fragment again reloads the list; hiding it only stores the flag.
		if (!hidden) {
			refresh();
		}
	}

}
