/*
 * Second step of the forgotten-password flow. It shows the phone number from the 'phone_num'
 * extra, takes the verification code and posts a ValidatePassportRequest with the login service's
 * verify token; a successful reply opens ResetPwdActivityNav3. A 60-second MyCount timer starts in
 * onCreate and posts COUNTDOWN and COUNTDOWNEND messages through getHandler(). onHandleMessage
 * handles those codes by showing the seconds left on the resend text and disabling it until the
 * end. Tapping that text opens an action sheet whose resend choice asks for a new code and
 * restarts the timer. Both request types return through onEventMainThread overloads, filtered by
 * type tag, between registration in initData and unregistration in onDestroy.
 */
package com.peltenia.passwd.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseResult;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.request.ForgetPassportRequest;
import com.peltenia.business.request.ValidatePassportRequest;
import com.peltenia.mobile.R;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;

import de.greenrobot.event.EventBus;

public class ResetPwdActivityNav2 extends CustomTitleActivity {

	/**
	 * These tags are checked in the two onEventMainThread overloads. The forget tag differs from
	 * ResetPwdActivityNav1's, so each screen answers only its own ForgetPassportRequest.
	 */
	private static final int TYPE_FORGET_PASSWORD = 0x35;
	private static final int TYPE_VARIFY_PASSWORD = 0x36;
	private Button submitBtn;
	private TextView unreceiveTextView;
	private EditText editCode;
	private MyCount editCodeCountDown;
	private View text1;
	private View line1;
	private TextView phoneNumText;
	private String phoneNum;
	protected ActionSheet mExitShareAlbumActionSheet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_pw_reset_nav2);
		initData();
		initUI();
		// 开始验证码倒计时
		editCodeCountDown = new MyCount(60000, 1000);
		// 60000 ms in 1000 ms steps gives about 60 ticks. The same timer object is restarted on
		// resend and cancelled in onDestroy.
		editCodeCountDown.start();
	}

	private void initData() {
		// parseIntent runs before initUI so that phoneNum is already set when the number is put on
		// screen.
		parseIntent();
		EventBus.getDefault().register(this);
	}

	private void parseIntent() {
		phoneNum = getIntent().getStringExtra("phone_num");
	}

	/**
	 * Message codes shared by MyCount and onHandleMessage.
	 */
	final int COUNTDOWN = 1;
	final int COUNTDOWNEND = 2;

	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case COUNTDOWN: {
				String timeDownString = msg.getData().getString("timeDown");
				unreceiveTextView.setText("收不到验证码？" + timeDownString);
				break;
			}
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onHandleMessage(Message msg) {
		super.onHandleMessage(msg);
		switch (msg.what) {
		case COUNTDOWN:
			String timeDownString = msg.getData().getString("timeDown");
			unreceiveTextView.setEnabled(false);
			unreceiveTextView.setText("收不到验证码   (" + timeDownString + ")");
			break;
		case COUNTDOWNEND:
			unreceiveTextView.setEnabled(true);
			unreceiveTextView.setText("收不到验证码");
			break;
		default:
			break;
		}
	}

	private void initUI() {
		submitBtn = (Button) findViewById(R.id.btn_reset_submit);
		submitBtn.setOnClickListener(this);
		unreceiveTextView = (TextView) findViewById(R.id.messge_not_get);
		unreceiveTextView.setOnClickListener(this);
		phoneNumText = (TextView) findViewById(R.id.text_phone_num);
		editCode = (EditText) findViewById(R.id.verify_code);
		editCode.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					highLight();
				}
				return false;
			}
		});
		submitBtn.setEnabled(false);
		editCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateBtnStatus(s);
			}
		});

		if (!TextUtils.isEmpty(phoneNum)) {
			phoneNumText.setText(phoneNum);
		}
		text1 = findViewById(R.id.text1);
		line1 = findViewById(R.id.line1);
	}

	/**
	 * Submit is enabled once the code has any non-whitespace character, so a code of only spaces
	 * leaves it disabled.
	 */
	protected void updateBtnStatus(Editable s) {
		if (s != null && submitBtn != null) {
			if (TextUtils.getTrimmedLength(s.toString()) > 0) {
				submitBtn.setEnabled(true);
			} else {
				submitBtn.setEnabled(false);
			}
		}
	}

	protected void highLight() {
		text1.setSelected(true);
		line1.setSelected(true);
		editCode.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.btn_reset_submit: {
				requestToVerifyCode();
				break;
			}
			case R.id.messge_not_get: {

				StatisticsUtil.onEvent(getThisActivity(),"forget_passwaord_resend");
				// 收不到验证码，显示actionsheet
				showActionSheet();
				break;
			}
			default:
				break;
			}

		}
	}

	private void showActionSheet() {
		// Opens a new sheet only when none has been shown yet or the last one is no longer
		// showing, so sheets do not stack.
		if (mExitShareAlbumActionSheet == null
				|| !mExitShareAlbumActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(this);
			actionSheet.setMainTitle("");
			actionSheet.addButton("重新获取验证码", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {

				@Override
				public void OnClick(View clickedView, int which) {
					// Only which == 0 triggers a resend. Every other value just dismisses the
					// sheet below.
					switch (which) {
					case 0:// 重新发下验证码
					{
						if (!TextUtils.isEmpty(phoneNum)) {
							requestForVerifyCode(phoneNum);
							// Restarts the countdown from the full 60 seconds. A resend is skipped
							// entirely when phoneNum is empty.
							editCodeCountDown.start();
						}
						break;
					}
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

	/**
	 * The timer does not touch views itself. It only posts messages with the COUNTDOWN or
	 * COUNTDOWNEND code.
	 */
	class MyCount extends CountDownTimer {

		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			Message message = new Message();
			message.what = COUNTDOWNEND;
			getHandler().sendMessage(message);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 倒计时进行中，显示时间
			Message message = new Message();
			message.what = COUNTDOWN;
			Bundle bundle = new Bundle();
			// Whole seconds left, rounded down: 59400 ms becomes '59'.
			bundle.putString("timeDown",
					String.valueOf(millisUntilFinished / 1000));
			message.setData(bundle);
			getHandler().sendMessage(message);
		}
	}

	/**
	 * Only an empty code is rejected here. The text is sent untrimmed, while the button only
	 * requires some non-blank content.
	 */
	private void requestToVerifyCode() {
		if (editCode != null) {
			String code = editCode.getText().toString();
			if (TextUtils.isEmpty(code)) {
				return;
			}
			showLoading("加载中,请稍候...");
			ValidatePassportRequest request = new ValidatePassportRequest(this,
					TYPE_VARIFY_PASSWORD);
			// The token is read from the login service, which each forget-password reply handler
			// in this flow feeds with its parsed response.
			String verifyToken = ZOZOBusinessService.getInstance()
					.getLoginService().getVerifyToken();
			request.setRequestParam(0, code, verifyToken);
			ZOZOBusinessService.getInstance().getNetworkService()
					.postRequest(request);
		}
	}

	/**
	 * Same request as in ResetPwdActivityNav1 but with this screen's tag, so the reply lands in
	 * this class's handler.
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
	 * Handles the reply to a resend. On success nothing more is shown and the user stays here to
	 * wait for the new code. A failure with a message shows it in an alert.
	 */
	public void onEventMainThread(ForgetPassportRequest request) {
		if (request.result != null && request.type == TYPE_FORGET_PASSWORD) {
			BaseResult result = request.result;
			if (result.isSuc) {
				hideLoading();
				// the response carries the verification code, so it is not logged
				LogUtil.d("wtf", "activity");
				// If parsing throws, this pre-built instance stays in model, so the null check
				// still passes and its own isSuc decides the branch.
				ForgetPassportRequest.ResponseData model = new ForgetPassportRequest.ResponseData();
				try {
					model = JSON.parseObject(result.jsonResult.toString(),
							ForgetPassportRequest.ResponseData.class);
				} catch (Exception e) {
					LogUtil.d("wtf", "error");
					e.printStackTrace();
				}
				if (model != null) {
					ZOZOBusinessService.getInstance().getLoginService()
							.handleForgetPassportRequest(model);
					if (model.isSuc()) {
						if (!TextUtils.isEmpty(model.data.verify_code) & false) {
							ToastUtil.showShort(this, "验证码:"
									+ model.data.verify_code);
						}
					} else {
						if (!TextUtils.isEmpty(model.msg)) {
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

	/**
	 * Handles the validation reply. On success it toasts any server message and opens
	 * ResetPwdActivityNav3 without finishing this screen. On failure it shows the server message
	 * or a generic retry alert.
	 */
	public void onEventMainThread(ValidatePassportRequest request) {
		if (request.result != null && request.type == TYPE_VARIFY_PASSWORD) {
			BaseResult result = request.result;
			if (result.isSuc) {
				hideLoading();
				LogUtil.d("wtf", "activity" + result.jsonResult.toString());
				ValidatePassportRequest.ResponseData model = new ValidatePassportRequest.ResponseData();
				try {
					model = JSON.parseObject(result.jsonResult.toString(),
							ValidatePassportRequest.ResponseData.class);
				} catch (Exception e) {
					LogUtil.d("wtf", "error");
					e.printStackTrace();
				}
				if (model != null) {
					if (model.isSuc()) {
						if (!TextUtils.isEmpty(model.msg)) {
							ToastUtil.showShort(this, model.msg);
						}
						ActivityUtil.startActivity(ResetPwdActivityNav2.this,
								ResetPwdActivityNav3.class);
					} else {
						if (!TextUtils.isEmpty(model.msg)) {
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
		// Cancelling the timer stops tick and end messages for a destroyed activity before the bus
		// registration is removed.
		editCodeCountDown.cancel();
		EventBus.getDefault().unregister(this);
	}

	@Override
	protected void initActionNavBar() {
		setpPaddingTitle("重设密码", null);
	}

}
