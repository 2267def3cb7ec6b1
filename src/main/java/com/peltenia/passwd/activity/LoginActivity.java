/*
 * Shows a phone-number and password login form, highlights the field the user last touched, and
 * sends valid input to CommonService for login. doLogin validates and trims the input and keeps it
 * in fields. The reply arrives later as a CommonEvent of type 138 on the EventBus, which this
 * activity joins in initData and leaves in onDestroy. On success the kept credentials are saved
 * through LocalConfig and the main screen opens. On failure the loading indicator is hidden and
 * any server message is shown.
 */
package com.peltenia.passwd.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.peltenia.app.ActivityUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.statistics.StatisticsUtil;

import de.greenrobot.event.EventBus;

/**
 * 登录
 */
public class LoginActivity extends CustomTitleActivity {

    private EditText edit_passwd, edit_username;
    private Button btn_login;
    /**
     * Row indexes passed to highLight: LINE1 selects the username row and LINE2 the password row.
     */
    private final static int LINE1 = 0, LINE2 = 1;
    private View line1, line2, text1, text2;
    /**
     * Credentials from the last accepted doLogin call, held until the type 138 event arrives so
     * they are saved only when that event reports success.
     */
    String username;
    String password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUI();
        initData();
    }

    private void initUI() {
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.bottom_btn).setOnClickListener(this);
        findViewById(R.id.reset_pwd_text).setOnClickListener(this);

        edit_passwd = (EditText) findViewById(R.id.edit_passwd);
        // Highlighting happens on ACTION_DOWN, and returning false leaves the touch unconsumed, so
        // the EditText still gets focus and its normal touch handling.
        edit_passwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    highLight(LINE2);
                }
                return false;
            }
        });

        edit_username = (EditText) findViewById(R.id.edit_username);
        edit_username.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    highLight(LINE1);
                }
                return false;
            }
        });

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);

        // The form starts with the username row selected.
        highLight(LINE1);
    }

    /**
     * EventBus calls this on the main thread for every CommonEvent posted while registered, and
     * only type 138 is handled. On success the loading indicator is not hidden before the main
     * screen opens.
     */
    public void onEventMainThread(CommonEvent ev) {
        if (ev.type == 138) {
            if (ev.isSuc) {
                LocalConfig.saveCurrentUser(username, password);
                ActivityUtil.intoMain(this, false);
            } else {
                hideLoading();
                if (!TextUtils.isEmpty(ev.msg)) {
                    showAlert(ev.msg);
                }
            }
        }
    }


    private void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            // Each button records a statistics event before it navigates. Only the register path
            // finishes this activity, so pressing back from the reset-password screen returns
            // here.
            switch (vid) {
                case R.id.btn_login:
                    StatisticsUtil.onEvent(this.getThisActivity(),"login_login");
                    doLogin();
                    break;

                case R.id.bottom_btn:
                    StatisticsUtil.onEvent(this.getThisActivity(),"login_register");
                    ActivityUtil.startActivity(LoginActivity.this,
                            RegisterActivity.class);
                    finish();
                    break;
                case R.id.reset_pwd_text:
                    StatisticsUtil.onEvent(this.getThisActivity(),"login_forget_password");
                    ActivityUtil.startActivity(
                            LoginActivity.this,
                            ResetPwdActivityNav1.class);
                    break;
            }
        }
    }

    /**
     * Accepts input only when the username trims to exactly 11 characters and the password has at
     * least one non-blank character, and then trims both. For example, ' 12345678901 ' trims to 11
     * characters and passes, while a 10-digit entry or a blank password shows the toast instead.
     */
    private void doLogin() {
        boolean canlogin = false;
        String user = "", passwd = "";
        if (edit_passwd != null && edit_username != null) {
            user = edit_username.getText().toString();
            passwd = edit_passwd.getText().toString();
            if (!TextUtils.isEmpty(user)
                    && TextUtils.getTrimmedLength(user) == 11) {
                user = user.trim();
                if (!TextUtils.isEmpty(passwd)
                        && TextUtils.getTrimmedLength(passwd) > 0) {
                    passwd = passwd.trim();
                    canlogin = true;
                }
            }
        }
        if (canlogin) {
            showLoading("登录中，请稍候");
            CommonService.getInsetense().dologin(user, passwd);
            // These are stored for onEventMainThread, which saves them only when the type 138
            // event reports success.
            username=user;
            password=passwd;
        } else {
            ToastUtil.showShort(this,"请检查输入");
        }
    }

    /**
     * Selects the three views of one row and clears the other row, so one row at a time appears
     * selected. Because newv starts true, any index other than LINE2 selects the username row.
     */
    private void highLight(int lineIndex) {
        boolean newv = true;
        if (lineIndex == LINE1) {
            newv = true;
        } else if (lineIndex == LINE2) {
            newv = false;
        }
        line1.setSelected(newv);
        edit_username.setSelected(newv);
        text1.setSelected(newv);

        line2.setSelected(!newv);
        text2.setSelected(!newv);
        edit_passwd.setSelected(!newv);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("登录", null);
    }

}
