/*
 * Shows one recommended user at a time from a list that HomePageService holds, and lets the viewer
 * chat with that user, open their profile, save them as a favorite, ask for a recommendation, or
 * move on to the next user. onCreateView and onResume call initData, which posts
 * doInitDataRunnable to the business thread. That runnable reads the list and the saved index,
 * then handleHomePageData switches to the UI thread and calls setNext to fill the card. EventBus
 * events, delivered on a background or the main thread according to the handler's name, reload the
 * data, show or hide the error page, and settle the favorite button. The currentuser index is
 * written back to the service on each advance, so the position is restored on the next load.
 */
package com.peltenia.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.HomePageService;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.business.request.service_user_homepage;
import com.peltenia.event.CommonEvent;
import com.peltenia.im.IMService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.passwd.service.UserBriefService;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.view.FindEmptyView;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheetNegtive;
import com.peltenia.widget.DampView;
import com.peltenia.widget.DialogUtil;

import de.greenrobot.event.EventBus;

/**
 * A single onClick serves every tappable view that initView registers, and it branches on the view
 * id.
 */
public class FindFriendFragment extends Fragment implements View.OnClickListener {

	private DampView viewScroll;

	private LinearLayout recommandMe, chatText, detailText, collect_he,
			nextLayout;
	private RelativeLayout titleLayout;
	RelativeLayout hint_error;
	private TextView contentText;
	private TextView fadeText;
	RelativeLayout find_frind_hint_relativelayout;
	RelativeLayout end_container;
	ImageView find_friend_empty;
	private FindEmptyView emptyView;
	TextView username, jobname, user_decription, hint_reload;
	private TextView user_position;
	private ImageView rss_he_img;
	private TextView rss_he_textview;
	private ProgressBar image_progressbar;
	NetworkImageView hint_avator_findfriend;
	View fragmentView;

	/*
	 * 左下角数量剩余字样
	 */
	private TextView remain_count_text;

	/**
	 * The user on the card now, set only by setNext. It stays null until a load succeeds, and the
	 * chat, detail and favorite handlers return early while it is null.
	 */
	CommonUser currentInnerUser;

	/**
	 * Snapshot of the homepage list, written on the business thread by doInitDataRunnable and read
	 * on the UI thread by setNext.
	 */
	private service_user_homepage.ResponseInerData homepagedata;

	/**
	 * Markup that opens a page with justified body text and fixed text and background colors. The
	 * end field closes it, and initView joins the two around text.
	 */
	public final String head = "<html> <head></head> <body style=\"text-align:justify;color:#de000000;background-color:#fafafa;\">";
	public final String end = "</body> </html>";

	/**
	 * Fixed text put into the content view by initView, so the card has content before any user is
	 * loaded.
	 */
	private String text = "生命里，总有一些温暖，一些守候，每一天，都昨日重现。遇见，是缘，相守是修行，相处是人心。总有一些情，能维系一生，许你，最美的情意，不离不弃。有些温暖，虽隔山隔水，却难以隔断那份情意有些遇见，虽千回百转，也难抵那份懂得 。你是波光潋滟里的那株莲，恬淡素雅， 盈一眸明媚，把氤氲在心间的温暖，婉转成柔情似水，于文字中织绣帛，于红尘中写诗意。你是明媚中的那朵向阳花，与安静相伴，与清风相约，凡心随水，拂去一路风尘，留一宇澄明和清澈，那份淡雅，是月洒清辉的独倚，是含笑红尘的婀娜。山水之湄，你坚强隐忍，骨子里透着一种傲气，凭风起雨落，不改初心，以一袭微笑，行于流年。";
	private String text2 = "原本离开了姐妹们，准备和堕落的男友席城（姜潮 饰）离开上海的南湘重新回归到姐妹们身边。顾里率领众人搬进了新的别墅，大家继续着同一屋檐下的乌托邦生活。林萧、顾里陪同宫洺（锦荣 饰）参加罗马的时尚活动，还叫上了南湘和唐宛如，又在罗马遇上了顾里的混血表弟Neil（李贤宰 饰）。然而当林萧回到上海，却接到了男友崇光（陈学冬 饰）癌症复发不幸去世的噩耗。";

	public FindFriendFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Registering with EventBus here must be matched by the unregister in onDestroyView, or
		// events would reach a fragment whose views are gone.
		fragmentView = inflater
				.inflate(R.layout.fragment_findfriend, container, false);
		EventBus.getDefault().register(this);
		initView(fragmentView);
		// The view stays invisible behind the loading indicator until handleHomePageData makes it
		// visible on the UI thread.
		fragmentView.setVisibility(View.INVISIBLE);
		((BaseActivity) getActivity()).showLoading("加载中...");
		// Checks the one-time guide flag off the UI thread and shows the guide through the main
		// handler. The flag is set right after posting, so only the first logged-in load sees the
		// guide.
		ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
			@Override
			public void run() {
				if (!LocalConfig.getUERecommandMe()
						&& LoginService.getInsetense().isLogin()) {
					App.mainHandler.post(new Runnable() {
						public void run() {
							// The fragment may be detached by the time the main handler runs this,
							// so the activity is checked again here.
							if (getActivity() != null) {
								((BaseActivity) getActivity())
										.showUE(R.layout.ue_recommand_me);
							}
						}
					});
					LocalConfig.setUERecommandMe(true);
				}
			}
		});

		initData();
		return fragmentView;
	}

	/**
	 * Restores both the list and the saved index from the service before drawing. Because of this,
	 * recreating the view brings back the same user rather than the first one.
	 */
	private Runnable doInitDataRunnable = new Runnable() {
		public void run() {
			homepagedata = HomePageService.getInsetense().getHomePageData();
			currentuser = HomePageService.getInsetense().getCurrentIndex();
			handleHomePageData();

		}
	};

	int retryTime = 0;

	/**
	 * If the cover has not drawn yet, calls removeTask and then schedules one more run 200 ms
	 * later, in addition to the immediate post below. This gives the data a second pass once
	 * layout has happened.
	 */
	private void initData() {
		if (!canDrawCover) {
			ZozoHandlerThreadFactory.getBusinessThread().removeTask(
					doInitDataRunnable);
			ZozoHandlerThreadFactory.getBusinessThread().postDelayed(
					doInitDataRunnable, 200);
		}
		ZozoHandlerThreadFactory.getBusinessThread().post(doInitDataRunnable);

	}

	/**
	 * Event事件处理
	 * 
	 * @param ev
	 */
	public void onEventBackgroundThread(CommonEvent ev) {
		// Runs on a background thread by EventBus naming. Event 144 reloads the data, and event
		// 129 decides between the error page and the normal card.
		if (ev.type == 144) {
			initData();
		} else if (ev.type == 129) {
			if (!ev.isSuc) {
				// A failed fetch shows the error page only when the service has not yet got
				// today's data. If it has, the card already on screen is kept.
				if (!HomePageService.getInsetense().isTodayInfoGetted()) {
					showErrorPage();
				}
			} else {
				hideErrorpage();
			}
		}

		else if (ev.type == 154) {
			// Passes the event data to the empty view only when the request succeeded and the view
			// exists.
			if (ev.isSuc && emptyView != null) {
				emptyView.handleVipList(ev.data);
			}
		}

	}

	public void onEventMainThread(CommonEvent ev) {
		// Runs on the main thread. Both branches make the favorite button tappable again after
		// onClick disabled it. On failure, event 14 puts the button back to unselected and event
		// 136 puts it back to selected, which undoes the change made in onClick.
		if (ev.type == 14) {
			collect_he.setClickable(true);

			if (!ev.isSuc) {
				if (rss_he_textview != null) {
					rss_he_img.setSelected(false);
					rss_he_textview.setSelected(false);
					rss_he_textview.setText("收藏他");
				}
			}
		}

		else if (ev.type == 136) {
			collect_he.setClickable(true);

			if (!ev.isSuc) {
				if (rss_he_textview != null) {
					rss_he_img.setSelected(true);
					rss_he_textview.setSelected(true);
					rss_he_textview.setText("取消收藏");
				}
			}
		}
	}

	/**
	 * True while the list is used up and the end page is shown. It is set in setNext.
	 */
	private boolean showEndPage = false;

	private void hideErrorpage() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (getActivity() != null)
					((BaseActivity) getActivity()).hideLoading();
				hint_error.setVisibility(View.GONE);
				// Keeps the hint layout on screen when it shows the end page and not an error.
				if (!showEndPage)
					find_frind_hint_relativelayout.setVisibility(View.GONE);
			}
		});
	}

	private void showErrorPage() {
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				((BaseActivity) getActivity()).hideLoading();
				// The same hint layout and empty view serve both the error page and the end page.
				// Here the error block is made visible too, and the pulsing hint is started.
				find_frind_hint_relativelayout.setVisibility(View.VISIBLE);
				emptyView.show();
				hint_error.setVisibility(View.VISIBLE);
				setAlphaOut(find_friend_empty);
			}
		});

	}

	/**
	 * The UI update is only posted. The caching loop below then runs at once on the calling
	 * business thread and does not wait for setNext.
	 */
	private void handleHomePageData() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					if (fragmentView != null) {
						fragmentView.setVisibility(View.VISIBLE);
						((BaseActivity) getActivity()).hideLoading();
					}
					setNext();
				}
			});

			if (homepagedata != null && homepagedata.users != null
					&& homepagedata.users.size() > 0) {
				// Saves each non-null user as JSON in UserBriefService, keyed by user_id, so other
				// screens can look the user up. Null entries are skipped.
				for (int i = 0; i < homepagedata.users.size(); i++) {
					CommonUser user = homepagedata.users.get(i);
					if (user != null) {
						UserBriefService.g().saveUser(user.user_id,
								JSON.toJSONString(user), user);
					}
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the register in onCreateView.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The hint pair runs as a loop on find_friend_empty. The end of hintIn starts hintOut, and the
	 * end of hintOut waits 800 ms and starts hintIn again. FillAfter keeps each end state between
	 * the steps.
	 */
	Animation fadeOutAnimation, fadeInAnimation, hintInAnimation,
			hintOutAnimation;
	NetworkImageView mImgStoryCover;
	NetworkImageView mImageStoryCoverBack;
	ActionSheet mLoginAndRegisterActionSheet;
	ActionSheetNegtive mSettingActionSheet;

	private void initView(View fragmentView) {
		find_frind_hint_relativelayout = (RelativeLayout) fragmentView
				.findViewById(R.id.find_frind_hint_relativelayout);
		find_frind_hint_relativelayout.setOnClickListener(this);
		end_container = (RelativeLayout) fragmentView
				.findViewById(R.id.end_container);
		emptyView = new FindEmptyView((MainHomeActivity) getActivity(),
				end_container, find_frind_hint_relativelayout);
		rss_he_img = (ImageView) fragmentView.findViewById(R.id.rss_he_img);
		find_friend_empty = (ImageView) fragmentView
				.findViewById(R.id.find_friend_empty);
		rss_he_textview = (TextView) fragmentView
				.findViewById(R.id.rss_he_textview);
		hint_avator_findfriend = (NetworkImageView) fragmentView
				.findViewById(R.id.hint_avator_findfriend);
		hint_reload = (TextView) fragmentView.findViewById(R.id.hint_reload);
		image_progressbar = (ProgressBar) fragmentView
				.findViewById(R.id.image_progressbar);
		hint_reload.setOnClickListener(this);
		hint_error = (RelativeLayout) fragmentView
				.findViewById(R.id.hint_error);
		user_position = (TextView) fragmentView.findViewById(R.id.user_position);
		hint_error.setOnClickListener(this);
		fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.popupwindow_fade_out);
		hintInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.zozo_round_hint_in);
		hintInAnimation.setFillAfter(true);
		hintOutAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.zozo_round_hint_out);
		hintOutAnimation.setFillAfter(true);
		hintInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The loop goes on only while the hint layout is visible. Hiding the layout stops
				// the pulsing after the current step ends.
				if (find_frind_hint_relativelayout.getVisibility() == View.VISIBLE)
					setAlphaOut(find_friend_empty);
			}
		});
		hintOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (find_frind_hint_relativelayout.getVisibility() == View.VISIBLE)
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							setAlphaIn(find_friend_empty);
						}
					}, 800);

			}
		});
		fadeOutAnimation.setFillAfter(true);
		fadeInAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.popupwindow_fade_in);
		fadeInAnimation.setFillAfter(true);
		fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// After the front cover fades in, its drawable is copied to the back image, so the
				// back layer matches whatever is shown next.
				mImageStoryCoverBack.setImageDrawable(mImgStoryCover
						.getDrawable());
			}
		});
		fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		mImgStoryCover = (NetworkImageView) fragmentView
				.findViewById(R.id.img_story_cover);
		ViewTreeObserver viewTree = mImgStoryCover.getViewTreeObserver();
		// Sets canDrawCover on the cover's pre-draw pass, which initData reads to decide on the
		// delayed retry. Returning true lets the draw go ahead.
		viewTree.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				canDrawCover = true;
				return true;
			}
		});
		mImageStoryCoverBack = (NetworkImageView) fragmentView
				.findViewById(R.id.img_story_cover_bg);
		username = (TextView) fragmentView.findViewById(R.id.username);
		jobname = (TextView) fragmentView.findViewById(R.id.jobname);
		user_decription = (TextView) fragmentView
				.findViewById(R.id.user_decription);
		viewScroll = (DampView) fragmentView.findViewById(R.id.scl_content);
		fadeText = (TextView) fragmentView.findViewById(R.id.content);
		titleLayout = (RelativeLayout) fragmentView
				.findViewById(R.id.user_info);
		contentText = (TextView) fragmentView.findViewById(R.id.content);
		recommandMe = (LinearLayout) fragmentView
				.findViewById(R.id.recommand_me);
		chatText = (LinearLayout) fragmentView.findViewById(R.id.chathe);

		remain_count_text = (TextView) fragmentView
				.findViewById(R.id.remain_count);

		detailText = (LinearLayout) fragmentView
				.findViewById(R.id.detail_info_he);
		collect_he = (LinearLayout) fragmentView.findViewById(R.id.collect_he);
		collect_he.setOnClickListener(this);
		nextLayout = (LinearLayout) fragmentView.findViewById(R.id.next_one);
		recommandMe.setOnClickListener(this);
		chatText.setOnClickListener(this);
		detailText.setOnClickListener(this);
		nextLayout.setOnClickListener(this);
		// The builder wraps text in head and end, but the content view gets the plain text.
		StringBuilder sb = new StringBuilder();

		if (contentText != null) {
			sb.append(head);
			sb.append(text);
			sb.append(end);
			contentText.setText(text);
		}

		viewScroll.setImageView(mImgStoryCover);
		if (viewScroll != null) {
			viewScroll.setSmoothScrollingEnabled(true);
		}
		mImgStoryCover.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	/**
	 * Stays false until the cover's first pre-draw, and initData reads it.
	 */
	Boolean canDrawCover = false;

	/**
	 * Fills the card from homepagedata.users at currentuser. When the index is past the end of the
	 * list, or there is no data, it shows the end page instead.
	 */
	protected void setNext() {
		LogUtil.onTest("cover 开始点击下一个");
		if (homepagedata != null && homepagedata.users != null
				&& homepagedata.users.size() > currentuser) {
			currentInnerUser = homepagedata.users.get(currentuser);
			int total_count = homepagedata.users.size();
			// Example: with 5 users and currentuser 2, remain_count is 3, the counter reads "3/5",
			// and the cover URL of the user at index 3 is kept in nextImage.
			int remain_count = total_count - currentuser;
			if (remain_count > 1) {
				nextImage = homepagedata.users.get(currentuser + 1).cover_url;
				if (!TextUtils.isEmpty(nextImage))
					nextImage = nextImage + "_artical?" + "from=cover";
			}
			showEndPage = false;
			hint_error.setVisibility(View.GONE);

			find_frind_hint_relativelayout.setVisibility(View.GONE);
			String avatar_url = currentInnerUser.getAvatar_url();
			if (TextUtils.isEmpty(avatar_url)) {

			}

			String coverUrl = null;
			// The cover comes from cover_url, then from the avatar, then from a fixed placeholder
			// image. The suffix is added after this choice, so every case gets it.
			if (TextUtils.isEmpty(currentInnerUser.getcover_url()))
				coverUrl = currentInnerUser.getAvatar_url();
			else
				coverUrl = currentInnerUser.getcover_url();

			if (TextUtils.isEmpty(coverUrl)) {

				coverUrl = "http://images.example/placeholder/no_pic.png_small";

			}
			coverUrl = coverUrl + "_artical?" + "from=cover";
			mImgStoryCover.setImageUriPath(coverUrl);
			PointF point = new PointF();
			// The point (0.5, 0), the middle of the top edge, is given as the image's focus point.
			point.set(0.5f, 0f);
			mImgStoryCover.getHierarchy().setActualImageFocusPoint(point);
			// Assumes the introduction and alias are not null, because trim is called on them.
			contentText.setText(currentInnerUser.getIntroduction().trim());
			user_decription.setText(currentInnerUser.getStatus());
			username.setText(currentInnerUser.getUseralias().trim());
			jobname.setText(currentInnerUser.getPosition());
			user_position.setText(currentInnerUser.getResidence());
			// The favorite state is reset to unselected for each new user, and the button is made
			// tappable again.
			rss_he_img.setSelected(false);
			collect_he.setClickable(true);

			rss_he_textview.setSelected(false);
			rss_he_textview.setText("收藏他");

			remain_count_text.setText(remain_count + "/" + total_count);
			if (remain_count == 0) {
				canNext = false;
			} else {
				canNext = true;
			}
			// Undoes the disable that the next_one branch of onClick sets before it calls setNext.
			nextLayout.setClickable(true);
		} else {
			// End page: shows the empty view, marks showEndPage, and starts the hint pulse.
			// nextLayout is not made clickable on this path.
			find_frind_hint_relativelayout.setVisibility(View.VISIBLE);
			emptyView.show();
			showEndPage = true;
			setAlphaOut(find_friend_empty);
		}

	}

	/**
	 * Index into homepagedata.users. It is read back from the service on load, moved forward by
	 * next_one, saved through updateCurrentIndex, and reset to 0 by hint_reload.
	 */
	private int currentuser = 0;
	/**
	 * Holds the next user's cover URL with the cover suffix, or stays empty when there is no next
	 * user or the URL is empty.
	 */
	private String nextImage = "";

	@Override
	public void onResume() {
		super.onResume();
		if (LoginService.getInsetense().isLogin()) {
			hint_avator_findfriend.setImageUriPath(LoginService
					.getInsetense().getUserAvator()
					+ "_small");
		} else {
			hint_avator_findfriend.getHierarchy().setPlaceholderImage(
					R.drawable.hint_empty);
		}
		initData();
		HomePageService.getInsetense().doUpdte();
	}

	/**
	 * Set by setNext from remain_count, and read by the next_one branch.
	 */
	private boolean canNext = true;

	@Override
	public void onClick(View v) {
		if (null != v) {
			int vid = v.getId();
			Intent it = new Intent();
			switch (vid) {
			// Starts over from the first user and asks for fresh homepage data. The result comes
			// back through the events handled above.
			case R.id.hint_reload: {
				currentuser = 0;
				CommonService.getInsetense().getHomepageInfo(
						LoginService.getInsetense().getUserID());
				((BaseActivity) getActivity()).showLoading("加载中");
				break;
			}
			case R.id.chathe: {
				// Chat is allowed only for a logged-in user with a complete profile, once a user
				// is loaded and that user is not the viewer. Each failed check ends the click with
				// a prompt or a toast.
				if (LoginService.getInsetense().isLogin()) {
					StatisticsUtil.onEvent(getActivity(),
							"homepage_send_message", "login already");
					if (LoginService.getInsetense().needEditUserProfile()) {
						showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
						break;
					}
					if (currentInnerUser == null)
						return;
					if (currentInnerUser.user_id.equals(LoginService
							.getInsetense().getUserID())) {
						ToastUtil.showShort(getActivity(), "咳咳，您不能勾搭自己~");
						break;
					}
					it.setClass(getActivity(), ChatActivityNew.class);
					it.putExtra(ChatActivityNew.DATA_EXTRA_SINGLE_DIALOG_TARGET,
							currentInnerUser.user_id);
					it.putExtra("nickname", currentInnerUser.useralias);
					it.putExtra("avator", currentInnerUser.avatar_url);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(it);
				} else {
					StatisticsUtil.onEvent(getActivity(),
							"homepage_send_message", "unlogin");
					showActionSheet("咳咳，登录了才能够认真勾搭哦~");
				}
				break;
			}
			case R.id.detail_info_he:
			case R.id.avastor: {
				// Detail and avatar taps share one path and differ only in the statistics event
				// name.
				if (LoginService.getInsetense().isLogin()) {
					if (vid == R.id.avastor) {

						StatisticsUtil.onEvent(getActivity(),
								"homepage_avatar", "login already");
					} else if (vid == R.id.detail_info_he) {
						StatisticsUtil.onEvent(getActivity(),
								"homepage_details", "login already");
					}
					if (LoginService.getInsetense().needEditUserProfile()) {
						showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
						break;
					}
					if (currentInnerUser == null)
						return;
					it.setClass(getActivity(), UserHomeActivity.class);
					it.putExtra("uid", currentInnerUser.user_id);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(it);
				} else {
					if (vid == R.id.avastor) {
						StatisticsUtil.onEvent(getActivity(),
								"homepage_avatar", "unlogin");
					} else if (vid == R.id.detail_info_he) {
						StatisticsUtil.onEvent(getActivity(),
								"homepage_details", "unlogin");
					}
					showActionSheet("咳咳，登录了才能够认真勾搭哦~");
				}
				break;

			}

			case R.id.next_one:
				if (canNext) {
					StatisticsUtil.onEvent(getActivity(),
							"homepage_next_one", "success");
					// On the very first tap a warning dialog is shown and the index does not move.
					// The user must tap again to advance.
					if (LocalConfig.getFirstAction()) {
						LocalConfig.setFirstAction(false);
						DialogUtil
								.createWarningDialog(
										getActivity(),
										230,
										null,
										"浏览下一个他，就再也不能回头了！",
										null,
										"知道了",
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
											}
										}, null).show();
					} else {
						// Disabled so that repeated taps cannot skip users before setNext runs and
						// makes it clickable again.
						nextLayout.setClickable(false);
						if (viewScroll != null) {
							currentuser++;
							HomePageService.getInsetense().updateCurrentIndex(
									currentuser);
							setNext();

						}
					}

				} else {
					// The index is still moved forward and saved, then the end page and the daily
					// limit alert are shown.
					currentuser++;
					HomePageService.getInsetense().updateCurrentIndex(
							currentuser);
					find_frind_hint_relativelayout.setVisibility(View.VISIBLE);
					emptyView.show();
					hint_error.setVisibility(View.GONE);
					setAlphaOut(find_friend_empty);
					StatisticsUtil.onEvent(getActivity(),
							"homepage_next_one", "already use up");
					((BaseActivity) getActivity()).showAlert("今天的限额已用完哦，明天再来吧~");
				}
				break;
			case R.id.recommand_me:
			case R.id.hint_recommand_me: {
				// Opens a chat with the built-in official account from IMService and passes the
				// RECOMMAND_ME action.
				if (LoginService.getInsetense().isLogin()) {
					StatisticsUtil.onEvent(getActivity(),
							"homepage_recommend", "login already");

					if (LoginService.getInsetense().needEditUserProfile()) {
						showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
						break;
					}
					it.setClass(getActivity(), ChatActivityNew.class);
					it.putExtra(ChatActivityNew.DATA_EXTRA_SINGLE_DIALOG_TARGET, IMService.ZoZoOfficial.ID);
					it.putExtra("nickname", IMService.ZoZoOfficial.NICKNAME);
					it.putExtra("avator", IMService.ZoZoOfficial.USERAVATOR);
					it.putExtra("action", ChatActivityNew.RECOMMAND_ME);
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(it);
				} else {
					StatisticsUtil.onEvent(getActivity(),
							"homepage_recommend", "unlogin");
					showActionSheet("咳咳，您还未登录，左左不知道您是谁");
				}
				break;
			}
			// The button state is changed at once in the UI and the button is disabled. The result
			// event in onEventMainThread makes it tappable again and undoes the change if the
			// request fails.
			case R.id.collect_he: {
				if (LoginService.getInsetense().isLogin()) {
					if (LoginService.getInsetense().needEditUserProfile()) {
						showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
						break;
					}
					if (currentInnerUser == null)
						return;

					if (rss_he_img.isSelected() == true) // 如果是滴蓝色.那么点击置灰,并去服务器取消订阅
					{
						CommonService.getInsetense().unfavorUser(
								currentInnerUser.user_id);
						rss_he_img.setSelected(false);
						collect_he.setClickable(false);
						rss_he_textview.setSelected(false);
						rss_he_textview.setText("收藏");
					} else // 如果是灰色,那么点击蓝色,并去服务器收藏
					{
						CommonService.getInsetense().fovorUser(
								currentInnerUser.user_id);
						// The IM call runs on the business thread instead of the UI thread, for the
						// user shown now even if "next" is tapped before it runs.
						final CommonUser favored = currentInnerUser;
						ZozoHandlerThreadFactory.getBusinessThread().post(
								new Runnable() {
									public void run() {
										IMService.g().favorHim(
												favored.user_id,
												favored.avatar_url,
												favored.useralias);
									}
								});
						rss_he_img.setSelected(true);
						rss_he_textview.setSelected(true);
						collect_he.setClickable(false);
						rss_he_textview.setText("取消收藏");
					}
				} else {
					showActionSheet("咳咳，登录了才能够收藏哦~");
				}
				break;
			}

			}
		}
	}

	/**
	 * Builds a new sheet only when none is showing, so repeated taps do not stack sheets. Button 0
	 * opens profile editing, and any other choice only closes the sheet.
	 */
	public void showSettingActionSheet(String titleString) {

		if (mSettingActionSheet == null || !mSettingActionSheet.isShowing()) {
			final ActionSheetNegtive actionSheet = ActionSheetNegtive
					.create(getActivity());
			actionSheet.setMainTitle(titleString);
			actionSheet.addButton("去设置", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet
					.setOnButtonClickListener(new ActionSheetNegtive.OnButtonClickListener() {
						@Override
						public void OnClick(View clickedView, int which) {
							switch (which) {
							case 0: {
								Intent it = new Intent();
								it.setClass(getActivity(),
										EditUserHomeActivity.class);
								it.putExtra("uin", LoginService.getInsetense()
										.getUserID());
								it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
								it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getActivity().startActivity(it);
								ActivityUtil.setExitToLeft(getActivity());
								break;
							}
							default:
								break;
							}
							actionSheet.superDismiss();
						}
					});
			actionSheet.show();

			mSettingActionSheet = actionSheet;
		}
	}

	/**
	 * Made at field initialization, so it uses the Looper of the thread that builds the fragment.
	 * It runs the 800 ms step of the hint loop.
	 */
	private Handler handler = new Handler();

	/**
	 * Same guard against stacked sheets. Button 0 opens login and button 1 opens registration.
	 */
	private void showActionSheet(String titleString) {

		if (mLoginAndRegisterActionSheet == null
				|| !mLoginAndRegisterActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(getActivity());
			actionSheet.setMainTitle(titleString);
			actionSheet.addButton("登录", 3);
			actionSheet.addButton("注册", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet
					.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
						@Override
						public void OnClick(View clickedView, int which) {
							switch (which) {
							case 0: {
								ActivityUtil.startActivity(getActivity(),
										LoginActivity.class);
								break;
							}
							case 1: {
								ActivityUtil.startActivity(getActivity(),
										RegisterActivity.class);
								break;
							}

							default:
								break;
							}
							actionSheet.superDismiss();
						}
					});
			actionSheet.show();
			mLoginAndRegisterActionSheet = actionSheet;
		}

	}

	/**
	 * Starts one half of the hint loop. A null view is ignored.
	 */
	private void setAlphaIn(View v) {
		if (v != null)
			v.startAnimation(hintInAnimation);
	}

	private void setAlphaReturn(View v) {
		// A fresh 300 ms fade from transparent to opaque that stays at full opacity when it ends.
		AlphaAnimation animation = new AlphaAnimation(0, 1);
		animation.setDuration(300);
		animation.setFillAfter(true);
		v.startAnimation(animation);
	}

	/**
	 * Starts the other half of the hint loop. A null view is ignored.
	 */
	private void setAlphaOut(View v) {
		if (v != null)
			v.startAnimation(hintOutAnimation);
	}
}
