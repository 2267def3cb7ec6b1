/*
 * Shows the membership screen: VIP expiry date, days left until VIP, invite progress and share
 * status, all read from LoginService by fillData. When logged in, onCreate requests the member
 * info and shows a loading indicator. The reply arrives as a CommonEvent of type 152 on a
 * background thread, and the handler moves to the UI thread to hide loading and then either refill
 * the views or show an alert. onResume requests the member info again. The share and invite
 * buttons need a login; without one they open a login/register action sheet. EventBus registration
 * in onCreate is paired with the unregister in onDestroy.
 */
package com.peltenia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.sso.UMSsoHandler;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.app.util.ViewUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.HomePageService;
import com.peltenia.business.LoginService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.share.ShareService;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.DialogUtil;
import com.peltenia.widget.ImageViewEx;

import de.greenrobot.event.EventBus;

public class VipActivity extends CustomTitleActivity {

	
	void initUI(){
		if(vip_pic !=null){
		}
	}
	
	ImageViewEx vip_pic;
	TextView date_of_vip,invite_friends,share_to_friends,days_to_getvip,invite_times;
	ActionSheet mLoginAndRegisterActionSheet;
	ImageView image_check_vip,vip_share_checked;
	/**
	 * Invite code shown and copied by the invite dialog; it stays empty until fillData reads it
	 * from LoginService.
	 */
	private String shareCode = "";
	@Override
	public boolean isNeedHideStatus() {
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip);
		// Registration must come before initData's request, so the type 152 reply is not missed.
		EventBus.getDefault().register(this);
		findViews();
		initData();
		initView();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtil.onTest("requestCode:"+requestCode+" resultCode:"+resultCode);
		
		// The UMeng SSO handler matching this requestCode, if any, gets the result so a
		// third-party authorization started by sharing can complete.
		UMSsoHandler ssoHandler = ShareService.g().getController().getConfig().getSsoHandler(requestCode) ;
		if(ssoHandler != null){
		   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.onTest("sharen onResume");
		// 刷新
		CommonService.getInsetense().getUserMember();
	}


	/**
	 * Called on an EventBus background thread, so all view work is posted with runOnUiThread;
	 * loading is hidden on both outcomes.
	 */
	public void onEventBackgroundThread(final CommonEvent ev){
			
		switch (ev.type) {
		
		case 152:
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(ev.isSuc){
						hideLoading();
						fillData();
					}else{
						hideLoading();
						showAlert("当前网络不给力，请求失败了。");
					}
				
				}
			});
			

			break;
		default:
		
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	private void initView() {
		
		fillData();
		
		
		
	}
	/**
	 * Called once from initView and again on each successful type 152 event, so every value is
	 * re-read from LoginService rather than cached. It also asks HomePageService for more content
	 * each time.
	 */
	public void fillData(){
		shareCode = LoginService.getInsetense().getShareCode();
		String  date_vip =LoginService.getInsetense().getVipDueTo();
		
		date_of_vip.setText(date_vip);
		int days_to =LoginService.getInsetense().getLoginTimes();
		// A positive count shows "还需N天" and hides the check icon, e.g. 3 gives "还需3天"; zero or
		// negative shows only the check icon.
		if(days_to > 0){
		    days_to_getvip.setVisibility(View.VISIBLE);
		    days_to_getvip.setText("还需"+days_to+"天");
		    image_check_vip.setVisibility(View.GONE);
		}else{
			days_to_getvip.setVisibility(View.GONE);
			image_check_vip.setVisibility(View.VISIBLE);
		}
		
		int invite_time =LoginService.getInsetense().vipGetInviteTimes();
		
		// The shown progress is capped at 24: 30 invites displays "24/24", 5 displays "5/24".
		if(invite_time > 24){
			invite_times.setText("24/24");
		}
		else{
			invite_times.setText(invite_time+"/24");
		}
		
		if(LoginService.getInsetense().vipShareShouldChecked()){
			vip_share_checked.setVisibility(View.VISIBLE);
		}else{
			vip_share_checked.setVisibility(View.GONE);
		}
		//内容页
		HomePageService.getInsetense().loadMoreData();
		
	}

	private void initData() {
		// Only a logged-in user triggers the request and loading dialog; otherwise fillData shows
		// whatever LoginService already holds.
		if(LoginService.getInsetense().isLogin()){
			CommonService.getInsetense().getUserMember();
			showLoading("加载中...");	
		}
	}


	private void findViews() {
		vip_pic = (ImageViewEx) findViewById(R.id.vip_pic);
		date_of_vip = (TextView) findViewById(R.id.date_of_vip);
		share_to_friends = (TextView) findViewById(R.id.share_to_friends);
		
		share_to_friends.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!LoginService.getInsetense().isLogin()){
					showActionSheet("登录左左，在左左遇到他");
				}else{
					doShare();
				}
			}
		});
		
		invite_friends = (TextView) findViewById(R.id.invite_friends);
		invite_friends.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(!LoginService.getInsetense().isLogin()){
					showActionSheet("登录左左，在左左遇到他");
				}else{
					String text = "分享左左给小伙伴们注册吧,您的专属邀请码为:\n "+shareCode;
					SpannableStringBuilder style = new SpannableStringBuilder(text);
					// 前 24 个字符为提示语，其后为邀请码
					style.setSpan(new StyleSpan(Typeface.BOLD), 24, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(ViewUtil.dip2px(getThisActivity(), 16)), 0,24,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(ViewUtil.dip2px(getThisActivity(), 25)), 24,text.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new ForegroundColorSpan(getThisActivity().getResources().getColor(R.color.title_blue)), 24, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					showInviteDialog(style);
					
				}
			}
		});
		
		days_to_getvip = (TextView) findViewById(R.id.days_to_getvip);
		image_check_vip = (ImageView) findViewById(R.id.image_check_vip);
		
		invite_times = (TextView) findViewById(R.id.invite_times);
		vip_share_checked = (ImageView) findViewById(R.id.vip_checked);
		initUI();
	}

	@Override
	protected void initActionNavBar() {
		this.setpPaddingTitle("会员中心", null);
	}
	
	
	/**
	 * The first listener starts sharing; the second copies the invite code and shows an extra
	 * "已复制" toast after copyText's own toast.
	 */
	private void showInviteDialog(CharSequence content){
		DialogUtil.createCustomDialog(this, 230, null, 
				content, "复制", "分享", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doShare();
					}
				}, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						copyText(shareCode);
						ToastUtil.showToast("已复制");
					}
				}).show();
		
	}
	
	@SuppressWarnings("deprecation")
	public void copyText(String text){
		// Any exception while getting the clipboard service or setting its text shows the failure
		// toast instead of crashing.
		try {
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(text);
			Toast.makeText(this, "复制成功", Toast.LENGTH_SHORT).show();
		} catch(Exception e){
			Toast.makeText(this, "复制失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void doShare(){
		// The share service is first set up with the current share code from LoginService and only
		// then asked to show the share UI; onShareClick depends on that setup.
		ZOZOBusinessService.getInstance().getmShareService()
		.intShare(this,LoginService.getInsetense().getShareCode());
		ZOZOBusinessService.getInstance().getmShareService()
		.onShareClick(this);
	}
	
	 private void showActionSheet(String titleString) {
		 	// Returns early while a sheet from an earlier call is still visible, so repeated taps
		 	// do not stack sheets.
		 	if(mLoginAndRegisterActionSheet != null && mLoginAndRegisterActionSheet.isShowing()){
		 		return;
		 	}
	        final ActionSheet actionSheet = ActionSheet.create(this);
	        actionSheet.setMainTitle(titleString);
	        actionSheet.addButton("登录", 3);
	        actionSheet.addButton("注册", 3);
	        actionSheet.addCancelButton(R.string.cancel);
	        actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
	            @Override
	            public void OnClick(View clickedView, int which) {
	                // Button index 0 is login and 1 is register, in the order they were added; the
	                // cancel button and any other index only dismiss.
	                switch (which) {
	                    case 0:
	                    	ActivityUtil.startActivity(VipActivity.this, LoginActivity.class);
	                        break;
	                    case 1:
	                    	ActivityUtil.startActivity(VipActivity.this, RegisterActivity.class);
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
