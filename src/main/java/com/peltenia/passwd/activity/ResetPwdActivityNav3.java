/*
 * Collects a new password, checks that it has at least six characters after trimming, and posts a
 * reset request that carries the stored verify token through the network service. The reply comes
 * back over the event bus to onEventMainThread. The activity registers for it in initData and
 * unregisters in onDestroy, and it drops replies whose type differs. On success it opens the login
 * screen, clearing the activities above it, and closes itself. Otherwise it shows an alert with
 * the server message or a generic retry text.
 */
package com.peltenia.passwd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseResult;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.request.ResetPassportRequest;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.statistics.StatisticsUtil;

public class ResetPwdActivityNav3 extends CustomTitleActivity {
	/**
	 * Tag written into the request and checked in onEventMainThread, so replies to other
	 * ResetPassportRequest senders are ignored here.
	 */
	private static final int TYPE_RESET_PASSWORD = 56;

	private View text1;
	private View line1;
	private EditText editCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pw_reset_nav3);
		initData();
		initUI();
	}

	private void initData() {
		registerEventBus();
	}

	private void initUI() {
		editCode = (EditText) findViewById(R.id.edit_passwd);
		text1 = findViewById(R.id.text1);
		line1 = findViewById(R.id.line1);

		// Returning false lets the EditText still handle the touch (focus, cursor); only
		// ACTION_DOWN triggers the highlight.
		editCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();

				switch (action) {
				case MotionEvent.ACTION_DOWN:
					highLight();
					break;
				}
				return false;

			}
		});

	}

	@Override
	protected void initActionNavBar() {
		setLeftText("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		setpRightText("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestComfirmNewPass();
			}
		});
		setLeftImage(0, null);
		setTitle("设置密码", null);
	}

	/**
	 * Sets the selected state on the label, the underline and the field together; nothing in this
	 * class clears it again.
	 */
	protected void highLight() {
		text1.setSelected(true);
		line1.setSelected(true);
		editCode.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {

		}
	}

	private void requestComfirmNewPass() {
		if (editCode == null) {
			return;
		}
		String newpassword = editCode.getText().toString();
		// Empty input gets the same message as a short one.
		if (TextUtils.isEmpty(newpassword)) {
			ToastUtil.showShort(this, "密码至少6位,请重新输入");
			return;
		}
		newpassword = newpassword.trim();
		// The trimmed text is both checked and sent, so "  abc  " becomes "abc", has length 3, and
		// is rejected.
		int length = TextUtils.getTrimmedLength(newpassword);
		if (length < 6) {
			ToastUtil.showShort(this, "密码至少6位,请重新输入");
			return;
		}
		// The loading view is hidden in onEventMainThread once a successful or failed result
		// arrives.
		showLoading("加载中,请稍候...");
		ResetPassportRequest request = new ResetPassportRequest(this, TYPE_RESET_PASSWORD);
		String token = ZOZOBusinessService.getInstance().getLoginService().getVerifyToken();
		request.setRequestParam(1, newpassword, token);
		ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
	}

	public void onEventMainThread(ResetPassportRequest request) {
		// Events that carry no result yet are ignored.
		if (request.result == null) {
			return;
		}
		if (request.type != TYPE_RESET_PASSWORD) {
			return;
		}
		BaseResult result = request.result;
		if (result.isSuc) {
			hideLoading();
			LogUtil.d("wtf", "activity" + result.jsonResult.toString());
			ResetPassportRequest.ResponseData model = new ResetPassportRequest.ResponseData();
			// If parsing throws, model keeps the default instance built above rather than null, so
			// the branch below still runs on it and shows the failure.
			try {
				model = JSON.parseObject(result.jsonResult.toString(), ResetPassportRequest.ResponseData.class);
			} catch (Exception e) {
				StatisticsUtil.onEvent(context, "forget_passwaord_success", "jason parse failed");
				LogUtil.d("wtf", "error");
				e.printStackTrace();
				model.msg = "请求失败，请重试";
			}
			// The null check covers parseObject returning null, for example on empty JSON text.
			if (model != null) {
				if (model.isSuc()) {
					StatisticsUtil.onEvent(context, "forget_passwaord_success");
					LocalConfig.setFirstLogin(false);
					Intent it = new Intent();
					it.setClass(this, LoginActivity.class);
					// With CLEAR_TOP, if LoginActivity is already in the task, the activities
					// above it are finished instead of a second copy being stacked.
					it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					finish();
				} else {
					StatisticsUtil.onEvent(context, "forget_passwaord_success", "just failed");
					if (!TextUtils.isEmpty(model.msg)) {
						showAlert(model.msg);
					}
				}
			}
		} else {
			StatisticsUtil.onEvent(context, "forget_passwaord_success", "response failed");
			showAlert("请求失败，请重试");
			LogUtil.d("wtf", "failed");
			hideLoading();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEventBus();
	}
}
