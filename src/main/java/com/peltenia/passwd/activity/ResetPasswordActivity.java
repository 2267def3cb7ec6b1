/*
 * Changes the account password given the old one. The title bar's save action validates both
 * fields and posts a ChangePwdRequest tagged with TYPE_CHANGE_PASSWORD. The reply comes back
 * through the EventBus method onEventMainThread, which is registered in initData and unregistered
 * in onDestroy. On success the new password is saved hex-encoded in LocalConfig and the screen
 * closes. The forget-password button leaves for the reset flow in ResetPwdActivityNav1 instead.
 */
package com.peltenia.passwd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.HexUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseResult;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.request.ChangePwdRequest;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.statistics.StatisticsUtil;

public class ResetPasswordActivity extends CustomTitleActivity {

	private EditText oldEditPwd;
	private View text1;
	private View line1;
	private View text2;
	private View line2;
	private EditText newEditPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resetpass);
		initData();
		initUi();
	}

	private void initData() {
		registerEventBus();
	}

	/**
	 * Tag set on the request and checked in onEventMainThread, so replies to ChangePwdRequests
	 * posted elsewhere with another type are ignored here.
	 */
	private static final int TYPE_CHANGE_PASSWORD = 0x39;

	private void initUi() {
		findViewById(R.id.btn_go_forget_pwd).setOnClickListener(this);
		oldEditPwd = (EditText) findViewById(R.id.old_password);
		newEditPwd = (EditText) findViewById(R.id.reset_new_password);
		// The touch listeners only move the highlight. Returning false lets the EditText still
		// take focus and place the cursor.
		oldEditPwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					highLight(0);
				}
				return false;
			}
		});
		newEditPwd.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					highLight(1);
				}
				return false;
			}
		});
		text1 = findViewById(R.id.text1);
		text2 = findViewById(R.id.text2);
		line1 = findViewById(R.id.line1);
		line2 = findViewById(R.id.line2);
		// The screen starts with the old-password row highlighted.
		highLight(0);
	}

	/**
	 * Position 0 selects the old-password row (line1, text1, oldEditPwd) and clears the
	 * new-password row, and 1 does the reverse. Any other value leaves focusLine1 true, so it acts
	 * like 0. Because selectedNew is always true, newEditPwd is selected exactly when focusLine1
	 * is false.
	 */
	private void highLight(int position) {
		boolean selectedNew = true, focusLine1 = true;
		if (position == 0)
			focusLine1 = true;
		else if (position == 1)
			focusLine1 = false;
		line1.setSelected(focusLine1);
		oldEditPwd.setSelected(focusLine1);
		text1.setSelected(focusLine1);
		line2.setSelected(!focusLine1);
		text2.setSelected(!focusLine1);
		newEditPwd.setSelected(focusLine1 ? false : selectedNew);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_go_forget_pwd: {
				StatisticsUtil.onEvent(context,"login_forget_password","修改密码时忘记密码");
				ActivityUtil.startActivity(this, ResetPwdActivityNav1.class);
				break;
			}
			default:
				break;
			}
		}
	}

	@Override
	protected void initActionNavBar() {
		setLeftImage(0, null);
		// Cancel goes back without saving; save runs requestChangePwd.
		setLeftText("取消", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setTitle("修改密码", null);
		setpRightText("保存", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestChangePwd();
			}
		});
	}

	/**
	 * The new password is checked first, then the old one. Each must be non-empty and keep at
	 * least 6 characters after trimming: for example '  abc12 ' trims to 'abc12', which has 5
	 * characters and is rejected. Every failure shows the same toast and returns before anything
	 * is sent, and the trimmed values are what get posted.
	 */
	private void requestChangePwd() {
		if (oldEditPwd != null && newEditPwd != null) {
			String newpassword = newEditPwd.getText().toString();
			if (TextUtils.isEmpty(newpassword)) {
				ToastUtil.showShort(this, "密码至少6位,请重新输入");
				return;
			}
			newpassword = newpassword.trim();
			if (TextUtils.getTrimmedLength(newpassword) < 6) {
				ToastUtil.showShort(this, "密码至少6位,请重新输入");
				return;
			}

			String oldpasssword = oldEditPwd.getText().toString();
			if (TextUtils.isEmpty(oldpasssword)) {
				ToastUtil.showShort(this, "密码至少6位,请重新输入");
				return;
			}
			oldpasssword = oldpasssword.trim();
			if (TextUtils.getTrimmedLength(oldpasssword) < 6) {
				ToastUtil.showShort(this, "密码至少6位,请重新输入");
				return;
			}
			// The loading indicator stays up until onEventMainThread hides it.
			showLoading("加载中,请稍候...");
			ChangePwdRequest request = new ChangePwdRequest(this,
					TYPE_CHANGE_PASSWORD);
			request.setRequestParam(1, oldpasssword, newpassword);
			ZOZOBusinessService.getInstance().getNetworkService()
					.postRequest(request);
		}
	}

	/**
	 * The event bus calls this on the main thread for every ChangePwdRequest posted, and the type
	 * check narrows that to this screen's requests.
	 */
	public void onEventMainThread(ChangePwdRequest request) {
		if (request.result != null && request.type == TYPE_CHANGE_PASSWORD) {
			BaseResult result = request.result;
			if (result.isSuc) {
				hideLoading();
				LogUtil.d("wtf", "activity" + result.jsonResult.toString());
				// If parsing throws, this pre-built instance stays in model, so the null check
				// still passes and its own isSuc decides the branch.
				ChangePwdRequest.ResponseData model = new ChangePwdRequest.ResponseData();
				try {
					model = JSON.parseObject(result.jsonResult.toString(),
							ChangePwdRequest.ResponseData.class);
				} catch (Exception e) {
					StatisticsUtil.onEvent(context,"modify_password_success","jason parse failed");
					LogUtil.d("wtf", "error");
					e.printStackTrace();
				}
				if (model != null) {
					if (model.isSuc()) {
						StatisticsUtil.onEvent(context,"modify_password_success","success");
						// Reads the field again and trims it, which matches the value sent by
						// requestChangePwd unless the text was edited while waiting.
						LocalConfig.putString(LocalConfig.Constants.USERPASSWD, HexUtil.String2HexString(newEditPwd.getText().toString().trim()));
						ToastUtil.showShort(this, "设置成功");
						finish();
					} else {
						StatisticsUtil.onEvent(context,"modify_password_success","just failed");
						if(!TextUtils.isEmpty(model.msg)){
							showAlert(model.msg);
						}
						
					}
				}
			} else {
				StatisticsUtil.onEvent(context,"modify_password_success","response failed");
				showAlert("请求失败，请重试");
				LogUtil.d("wtf", "failed");
				hideLoading();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops the bus from delivering replies to a destroyed activity.
		unRegisterEventBus();
	}

}
