/*
 * First step of the forgotten-password flow. The user enters a phone number, and once it has
 * exactly 11 characters the submit button posts a ForgetPassportRequest for it. The reply comes
 * back through the EventBus method onEventMainThread, which hands the parsed data to the login
 * service. On success it opens ResetPwdActivityNav2 with the number in the 'phone_num' extra. The
 * activity is registered with the default bus from onCreate to onDestroy and stays alive beneath
 * the next step.
 */
package com.peltenia.passwd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.util.LogUtil;
import com.peltenia.base.BaseResult;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.request.ForgetPassportRequest;
import com.peltenia.mobile.R;

import de.greenrobot.event.EventBus;

public class ResetPwdActivityNav1 extends CustomTitleActivity {

	private EditText resetPass;
	private View text1;
	private View line1;
	private Button submitBtn;
	/**
	 * Holds the number captured at the last submit click. It is forwarded to the next step instead
	 * of being re-read from the field, which may have changed since.
	 */
	String phoneNumber = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pw_reset_nav1);
		initUI();
		initData();
	}
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
	}

	private void initData() {
		EventBus.getDefault().register(this);
	}

	private void initUI() {
		submitBtn = (Button) findViewById(R.id.btn_reset_submit);
		submitBtn.setOnClickListener(this);
		resetPass = (EditText) findViewById(R.id.edit_username);
		text1 = findViewById(R.id.text1);
		line1 = findViewById(R.id.line1);
		// The button stays disabled until afterTextChanged sees exactly 11 characters.
		submitBtn.setEnabled(false);
		resetPass.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					highLight();
				}
				return false;
			}
		});
		
		resetPass.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				LogUtil.onTest("onTextChanged");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				LogUtil.onTest("beforeTextChanged");
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length is checked, not the content. Exactly 11 characters enable
				// submit, and 10 or 12 disable it again.
				if(s != null){
					LogUtil.onTest("afterTextChanged:" +s.toString().length());
					if(s.toString().length() == 11){
						submitBtn.setEnabled(true);
					}else{
						submitBtn.setEnabled(false);
					}
				}
			}
		});
	}

	/**
	 * There is only one input row, so the highlight is switched on and nothing here clears it.
	 */
	protected void highLight() {
		text1.setSelected(true);
		line1.setSelected(true);
		resetPass.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_reset_submit: {
				String value = resetPass.getText().toString();
				phoneNumber = value;
				requestForVerifyCode(value);
			}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The loading indicator is hidden again in onEventMainThread.
	 */
	private void requestForVerifyCode(String value) {
		showLoading("加载中,请稍候...");
		ForgetPassportRequest request = new ForgetPassportRequest(this,
				TYPE_FORGET_PASSWORD);
		request.setRequestParam(0, value);
		ZOZOBusinessService.getInstance().getNetworkService()
				.postRequest(request);
	}

	/**
	 * This tag differs from the one ResetPwdActivityNav2 uses for its own ForgetPassportRequest.
	 * That keeps this still-registered activity from reacting to a resend made on the next screen,
	 * which would otherwise open another ResetPwdActivityNav2.
	 */
	private static final int TYPE_FORGET_PASSWORD = 0x51;

	public void onEventMainThread(ForgetPassportRequest request) {
		if (request.result != null && request.type == TYPE_FORGET_PASSWORD) {
			BaseResult result = request.result;
			if (result.isSuc) {
				hideLoading();
				// the response carries the verification code, so it is not logged
				LogUtil.d("wtf", "activity");
				ForgetPassportRequest.ResponseData model = new ForgetPassportRequest.ResponseData();
				try {
					model = JSON.parseObject(result.jsonResult.toString(),
							ForgetPassportRequest.ResponseData.class);
				} catch (Exception e) {
					LogUtil.d("wtf", "error");
					e.printStackTrace();
				}
				if (model != null) {
					// The login service receives every parsed reply, successful or not, before the
					// branch. ResetPwdActivityNav2 later reads its verify token from that service.
					ZOZOBusinessService.getInstance().getLoginService()
							.handleForgetPassportRequest(model);
					if (model.isSuc()) {
						if (!TextUtils.isEmpty(model.data.verify_code)) {
						}
						// This activity is not finished, so pressing back on the next step returns
						// here.
						Intent it = new Intent();
						it.putExtra("phone_num", phoneNumber);
						it.setClass(this,ResetPwdActivityNav2.class);
						startActivity(it);
					} else {
						if(!TextUtils.isEmpty(model.msg)){
							showAlert(model.msg);
						}
					}
				}
			} else {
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
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initActionNavBar() {
		setLeftImage(0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setpPaddingTitle("重设密码", null);
	}

}
