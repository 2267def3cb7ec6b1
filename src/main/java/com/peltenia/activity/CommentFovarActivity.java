/*
 * Shows the comments for one card, whose id comes from the "card_id" intent extra, and lets a
 * signed-in user with a complete profile post new ones. Loads and reloads go through CommonService
 * with the shared CardCommentHelper. Their results come back as a CommonEvent of type 166, which
 * onEventMainThread hands to doRefresh to rebuild the list from the helper. onCreate must run
 * parseIntent before initData, and initUI before initData, because initData reads card_id and may
 * hide chat_layout. A sent comment is shown at once and then saved through CommonService.
 */
package com.peltenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.activity.adapter.CommentAdapter;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CardCommentHelper;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommentWebsite;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheetNegtive;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

public class CommentFovarActivity extends CustomTitleActivity {

	private PullToRefreshListView list_cards;
	private CommentAdapter adapter;
	private EditText chat_edit;
	private TextView btn_send;
	
	/**
	 * Replaced by the intent extra, which can make it null. Every use goes through
	 * TextUtils.isEmpty, which treats null and "" alike.
	 */
	private String card_id = "";
	private InputMethodManager imm;
	private RelativeLayout chat_layout;
	
	/**
	 * Time of the last toast shown by onEventMainThread. It starts at 0, so the first message
	 * always shows.
	 */
	private long lastTime;
	
	private CardCommentHelper mCommentHelper;


    ActionSheet mLoginAndRegisterActionSheet;
    ActionSheetNegtive mSettingActionSheet;
    
	@Override
	protected void initActionNavBar() {
		setpPaddingTitle("评论详情", null);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		
		 EventBus.getDefault().register(this);
		
		parseIntent();
		findViews();
		initUI();
		initData();
	}

	private void findViews() {
		
		list_cards = (PullToRefreshListView) findViewById(R.id.list_message);
		btn_send = (TextView) findViewById(R.id.btn_send);
		chat_edit = (EditText) findViewById(R.id.chat_edit);
		chat_edit.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

		        // Returning true consumes the touch, so the edit box does not take focus or open
		        // the keyboard until the user is signed in and has a profile.
		        if (!LoginService.getInsetense().isLogin()) {
		        	
		        	showActionSheet("咳咳，您还未登录，左左不知道您是谁",  getThisActivity());
		        	
		        	
		        	return true;
		        }
		        
		        else if ( LoginService.getInsetense().needEditUserProfile()){
		        	
		        	showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦",  getThisActivity());
		        	


		        	return true;
		        }
		        
				return false;
			}
			
		});
		
		btn_send.setOnClickListener(this);
		

		
		list_cards.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is checked on every scroll-state change except fling. Example: with 12
				// rows, it loads more once the last visible position reaches 10.
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
					
					if (adapter != null && (adapter.getCount() >= 10)
							&& ((ListView) list_cards.getRefreshableView())
									.getLastVisiblePosition() >= (adapter
									.getCount() - 2)) {
						
						LogUtil.onTest("GO GETMORE");
						doGetMore(false);
					}
				}
				
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				
			}
		});
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		list_cards.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Hides the keyboard when the list is touched. Returning false lets the list still
				// scroll and take pull gestures.
				switch (v.getId()) {
				case R.id.list_message:
					if (chat_edit != null) {
						imm.hideSoftInputFromWindow(chat_edit.getWindowToken(), 0); // 强制隐藏键盘
					}
					break;


				default:
					break;
				}
				
				return false;
			}
		});
		list_cards.setMode(PullToRefreshBase.Mode.BOTH);
		list_cards
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						// Asks for a reload with the same arguments as the first load. This path
						// does not set isGetting.
						if(!TextUtils.isEmpty(card_id)){
						
							CommonService.getInsetense().getMoreComment(true, card_id,
									mCommentHelper, true);
							
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						
						doGetMore(true);
					}
					
				
					


				});

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_send:
			send_comment();
			break;
		default:
			break;
		}
		
	}
	
	
	
	
	public void showSettingActionSheet(String titleString,final Activity activity) {
		// Skips creating a second sheet while the previous one is still showing.
		if (!(mSettingActionSheet != null && mSettingActionSheet.isShowing())) {


			final ActionSheetNegtive actionSheet = ActionSheetNegtive.create(activity);
			actionSheet.setMainTitle(titleString);
			actionSheet.addButton("去设置", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new ActionSheetNegtive.OnButtonClickListener() {
				@Override
				public void OnClick(View clickedView, int which) {

					// Index 0 opens the profile editor in initial-profile mode. Every click,
					// including cancel, ends in superDismiss.
					switch (which) {
						case 0:
							Intent it = new Intent();
							it.setClass(activity, EditUserHomeActivity.class);
							it.putExtra("uin", LoginService.getInsetense().getUserID());
							it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							activity.startActivity(it);

							ActivityUtil.setExitToLeft(activity);
							break;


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
	

	
	private void showActionSheet(String titleString, final Activity activity) {
		// Same guard as the settings sheet. Button 0 opens login and button 1 opens register.
		if (!(mLoginAndRegisterActionSheet != null && mLoginAndRegisterActionSheet.isShowing())) {
			final ActionSheet actionSheet = ActionSheet.create(activity);
			actionSheet.setMainTitle(titleString);
			actionSheet.addButton("登录", 3);
			actionSheet.addButton("注册", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
				@Override
				public void OnClick(View clickedView, int which) {
					
					switch (which) {
					case 0:
						ActivityUtil.startActivity(activity, LoginActivity.class);
						break;

					case 1:
						ActivityUtil.startActivity(activity, RegisterActivity.class);
						break;					
					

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
	
	private void send_comment(){
		
		String msg = chat_edit.getText().toString();

		// Empty or whitespace-only text, or a missing card id, sends nothing and leaves the text
		// in the box.
		if ( TextUtils.isEmpty(msg) ||  (TextUtils.getTrimmedLength(msg)==0) || TextUtils.isEmpty(card_id)) {
			// nothing to send
		}else{
			
			chat_edit.getEditableText().clear();


			final CommentWebsite comment = new CommentWebsite();
			comment.user_id = LoginService.getInsetense().getUserID();
			comment.nickname = LoginService.getInsetense().getUserAlias();
			comment.time = new Date(System.currentTimeMillis());
			comment.content = msg;
			comment.userAvator = LoginService.getInsetense().getUserAvator();
			comment.artical_id = card_id;

			// A send before the first load event creates the adapter through doRefresh(false).
			// That call loads no data, but it does clear isGetting.
			if (adapter == null) doRefresh(false);
			adapter.addEnd(comment);
			adapter.notifyDataSetChanged();

			// Posted so the scroll runs after the list has laid out the new row.
			list_cards.post(new Runnable() {

				@Override
				public void run() {

                    try {
                        ((ListView)list_cards.getRefreshableView())
                                .smoothScrollToPosition(adapter
                                        .getCount());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

				}
			});

			// Also stored in the helper, so a later doRefresh that reads getCardComments still
			// shows this comment.
			mCommentHelper.addCardCommentEnd(comment);

			CommonService.getInsetense().saveComment(card_id, msg);
		}
		
	}
	
	
	/**
	 * isGetting allows only one get-more request at a time. doRefresh clears it when a type-166
	 * event arrives, whether the load succeeded or failed.
	 */
	protected void doGetMore(boolean needNotice) {

		if (!isGetting && !TextUtils.isEmpty(card_id)) {
			isGetting = true;
			CommonService.getInsetense().getMoreComment(false, card_id,
					mCommentHelper, needNotice);

		}

	}
	
	boolean isGetting = false;
	
	

	  public void onEventMainThread(CommonEvent ev) {
	        // Only type 166 is handled; other CommonEvents are ignored. Toasts are limited to one
	        // every 2 seconds. Example: with lastTime at 10000 ms, a message at 11500 ms is
	        // dropped and one at 12500 ms is shown.
	        if (ev.type == 166) {

                doRefresh(ev.isSuc);
	        	
	        	hideLoading();

	            if (!TextUtils.isEmpty(ev.msg) && System.currentTimeMillis() - lastTime > 2*1000) {
	            	lastTime = System.currentTimeMillis();
	            	ToastUtil.showToast(ev.msg);
	            }

	        }

	    }
	  
	  private void initUI() {
		    chat_layout = (RelativeLayout) findViewById(R.id.chat_layout);
	}
	  

	  private void doRefresh(boolean isSuc) {

		  if (list_cards != null) {
				// The adapter is created lazily on the first event, or by a send before it. On
				// failure, the existing rows stay.
				if (adapter == null) {
					adapter = new CommentAdapter(getThisActivity());
					adapter.setFirstItemClickListener(new CommentAdapter.onFirstItemClick() {
						
						@Override
						public void onGetView(CommentAdapter.ViewHolderTop holder) {
							
						}
						
						@Override
						public void onClick(View v) {
							
						}
					});
					list_cards.setAdapter(adapter);
				}
				// On success the adapter takes the helper's whole list rather than appending. So
				// the helper's list, not the adapter, is the source of rows.
				if(isSuc){
					List<CommentWebsite> datas = mCommentHelper.getCardComments();
					adapter.setData(datas);
					adapter.notifyDataSetChanged();
				}
				
				isGetting = false;

				// Ends the pull-to-refresh indicator after 200 ms, whether or not the load
				// succeeded.
				list_cards.postDelayed(new Runnable() {

					@Override
					public void run() {
						list_cards.onRefreshComplete();

					}
				}, 200);

			}

			

	}
	  
		private void initData() {
			// Without a card id no helper is made and nothing loads, and the input bar is hidden.
			// The loading indicator shown here is hidden by the type-166 event handler.
			if(!TextUtils.isEmpty(card_id)){
				mCommentHelper = new CardCommentHelper(card_id);
				
				showLoading("加载中...");
				CommonService.getInsetense().getMoreComment(true, card_id, mCommentHelper, true);
			}else{
				chat_layout.setVisibility(View.GONE);
			}
		}
		

		private void parseIntent() {
			Intent it = getIntent();
			if(it != null){
				card_id = it.getStringExtra("card_id");
			}
		}

		@Override
		protected void onDestroy() {
			// Unregisters so no further events reach this destroyed activity. It then clears and
			// drops the helper's stored comments.
			super.onDestroy();
			
		    EventBus.getDefault().unregister(this);
		    
			if (mCommentHelper != null) {
				mCommentHelper.removeAllCardComment();
			}
		    
			mCommentHelper = null;
		}
	
}
