/*
 * Shows a pull-to-refresh card list whose header holds a random-chat button, and runs the matching
 * flow for that chat. Card results arrive as EventBus events after CommonService requests.
 * doRefresh loads CardService data into the adapter and captures the header's views, which
 * reSetTime then updates once a second while the fragment is resumed. Chat opens from 22:00 until
 * midnight; before that the button shows a countdown. Matching shows a MatchingDialog and steps
 * through mHandler messages: a match event leads to MATCHED and then JUMP_AWAY, while TIME_OUT
 * ends the wait after 90 seconds.
 */
package com.peltenia.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.easemob.chat.EMMessage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.CardService;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CardInfo;
import com.peltenia.event.CommonEvent;
import com.peltenia.fragments.adapter.CardAdapter;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheetNegtive;
import com.peltenia.widget.DialogUtil;
import com.peltenia.widget.MatchingDialog;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DiscoverFragment extends Fragment implements View.OnClickListener {
	/**
	 * 发现
	 */
	private PullToRefreshListView list_cards;
	final String[] mStringList = { "ZOZO CARDS" };
	/**
	 * Time of the last toast shown for a list event, so that such toasts appear at most once per 2
	 * seconds.
	 */
	private long lastTime;
	CardAdapter adapter;
	/**
	 * Handler message codes. MATCHED comes 1 s after a match event and schedules JUMP_AWAY 2 s
	 * later; TIME_OUT fires DURATION_TIME_OUT after startMatching unless MATCHED removes it first.
	 */
	private static final int MATCHED = 0x58;
	private static final int TIME_OUT = 0x5a;
	private static final int JUMP_AWAY = 0x59;
	Toast t;
	MatchingDialog dialog;
	ImageView loading;

	private TextView btn_talk;
	private TextView btn_end_talk;

	/**
	 * Handles the matching steps and also the UPDATE_TIME tick that refreshes the chat button
	 * every second.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MATCHED:
				// A match cancels the pending timeout, so the failure state cannot replace the
				// success state afterwards.
				mHandler.removeMessages(TIME_OUT);
				if (dialog != null) {
					// The right button stays disabled for the 2 s pause before the chat opens.
					dialog.getRightBtn().setEnabled(false);
					mHandler.sendEmptyMessageDelayed(JUMP_AWAY, 2000);
					loading = dialog.getLoadingImage();
					if (loading != null) {
						loading.setBackgroundResource(R.drawable.image_bg_transparent);
						loading.setImageResource(R.drawable.match_suc);
					}
					dialog.invisibleTextRunning();
				}
				break;
			case TIME_OUT:
				if (dialog != null) {
					// On timeout all matching messages are dropped; the dialog stays open with a
					// failure image and a retitled button until the user closes it.
					reset();
					dialog.getRightBtn().setText("确定");
					loading = dialog.getLoadingImage();
					if (loading != null) {
						loading.setBackgroundResource(R.drawable.image_bg_transparent);
						loading.setImageResource(R.drawable.match_fail);
					}
					dialog.invisibleTextRunning();
				}
				break;
			case JUMP_AWAY:
				reset();
				// Opens the chat with both flags true; resuming an existing match from onClick
				// passes false, false instead.
				RamdonTalkService.g().jumpToTalk(getActivity(), true, true);
				if (dialog != null) {
					dialog.dismiss();
				}
				break;
			case UPDATE_TIME:
				reSetTime();
				// Posting itself again keeps the countdown ticking every second until onPause
				// removes UPDATE_TIME.
				mHandler.sendEmptyMessageDelayed(UPDATE_TIME, 1000);
				break;
			default:
				break;
			}
		}
	};
	private static final int MATCH_FAILED = 0x5b;

	/**
	 * Drops every pending matching message but leaves UPDATE_TIME, so the countdown keeps running.
	 */
	private void reset() {
		mHandler.removeMessages(MATCHED);
		mHandler.removeMessages(JUMP_AWAY);
		mHandler.removeMessages(TIME_OUT);
	}

	private static final int DURATION_TIME_OUT = 90 * 1000;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_discover, container, false);
		// Paired with the unregister in onDestroyView.
		EventBus.getDefault().register(this);
		findViews(fragmentView);
		initView(fragmentView);
		// findViews must run before initData, because the event that answers the request made in
		// initData reaches doRefresh, which uses list_cards.
		initData();
		return fragmentView;
	}

	/**
	 * Called by EventBus on the main thread. Types 160 and 161 refresh the list, 162 and 156 can
	 * mark a match, and 164 updates the unread count on the chat button.
	 */
	public void onEventMainThread(CommonEvent event) {
		if (event.type == 160 || event.type == 161) {
			doRefresh(event.isSuc);
			if (!TextUtils.isEmpty(event.msg)) {
				// Throttles toasts: of two messages 1.5 s apart, only the first is shown.
				if (System.currentTimeMillis() - lastTime > 2000) {
					lastTime = System.currentTimeMillis();
					ToastUtil.showToast(event.msg);
				}
			}
		} else if (event.type == 162) {
			if (event.isSuc) {
				StatisticsUtil.onEvent(getActivity(), "random_chat_success");
				mHandler.sendEmptyMessageDelayed(MATCHED, 1000);
			}
		} else if (event.type == 156) {
			EMMessage emessage = null;
			if (event.data instanceof EMMessage) {
				emessage = (EMMessage) event.data;
			}
			// An incoming message that arrives while no chat is in progress counts as a match and
			// takes the same 1 s path to MATCHED.
			if (emessage != null && !RamdonTalkService.isChat) {
				mHandler.sendEmptyMessageDelayed(MATCHED, 1000);
			}
		} else if (event.type == 164) {
			if (RamdonTalkService.isMatched) {
				int unRead = RamdonTalkService.g().getUnread();
				if (unRead > 0) {
					if (btn_talk != null) {
						btn_talk.setText("继续聊天 (" + RamdonTalkService.g().getUnread() + ")");
					}
				}
			}
		}
	}

	/**
	 * Creates the adapter on first use. On success it reloads the whole list from CardService; on
	 * failure the current rows stay. isGetting is cleared in both cases so doGetMore can request
	 * again.
	 */
	private void doRefresh(boolean isSuc) {
		if (list_cards != null) {
			if (adapter == null) {
				adapter = new CardAdapter(getActivity());
				adapter.setFirstItemClickListener(new CardAdapter.onFirstItemClick() {

					@Override
					public void onClick(View v) {

					}

					@Override
					public void onGetView(CardAdapter.ViewHolderTop holder) {
						// These captured header views are what reSetTime works on; until this
						// runs, reSetTime does nothing.
						btn_talk = holder.btn_enter_chat;
						btn_end_talk = holder.btn_exit_chat;
						artical_pic = holder.artical_pic;
					}
				});
				list_cards.setAdapter(adapter);
			}
			if (isSuc) {
				List<CardInfo> datas = CardService.g().getADs();
				adapter.setData(datas);
				adapter.notifyDataSetChanged();
			}
			isGetting = false;
			// Ends the pull-to-refresh spinner 200 ms later.
			list_cards.postDelayed(new Runnable() {

				@Override
				public void run() {
					list_cards.onRefreshComplete();
				}
			}, 200);
		}
	}

	private NetworkImageView artical_pic;

	/**
	 * reSetTime has an effect here only if the header views were captured earlier. The request
	 * with (true, true) is the same one that pull-down sends.
	 */
	private void initData() {
		reSetTime();
		CommonService.getInsetense().getMoreArtical(true, true);
	}

	private static final int UPDATE_TIME = 0x57;
	/**
	 * Used by both the chat button and the header picture while the user is logged out.
	 */
	View.OnClickListener unloginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showActionSheet("咳咳，登录了才能聊天哦~");
		}
	};

	/**
	 * Sets the chat button's text, visibility and click handler from login state and time of day.
	 * Example: at 20:30:00, remainTime = 79,200,000 − 72,000,000 − 1,800,000 = 5,400,000 ms, so
	 * the button shows a countdown. From 22:00:00 until midnight remainTime ≤ 0 and chat is open.
	 */
	private void reSetTime() {
		if (btn_talk != null && btn_end_talk != null && artical_pic != null) {
			if (!LoginService.getInsetense().isLogin()) {
				btn_talk.setVisibility(View.VISIBLE);
				btn_talk.setText("请先登录");
				btn_end_talk.setVisibility(View.GONE);
				btn_talk.setOnClickListener(unloginClickListener);
				artical_pic.setOnClickListener(unloginClickListener);
			} else {
				Calendar now = Calendar.getInstance();
				long remainTime = 22 * 60 * 60 * 1000 - now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 - now.get(Calendar.MINUTE) * 60 * 1000 - now.get(Calendar.SECOND) * 1000;
				if (remainTime <= 0) {
					btn_talk.setVisibility(View.VISIBLE);
					btn_talk.setText("点击开始聊天");
					btn_end_talk.setVisibility(View.GONE);
					if (RamdonTalkService.isMatched) {
						int unRead = RamdonTalkService.g().getUnread();
						if (unRead > 0) {
							if (btn_talk != null) {
								btn_talk.setText("继续聊天 (" + RamdonTalkService.g().getUnread() + ")");
							}
						} else {
							btn_talk.setText("继续聊天");
						}
						btn_end_talk.setVisibility(View.VISIBLE);
						btn_end_talk.setOnClickListener(this);
					}
					btn_talk.setOnClickListener(this);
					artical_pic.setOnClickListener(this);
					btn_talk.setEnabled(true);
				} else {
					// Before opening time, a match that has not yet become a chat is cleared.
					if (RamdonTalkService.isMatched && !RamdonTalkService.isChat) {
						RamdonTalkService.g().reset();
					}
					btn_end_talk.setVisibility(View.GONE);
					btn_talk.setVisibility(View.VISIBLE);
					// Kept in a field because unOpenClickListener puts the same text in its alert.
					remainText = "还差" + formatDuring(remainTime) + "开启";
					btn_talk.setText(remainText);
					btn_talk.setOnClickListener(unOpenClickListener);
					artical_pic.setOnClickListener(unOpenClickListener);
					btn_talk.setEnabled(true);
				}
			}
		}

	}

	ActionSheet mLoginAndRegisterActionSheet;

	private void showActionSheet(String titleString) {
		// A new sheet is built only when none is showing, so repeated taps do not stack sheets.
		if (mLoginAndRegisterActionSheet == null || !mLoginAndRegisterActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(getActivity());
			actionSheet.setMainTitle(titleString);
			actionSheet.addButton("登录", 3);
			actionSheet.addButton("注册", 3);
			actionSheet.addCancelButton(R.string.cancel);

			actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
				@Override
				public void OnClick(View clickedView, int which) {
					// The indices follow the order of the addButton calls: 0 opens login and 1
					// opens register; any other value only dismisses the sheet.
					switch (which) {
					case 0: {
						ActivityUtil.startActivity(getActivity(), LoginActivity.class);
						break;
					}
					case 1: {
						ActivityUtil.startActivity(getActivity(), RegisterActivity.class);
						break;
					}
					}
					actionSheet.superDismiss();
				}
			});
			actionSheet.show();
			mLoginAndRegisterActionSheet = actionSheet;
		}
	}

	String remainText = "";
	View.OnClickListener unOpenClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			((BaseActivity) getActivity()).showAlert(remainText + "随机聊天,亲请稍后再试~");
		}
	};

	/**
	 * Turns milliseconds into short text; whole hours, and minutes of 10 or more, are shown plus
	 * one. Examples: 5,400,000 gives hours 1, so "2个小时"; 900,000 gives "16分钟"; 125,000 gives
	 * "2分5秒". The modulo drops whole days.
	 */
	public static String formatDuring(long mss) {
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		return hours > 0 ? (hours + 1) + "个小时" : minutes >= 10 ? (minutes + 1) + "分钟" : minutes > 0 && minutes < 10 ? minutes + "分" + seconds + "秒" : seconds >= 0 ? seconds + "秒" : "";
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the once-per-second tick right away; onPause stops it.
		mHandler.sendEmptyMessage(UPDATE_TIME);
	}

	@Override
	public void onPause() {
		super.onPause();
		mHandler.removeMessages(UPDATE_TIME);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with the register in onCreateView, so a view made again registers once more.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Formats epoch milliseconds as yyyy-MM-dd HH:mm:ss in the device's default time zone. It
	 * returns an empty string if formatting throws.
	 */
	public String convert(long mill) {
		Date date = new Date(mill);
		String strs = "";
		try {
			@SuppressLint("SimpleDateFormat")
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			strs = sdf.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return strs;
	}

	private void initView(View fragmentView) {
	}

	boolean isGetting = false;

	private void findViews(View fragmentView) {
		list_cards = (PullToRefreshListView) fragmentView.findViewById(R.id.list_cards);
		list_cards.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more once scrolling stops flinging near the end. This needs at least 10
				// rows and the last visible position within 2 of the count; for example, 20 rows
				// and position 18.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					if (adapter.getCount() >= 10 && ((ListView) list_cards.getRefreshableView()).getLastVisiblePosition() >= adapter.getCount() - 2) {
						LogUtil.onTest("GO GETMORE");
						doGetMore(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		// BOTH lets pull-down reload from the start and pull-up fetch the next page.
		list_cards.setMode(PullToRefreshBase.Mode.BOTH);
		list_cards.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				CommonService.getInsetense().getMoreArtical(true, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up passes true, so a notice can be shown; the scroll path passes false.
				doGetMore(true);
			}
		});
	}

	/**
	 * isGetting stops overlapping requests until doRefresh clears it when the answering event
	 * arrives.
	 */
	protected void doGetMore(boolean notice) {
		if (!isGetting) {
			isGetting = true;
			CommonService.getInsetense().getMoreArtical(false, notice);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.artical_pic_ramdon:
		case R.id.btn_enter_chat:
			// A profile that still needs editing blocks both starting a chat and resuming one.
			if (LoginService.getInsetense().needEditUserProfile()) {
				showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
				break;
			}
			if (!(RamdonTalkService.isMatched)) {
				startMatching();
			} else {
				RamdonTalkService.g().jumpToTalk(getActivity(), false, false);
			}
			break;
		case R.id.btn_exit_chat:
			// Ends the talk and clears the match state; the button text changes on the next
			// UPDATE_TIME tick.
			RamdonTalkService.g().endTalk();
			RamdonTalkService.g().reset();
			break;

		}

	}

	ActionSheetNegtive mSettingActionSheet;

	public void showSettingActionSheet(String titleString) {
		// Same guard as showActionSheet: no second sheet while one is showing.
		if (mSettingActionSheet == null || !mSettingActionSheet.isShowing()) {
			final ActionSheetNegtive actionSheet = ActionSheetNegtive.create(getActivity());
			actionSheet.setMainTitle(titleString);
			actionSheet.addButton("去设置", 3);
			actionSheet.addCancelButton(R.string.cancel);

			actionSheet.setOnButtonClickListener(new ActionSheetNegtive.OnButtonClickListener() {
				@Override
				public void OnClick(View clickedView, int which) {
					switch (which) {
					case 0: {
						Intent it = new Intent();
						it.setClass(getActivity(), EditUserHomeActivity.class);
						it.putExtra("uin", LoginService.getInsetense().getUserID());
						it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

						getActivity().startActivity(it);
						ActivityUtil.setExitToLeft(getActivity());
						break;
					}
					}
					actionSheet.superDismiss();
				}
			});
			actionSheet.show();
			mSettingActionSheet = actionSheet;
		}
	}

	boolean isShowing = false;

	/**
	 * Sends a match request and sets its 90 s timeout, then shows a dialog whose cancel button
	 * withdraws the request. However the dialog is dismissed, its listener removes every pending
	 * matching message.
	 */
	private void startMatching() {
		RamdonTalkService.g().resetLocal();
		CommonService.getInsetense().getMatchChat();
		mHandler.sendEmptyMessageDelayed(TIME_OUT, DURATION_TIME_OUT);
		dialog = DialogUtil.createMatchingDialog(getActivity(), 230, null, null, null, "取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CommonService.getInsetense().cancelMatchChat();
				RamdonTalkService.g().resetLocal();
			}
		}, null);
		dialog.setCanceledOnTouchOutside(false);
		dialog.showNextWord();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				isShowing = false;
				((MatchingDialog) dialog).cancelTextRunning();
				mHandler.removeMessages(MATCHED);
				mHandler.removeMessages(JUMP_AWAY);
				mHandler.removeMessages(TIME_OUT);
			}
		});
		// isShowing keeps a second dialog from opening while one is shown; onDismiss resets it.
		if (!isShowing) {
			dialog.show();
			isShowing = true;
		}
	}

}
