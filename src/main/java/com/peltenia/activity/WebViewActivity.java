/*
 * Shows a web page in a WebView, together with a bottom bar for liking, commenting on and sharing
 * the card behind it. handleData takes the url, title and content from Intent extras, but a
 * parcelable CardInfo with a jumpURL replaces all three. onResume requests the comment and like
 * counts, which come back as CommonEvent types 167 and 170 on the main thread. Like taps change
 * the LikeHelper count and its canLike flag at once, and onPause sends that flag to CommonService
 * when the user is logged in. The title's right image, the MENU key and btn_more_test all open a
 * PopupMenu whose handled item sends the URL to ActivityUtil.
 */
package com.peltenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.StringUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LikeHelper;
import com.peltenia.business.LoginService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.model.CardInfo;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;

import de.greenrobot.event.EventBus;

public class WebViewActivity extends CustomTitleActivity implements View.OnClickListener {

	private final static String TAG = "DisclaimerActivity";

	private WebView mWebView;
	private TextView mTxtNetError;
	/**
	 * Card passed in as the "cardinfo" extra; it supplies the card id for counts, comments and
	 * likes and the fields used for sharing.
	 */
	CardInfo cardInfo;
	
	private ImageView btn_more_test;
	
	private RelativeLayout btn_like_layout,btn_web_share,bottom_layout,comment_layout;
	private TextView count_comment,textview_like;
	
	/**
	 * Holds the current like state and count; set to null in onDestroy, which is why the update
	 * methods check it for null.
	 */
	boolean canlike = true;
	private LikeHelper mLikeHelper;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the counts are requested in onResume, so events 167 and 170 reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		LogUtil.w(TAG, "create more activity");
		setContentView(R.layout.activity_disclaimer);
		findViews();
		
		
		init();
		handleData();
		
	}
	
	private void findViews(){

		count_comment  = (TextView) findViewById(R.id.count_comment);
		textview_like  = (TextView) findViewById(R.id.textview_like);
		
		btn_more_test = (ImageView) findViewById(R.id.btn_more_test);
		btn_more_test.setOnClickListener(this);
		mLikeHelper = new LikeHelper();
	}
	@Override
	public boolean isNeedHideStatus() {
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// The bottom bar is hidden when there is no card or the card has no id; otherwise the
		// comment and like counts are requested.
		if(cardInfo == null  || ( TextUtils.isEmpty(cardInfo.card_id) && bottom_layout!= null) ) {
			bottom_layout.setVisibility(View.GONE);
		}else{
			
			CommonService.getInsetense().getCommentCount(cardInfo.card_id);
			// 统计所有赞，只做统计。
			CommonService.getInsetense().countLike(cardInfo.card_id,mLikeHelper);
			
		}
		// Resetting here lets one .apk link open again each time the page becomes visible.
		countNumber = 0;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(LoginService.getInsetense().isLogin() && cardInfo != null ){
			// Sends the final like state once on pause rather than on each tap, so toggling
			// several times results in one update.
			CommonService.getInsetense().updateLike(cardInfo.card_id, mLikeHelper.canLike);
		}
	}
	
	/**
	 * Counts .apk links opened since the last onResume; shouldOverrideUrlLoading opens one only
	 * while this is 0.
	 */
	private int countNumber = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
	public void onEventMainThread(final CommonEvent ev){
		

		switch (ev.type) {
		
		case 167:
			
			if(ev.isSuc){
				{
					int count = (Integer) ev.data;
					// A zero count leaves the label from the layout unchanged, so "N 评论" appears
					// only when N > 0.
					if(count_comment !=null && count > 0){
						count_comment.setText(count+" 评论");
						
					}
				}
				

			}
			break;
		
		case 170:
			doUpdate();
			break;
		}
	}
	
	private void doUpdate(){

		if(textview_like!=null && mLikeHelper != null && mLikeHelper.count > 0){
			textview_like.setText(mLikeHelper.count+" 赞");
		}
	}
	
	/**
	 * Reads canLike before the click listener flips it. canLike true means a tap adds a like:
	 * count 5 becomes 6 and the flag turns false. A second tap brings it back to 5, and dropping
	 * to 0 shows just "赞".
	 */
	private void fakeDoUpdate(){

		if(textview_like == null || mLikeHelper == null  ){
			return ;
		}
		
		if( mLikeHelper.canLike){
			mLikeHelper.count = mLikeHelper.count + 1;
			textview_like.setText(mLikeHelper.count+" 赞");
		}else{
			mLikeHelper.count = mLikeHelper.count - 1;
			textview_like.setText(mLikeHelper.count > 0 ? mLikeHelper.count+" 赞" : "赞");
		}
		
	}
	
	
	private void init(){
		mWebView = (WebView) findViewById(R.id.web_disclaimer);
		// Software rendering is set on the WebView layer before any page is loaded.
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mTxtNetError = (TextView) findViewById(R.id.txt_net_error);
		btn_web_share = (RelativeLayout) findViewById(R.id.btn_web_share);
		
		
		bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
		
		
		// 点赞
		btn_like_layout =  (RelativeLayout) findViewById(R.id.btn_like_layout);
		btn_like_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				fakeDoUpdate();
				mLikeHelper.canLike = !mLikeHelper.canLike;
				
			}
		});
		
		// 评论
		comment_layout =  (RelativeLayout) findViewById(R.id.comment_layout);
		comment_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent it = new Intent();
				it.setClass(getThisActivity(), CommentFovarActivity.class);
				// Passes the card id to the comment screen; FLAG_ACTIVITY_CLEAR_TOP is added to
				// the Intent.
				it.putExtra("card_id", cardInfo.card_id);
				it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				getThisActivity().startActivity(it);
				
			}
		});
		

		

		// 分享
		btn_web_share.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The share service is set up with the card's link, content, title and image
				// before onShareClickWeb opens the share UI.
				ZOZOBusinessService.getInstance().getmShareService().intShareWeb(getThisActivity(), cardInfo.jumpURL,cardInfo.content, cardInfo.title, cardInfo.imageURL);
				ZOZOBusinessService.getInstance().getmShareService().onShareClickWeb(getThisActivity());
			}
		});
	}

	private void handleData(){
		Intent intent = getIntent();
		if(intent != null){
			title = intent.getStringExtra("title");
			url = intent.getStringExtra("url");
			content = intent.getStringExtra("content");
		
			cardInfo = (CardInfo) intent.getParcelableExtra("cardinfo");
			// 有 cardInfo 时以其内容为准
			if(cardInfo != null && !TextUtils.isEmpty(cardInfo.jumpURL)){
				url = cardInfo.jumpURL;
				title = cardInfo.title;
				content = cardInfo.content;
			}
			
			
			
			// The title is only replaced when non-empty, and the page is only loaded when a url
			// exists.
			if(!StringUtil.isEmpty(title)){
				setpPaddingTitle(title, null);
			}
			if(!StringUtil.isEmpty(url)){
				try{
                    // The cache is cleared and JavaScript enabled before the client is set and the
                    // url loaded.
                    mWebView.clearCache(true);
					mWebView.getSettings().setJavaScriptEnabled(true);// 支持js
					mWebView.setWebViewClient(new WebViewClient(){
                        //处理网络错误的情况
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							super.onReceivedError(view, errorCode, description, failingUrl);
							// A load error swaps the WebView for the network error text; nothing
							// here shows the WebView again.
							mWebView.setVisibility(View.GONE);
							mTxtNetError.setVisibility(View.VISIBLE);
						}

                        @Override
                        public void onPageStarted(WebView view, String url, Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
                            showLoading("加载中...");
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {


							// A null or empty url returns true, so the WebView loads nothing for
							// it.
							if(url == null || "".equals(url)){
								return true;
							}
							
                            // apk 链接交给系统打开，每次页面可见只打开一次
                            if(url.substring(url.length()-4).equals(".apk")) {
                                if (countNumber == 0) {
                                    countNumber++;
                                    Uri uri = Uri.parse(url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);

                                }
                            }







                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        //关闭加载框
                        @Override
                        public void onPageFinished(WebView view, String url) {
							// Pairs with onPageStarted so the loading indicator shown for each
							// page start is hidden when it finishes.
							cancelLoadIngDialog();
                        }
                    });
					mWebView.loadUrl(url);
				}catch (Exception e){

				}
			}
		}

	}
	
	private void cancelLoadIngDialog(){
		hideLoading();
	}
	String title;//标题文字
	String url;
	String content;
	@Override
	public void finish() {
		// The loading indicator is hidden in finish and again in onStop, so it does not outlive
		// the screen when a page is still loading.
		cancelLoadIngDialog();
		super.finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		mLikeHelper = null; 	
	}
	@Override
	protected void onStop() {
		cancelLoadIngDialog();
		super.onStop();
	}
	@Override
	protected void initActionNavBar() {
		setpRightImage(R.drawable.btn_more, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	showMoreMenu();
            }
        });
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The MENU key is consumed on both down and up but only the up action opens the menu;
		// every other key goes to the default dispatch.
		boolean handled = true;
		LogUtil.onTest("event:"+event.getAction());
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                	showMoreMenu();
                    
                }
                break;
            default:
                handled = super.dispatchKeyEvent(event);
                break;
        }
        return handled;
	}
	
	PopupMenu popup;
	boolean isShowMenu  =false;
	/**
	 * Acts as a toggle: the menu is dismissed if showing, otherwise opened from the title's right
	 * image; nothing happens when that image is absent.
	 */
	protected void showMoreMenu(){
		
		if(getRightImage() !=null){
			if(isShowMenu){
				if(popup != null){
					popup.dismiss();
					
				}
			}else{
				onPopupButtonClick(getRightImage());
			}
		}	
	}
	
	public void onPopupButtonClick(View button) {
	    if(button != null){
	    	
	    	// The popup is built once and reused, so it stays anchored to the first view passed
	    	// in.
	    	if(popup ==  null ){
	    		 popup = new PopupMenu(this,button);
	    		 popup.getMenuInflater().inflate(R.menu.menu_web,popup.getMenu());
	    		 
	    		 popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

		                    @Override
		                    public boolean onMenuItemClick(MenuItem menuItem) {

		                        onMenuItemClicked(menuItem);
		                        return false;
		                    }
		                });
	    	}
	    	 popup.show();
	    	 // isShowMenu is set after show and reset by the dismiss listener, which keeps
	    	 // showMoreMenu's toggle in step with the real popup state.
	    	 isShowMenu = true;
	    	 popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
	             @Override
	             public void onDismiss(PopupMenu menu) {
	                 isShowMenu = false;
	             }
	         });
	    	 
	    	
	    	
	    }

	}

	protected void onMenuItemClicked(MenuItem menuItem) {
		if(menuItem != null){
			int id = menuItem.getItemId();
			switch (id) {
			case R.id.menu_web:
				// 跳转网址
				goweb();
				break;

			default:
				break;
			}
		}
		
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.btn_more_test:
			showMoreMenu();
			
			break;

		default:
			break;
		}
	}
	
	private void goweb(){
		
		// Uses the current url, which is the card's jumpURL when handleData replaced it.
		if(!TextUtils.isEmpty(url)){
    		ActivityUtil.startActivityUrlViewForResult(this, url);
		}
	}
	
	
}
