/*
 * Builds the user's own page: a header with avatar, name, description and membership details, and
 * rows that open profile editing, subscriptions, history, membership and donation screens.
 * onCreateView looks up every view once; findViews gives each row a listener that calls the method
 * of the same name, and initView routes the header and the login and register buttons to onClick.
 * updateUserInfo fills the header from LoginService on resume when a user ID is set, and when a
 * CommonEvent of type 138 reports success. Actions that need a login test isLogin first and
 * otherwise open a sheet offering login or registration.
 */
package com.peltenia.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.activity.DonateActivity;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.HistoryActivity;
import com.peltenia.activity.RssActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.activity.VipActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheet.OnButtonClickListener;

import de.greenrobot.event.EventBus;

public class MineFragment extends Fragment implements OnClickListener {
	private RelativeLayout mineInfoLayout;

	private NetworkImageView mAvatorImage;

	private RelativeLayout guestPannel;

	/**
	 * Held so that a tap while the logout sheet is still on screen does not open a second one.
	 */
	protected ActionSheet mExitShareAlbumActionSheet;

	/**
	 * Held for the same reason for the login-or-register sheet, which every action that needs a
	 * login shares.
	 */
	ActionSheet mLoginAndRegisterActionSheet;

	RelativeLayout edit_profile;
	RelativeLayout rss_layout;
	RelativeLayout access_history;
	RelativeLayout membership;
	Button btn_go_forget_pwd;
	private TextView name;
	private TextView description_me;
	ImageView vip_logo;
	RelativeLayout donate_zozo;
	TextView vip_login_days;

	/**
	 * Logs a statistics event, then opens the logout confirmation sheet.
	 */
	void btn_go_forget_pwd() {
		StatisticsUtil.onEvent(getActivity(), "mine_logout");
		showActionSheet();
	}

	void membership() {
		StatisticsUtil.onEvent(getActivity(), "mine_membership");
		ActivityUtil.startActivity(getActivity(), VipActivity.class);
	}

	/**
	 * Without a user ID the login-or-register sheet is shown instead, and no statistics event is
	 * logged.
	 */
	void rss_layout() {
		if (!isLogin()) {
			showActionSheet("登录左左，在左左遇到他");
		} else {
			StatisticsUtil.onEvent(getActivity(), "mine_collection");
			ActivityUtil.startActivity(getActivity(), RssActivity.class);
		}
	}

	void access_history() {
		if (!isLogin()) {
			showActionSheet("登录左左，在左左遇到他");
		} else {
			StatisticsUtil.onEvent(getActivity(), "mine_history");
			ActivityUtil.startActivity(getActivity(), HistoryActivity.class);
		}
	}

	/**
	 * Open to any user, logged in or not; overridePendingTransition has to follow startActivity
	 * directly to apply to that transition.
	 */
	void donate_zozo() {
		StatisticsUtil.onEvent(getActivity(), "donate");
		Intent it = new Intent();
		it.setClass(getActivity(), DonateActivity.class);
		getActivity().startActivity(it);
		getActivity().overridePendingTransition(
				R.anim.umeng_fb_slide_in_from_right,
				R.anim.umeng_fb_slide_out_from_left);
	}

	void edit_profile() {
		if (!isLogin()) {
			showActionSheet("登录左左，在左左遇到他");
		} else {
			StatisticsUtil.onEvent(getActivity(), "mine_modify_details");
			ActivityUtil.startActivity(getActivity(), EditUserHomeActivity.class);
			getActivity().overridePendingTransition(
					R.anim.umeng_fb_slide_in_from_right,
					R.anim.umeng_fb_slide_out_from_left);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_mine, container,
				false);
		// Registration pairs with unregister in onDestroyView, so type 138 events are handled only
		// while a view exists.
		EventBus.getDefault().register(this);
		findViews(fragmentView);
		initView(fragmentView);
		return fragmentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	public void onEventMainThread(CommonEvent ev) {
		// Only a successful type 138 event refreshes the header; failures and other types are
		// ignored.
		if (ev.type == 138) {
			if (ev.isSuc) {
				updateUserInfo();
			}
		}
	}

	private void findViews(View fragmentView) {

		edit_profile = (RelativeLayout) fragmentView
				.findViewById(R.id.edit_profile);
		rss_layout = (RelativeLayout) fragmentView
				.findViewById(R.id.rss_layout);

		access_history = (RelativeLayout) fragmentView
				.findViewById(R.id.access_history);
		membership = (RelativeLayout) fragmentView
				.findViewById(R.id.membership);
		btn_go_forget_pwd = (Button) fragmentView
				.findViewById(R.id.btn_go_forget_pwd);
		vip_logo = (ImageView) fragmentView.findViewById(R.id.vip_logo);
		donate_zozo = (RelativeLayout) fragmentView
				.findViewById(R.id.donate_zozo);

		vip_login_days = (TextView) fragmentView
				.findViewById(R.id.vip_login_days);

		// Each row listener only forwards to the method of the same name, so row behaviour is
		// changed in those methods.
		btn_go_forget_pwd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				btn_go_forget_pwd();
			}
		});
		membership.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				membership();
			}
		});
		rss_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rss_layout();
			}
		});
		access_history.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				access_history();
			}
		});
		donate_zozo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				donate_zozo();
			}
		});

		edit_profile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				edit_profile();
			}
		});
		name = (TextView) fragmentView.findViewById(R.id.name);
		description_me = (TextView) fragmentView
				.findViewById(R.id.description_me);

	}

	/**
	 * Views are null-checked because this also runs from events. The alias is shown only when the
	 * profile needs no editing and the alias is non-empty; an empty alias or a profile needing
	 * edits shows the nickname prompt, and with no user ID the login prompt replaces both.
	 */
	private void updateUserInfo() {
		if (mAvatorImage != null) {
			mAvatorImage.setImageUriPath(LoginService.getInsetense()
					.getUserAvator() + "_small");
		}

		if (description_me != null) {
			description_me.setText(LoginService.getInsetense().getuserDesp());
		}
		if (name != null) {
			if (!LoginService.getInsetense().needEditUserProfile()) {
				if (TextUtils.isEmpty(LoginService.getInsetense()
						.getUserAlias())) {
					name.setText("快来设置昵称");
				} else {
					name.setText(LoginService.getInsetense().getUserAlias());
				}
			} else {
				name.setText("快来设置昵称");
			}

			if (!isLogin()) {
				name.setText("点击登录");
			}
		}
		// A member gets the logo, a red name and, if getVipDueTo is non-empty, the expiry line;
		// anyone else gets no logo, no expiry line and the regular name colour.
		if (LoginService.getInsetense().isVip()) {
			if (vip_logo != null) {
				vip_logo.setVisibility(View.VISIBLE);
				name.setTextColor(getResources()
						.getColor(R.color.common_red));
			}
			if (vip_login_days != null) {
				String dueto = LoginService.getInsetense().getVipDueTo();
				if (!TextUtils.isEmpty(dueto)) {
					vip_login_days.setText("您的会员有效期至: " + dueto);
					vip_login_days.setVisibility(View.VISIBLE);
				} else {
					vip_login_days.setVisibility(View.GONE);
				}
			}
		} else {
			if (vip_logo != null) {
				vip_logo.setVisibility(View.GONE);
				name.setTextColor(getResources().getColor(R.color.text_alpha87));
			}
			if (vip_login_days != null) {
				vip_login_days.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A sheet is built only when none is on screen. Button indexes follow the order they were
	 * added: 0 opens login, 1 opens registration, and any other index only closes the sheet.
	 */
	private void showActionSheet(String titleString) {
		if (mLoginAndRegisterActionSheet == null
				|| !mLoginAndRegisterActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(getActivity());

			actionSheet.setMainTitle(titleString);
			actionSheet.addButton("登录", 3);
			actionSheet.addButton("注册", 3);

			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new OnButtonClickListener() {

				@Override
				public void OnClick(View clickedView, int which) {
					switch (which) {
					case 0:
						ActivityUtil
								.startActivity(getActivity(), LoginActivity.class);
						break;
					case 1:
						ActivityUtil
								.startActivity(getActivity(), RegisterActivity.class);
						break;
					}

					// The sheet is closed after every choice, whether or not a screen was opened.
					actionSheet.superDismiss();
				}
			});
			actionSheet.show();
			mLoginAndRegisterActionSheet = actionSheet;
		}
	}

	private void initView(View fragmentView) {
		mineInfoLayout = (RelativeLayout) fragmentView
				.findViewById(R.id.mine_info);
		// mine_info, btn_register and btn_login all go to this fragment's onClick.
		mineInfoLayout.setOnClickListener(this);
		mAvatorImage = (NetworkImageView) fragmentView.findViewById(R.id.avator);
		guestPannel = (RelativeLayout) fragmentView
				.findViewById(R.id.guest_pannel);
		if (guestPannel != null) {
			// guest_pannel, when present, gets an empty listener, which makes it take taps without
			// acting on them.
			guestPannel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		}
		fragmentView.findViewById(R.id.btn_register).setOnClickListener(this);
		fragmentView.findViewById(R.id.btn_login).setOnClickListener(this);
		// The logout button is shown only while a user ID is set; onResume repeats this check each
		// time the fragment comes back.
		if (TextUtils.isEmpty(LoginService.getInsetense().getUserID())) {
			btn_go_forget_pwd.setVisibility(View.GONE);
		} else {
			btn_go_forget_pwd.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A non-empty user ID is this fragment's only test for being logged in.
	 */
	private boolean isLogin() {
		return !TextUtils.isEmpty(LoginService.getInsetense().getUserID());
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int vid = v.getId();
			switch (vid) {
			// A logged-in user whose profile still needs editing goes to the editor in its
			// initial-profile mode, with the user ID as uin; any other logged-in user opens their
			// own home page, with the ID as the string extra uid.
			case R.id.mine_info:
				if (!isLogin()) {
					showActionSheet("登录左左，在左左遇到他");
				} else {
					StatisticsUtil.onEvent(getActivity(), "mine_my_details");
					if (LoginService.getInsetense().needEditUserProfile()) {
						Intent it = new Intent();
						it.setClass(getActivity(), EditUserHomeActivity.class);
						it.putExtra("uin", LoginService.getInsetense()
								.getUserID());
						it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
						// If the editor is already in the task, CLEAR_TOP closes the screens above
						// it instead of stacking another copy.
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getActivity().startActivity(it);
						ActivityUtil.setExitToLeft(getActivity());
					} else {
						Intent it = new Intent();
						it.setClass(getActivity(), UserHomeActivity.class);
						it.putExtra("uid",
								"" + LoginService.getInsetense().getUserID());
						getActivity().startActivity(it);
						getActivity().overridePendingTransition(
								R.anim.umeng_fb_slide_in_from_right,
								R.anim.umeng_fb_slide_out_from_left);
					}
				}
				break;
			case R.id.btn_login:
				ActivityUtil.startActivity(getActivity(), LoginActivity.class);
				break;
			case R.id.btn_register:
				ActivityUtil
						.startActivity(getActivity(), RegisterActivity.class);
				break;

			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// With no user ID only the logout button is hidden; updateUserInfo runs just for a
		// logged-in user.
		if (TextUtils.isEmpty(LoginService.getInsetense().getUserID())) {
			if (btn_go_forget_pwd != null) {
				btn_go_forget_pwd.setVisibility(View.GONE);
			}
		} else {
			if (btn_go_forget_pwd != null) {
				btn_go_forget_pwd.setVisibility(View.VISIBLE);
			}
			updateUserInfo();
		}
	}

	/**
	 * Index 0 logs a statistics event and calls ActivityUtil.logout; any other index only closes
	 * the sheet.
	 */
	private void showActionSheet() {
		if (mExitShareAlbumActionSheet == null
				|| !mExitShareAlbumActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(getActivity());
			actionSheet.setMainTitle("退出后不会删除任何历史数据，下次登录依然可以使用本账号");

			actionSheet
					.addButton("退出登录", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new OnButtonClickListener() {

				@Override
				public void OnClick(View clickedView, int which) {
					switch (which) {
					case 0:
						StatisticsUtil.onEvent(getActivity(),
								"mine_logout_success");
						ActivityUtil.logout(getActivity());
						break;
					default:
						break;
					}

					actionSheet.superDismiss();
				}
			});
			actionSheet.show();
			mExitShareAlbumActionSheet = actionSheet;
		}
	}

}
