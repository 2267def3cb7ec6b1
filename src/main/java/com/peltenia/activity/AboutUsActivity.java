/*
 * Shows the app's about screen: the installed version name, three links that each open a fixed URL
 * through ActivityUtil, and an update row driven by UmengUpdateAgent. onCreate fills the version
 * label, then binds views and click handlers, then starts an update check whose listener rewrites
 * the update row and keeps any response in updateInfo. Tapping the row opens the update dialog
 * only once a response with an available update has been stored. Because the agent's listener and
 * auto-popup setting are static, onDestroy puts them back.
 */
package com.peltenia.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.peltenia.app.ActivityUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.mobile.R;

public class AboutUsActivity extends CustomTitleActivity {
	TextView go_website;
	TextView go_contact;
	TextView go_weibo;
	TextView about_version_new;
	ImageView image_has_new;
	RelativeLayout layout_new_version;
	void go_website(){
		ActivityUtil.startActivityUrlViewForResult(this, "http://www.app-home.example/");
	}


	@Override
	public boolean isNeedHideStatus(){
		return true;
	}
	void go_contact(){
		ActivityUtil.startActivityUrlViewForResult(this,"http://www.app-home.example/mobile/tos.html");
	}
	void go_weibo(){
		ActivityUtil.startActivityUrlViewForResult(this,"http://weibo.com/appaccount");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		TextView versionName = (TextView) this.findViewById(R.id.version_name);
		PackageManager manager =getPackageManager();
		try {
			// Reads this app's own package info; if the lookup fails, the stack trace is printed
			// and the label keeps whatever text the layout gives it. With a versionName of 1.2 the
			// label reads V 1.2.
			PackageInfo info= manager.getPackageInfo(getPackageName(), 0);
			versionName.setText("V "+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// findViews must run before initData, so the fields the update listener writes to already
		// hold their views when the check starts.
		this.findViews();
		this.initData();
		this.initView();
	}

	private void initView(){

	}
	/**
	 * Auto-popup is switched off so the listener decides what to show; onDestroy switches it back
	 * on and drops the listener because both are static on UmengUpdateAgent.
	 */
	private void initData(){
		//友盟升级初始化数据
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Statuses 1, 2 and 3 all hide the badge and show the same text, so a failed check
				// looks the same as being up to date; any other status leaves the row untouched
				// and updateInfo as it was.
				switch (updateStatus) {

					case 0: // has update
						image_has_new.setVisibility(View.VISIBLE);
						about_version_new.setText("有新版本可用");
						AboutUsActivity.this.updateInfo = updateInfo;
						break;
					case 1: // has no update

						image_has_new.setVisibility(View.GONE);
						about_version_new.setText("当前已是最新版");
						break;
					case 2: // none wifi
						image_has_new.setVisibility(View.GONE);
						about_version_new.setText("当前已是最新版");
						break;
					case 3: // time out
						image_has_new.setVisibility(View.GONE);
						about_version_new.setText("当前已是最新版");
						break;
				}
			}
		});
		UmengUpdateAgent.update(this);
	}
	private void findViews(){
		go_website = (TextView) this.findViewById(R.id.go_website);
		go_contact = (TextView) this.findViewById(R.id.go_contact);
		go_weibo = (TextView) this.findViewById(R.id.go_weibo);

		go_website.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go_website();
			}
		});
		go_contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go_contact();
			}
		});
		go_weibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				go_weibo();
			}
		});

		//版本更新
		about_version_new = (TextView) this.findViewById(R.id.about_version_new);
		image_has_new = (ImageView) findViewById(R.id.image_has_new);
		layout_new_version = (RelativeLayout) findViewById(R.id.layout_new_version);
		layout_new_version.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// updateInfo stays null until the listener reports status 0, so taps before that
				// do nothing.
				if (updateInfo != null){
					UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this, updateInfo);
				}
			}
		});
	}
	protected void initActionNavBar() {
		setpPaddingTitle("关于我们", null);
	}
	UpdateResponse updateInfo;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the auto-popup that initData turned off, so other screens get the default
		// update dialog, and lets go of this screen's listener.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(null);
	}
}
