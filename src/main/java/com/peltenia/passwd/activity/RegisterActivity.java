/*
 * Registration form with a phone number, a password and an optional invitation code; it posts a
 * RegisterRequest through the business network service and then logs the new account in. The
 * request itself comes back on the EventBus. On success the parsed SignUpModel goes to
 * LoginService, the user's info is requested, and a CommonEvent of type 141 is posted. A separate
 * handler for CommonEvent type 138 saves the entered credentials and opens the main screen. The
 * register button is enabled only while the phone field trims to 11 characters, and a tips dialog
 * is shown each time the form is created.
 */
package com.peltenia.passwd.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.request.RegisterRequest;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.passwd.model.SignUpModel;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.CustomDialog;
import com.peltenia.widget.DialogUtil;

import de.greenrobot.event.EventBus;

/**
 * 注册
 */
public class RegisterActivity extends CustomTitleActivity {

    /**
     * initUI colors the last 9 characters of this text, so changing the text changes which
     * characters are colored.
     */
    public static final String HINT_LAW="注册即表示同意左左的服务条款和隐私政策";
    private Button btnRegister;
    private EditText edit_passwd, edit_username,edit_invite;
    /**
     * Row indexes for highLight: LINE1 is the phone row, LINE2 the password row and LINE3 the
     * invitation-code row.
     */
    private final static int LINE1 = 0, LINE2 = 1,LINE3=2;
    private View line1, line2,line3, text1, text2,text3;
    private TextView text_law;
    /**
     * Type given to the RegisterRequest and checked in onEventMainThread, so only requests of this
     * type are handled here.
     */
    private static final int TYPE_REGISTER_REQUEST = 13;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // findViews must run before initUI, because initUI attaches a touch listener to
        // edit_invite.
        findViews();
        initUI();
        initData();
    }

    private void findViews(){
        text_law=(TextView)findViewById(R.id.text_law);
        edit_invite=(EditText)findViewById(R.id.edit_invite);
    }

    private void initData() {
        EventBus.getDefault().register(this);
    }

    private void initUI() {
        findViewById(R.id.bottom_btn).setOnClickListener(this);

        btnRegister = (Button) findViewById(R.id.btn_register);
        btnRegister.setOnClickListener(this);
        // The button stays disabled until the phone field's watcher sees 11 trimmed characters.
        btnRegister.setEnabled(false);

        edit_passwd = (EditText) findViewById(R.id.edit_passwd);
        edit_passwd.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    highLight(LINE2);
                }
                // Returning false leaves the touch unconsumed, so the field still gets focus after
                // being highlighted.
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

        edit_invite.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    highLight(LINE3);
                }
                return false;
            }
        });

        edit_username.addTextChangedListener(new TextWatcher() {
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
                // Example: ' 12345678901' trims to 11 characters and enables the button, and
                // deleting one digit disables it again. Only the phone field is checked here;
                // doRegister checks the password.
                if (s != null && TextUtils.getTrimmedLength(s.toString())==11) {
                    btnRegister.setEnabled(true);

                } else {
                    btnRegister.setEnabled(false);
                }
            }
        });

        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);
        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        line3 = findViewById(R.id.line3);
        text3 = findViewById(R.id.text3);

        highLight(LINE1);

        // The dialog's confirm button only records a statistics event, and the dialog cannot be
        // dismissed by touching outside it.
        CustomDialog dialog = DialogUtil.createCustomDialog(this,230,null, getResources().getString(R.string.sign_up_tips),null,"确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                StatisticsUtil.onEvent(getThisActivity(),"register_confirm");
            }
        },null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SpannableStringBuilder style = new SpannableStringBuilder(HINT_LAW);
        // The span runs from length-9 to length, covering the last 9 characters.
        // SPAN_EXCLUSIVE_INCLUSIVE would also color any text appended at the end.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.title_blue)), HINT_LAW.length()-9, HINT_LAW.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        text_law.setText(style);

        text_law.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Tapping the terms text opens the terms page in the app's URL view.
                ActivityUtil.startActivityUrlViewForResult(getThisActivity(),"http://terms.example/mobile/tos.html");
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            switch (vid) {
                case R.id.btn_register:
                    StatisticsUtil.onEvent(this,"register_register");
                    doRegister();
                    break;
                case R.id.bottom_btn:
                    StatisticsUtil.onEvent(this,"register_login");
                    ActivityUtil.startActivity(this,
                            LoginActivity.class);
                    // Finishes after opening the login screen, so pressing back there does not
                    // return to this form.
                    finish();
                    break;

            }
        }
    }

    /**
     * Uses the same 11-character phone rule as login but needs at least 6 non-blank password
     * characters. The invitation code is sent untrimmed and may be empty, or null if edit_invite
     * is missing. The hint is set only when the phone passes and the password fails. For example,
     * a valid phone with password '12345' toasts the password hint before the general message,
     * while a bad phone shows only the general message.
     */
    private void doRegister() {
        boolean canRegister = false;
        String user = "", passwd = "";
        String ref=null;
        String hint="";
        if (edit_passwd != null && edit_username != null ) {
            user = edit_username.getText().toString();
            passwd = edit_passwd.getText().toString();
            if(edit_invite != null){
                ref=edit_invite.getText().toString();
            }
            if (!TextUtils.isEmpty(user)
                    && TextUtils.getTrimmedLength(user) == 11) {
                user = user.trim();
                if (!TextUtils.isEmpty(passwd)
                        && TextUtils.getTrimmedLength(passwd) >= 6) {
                    passwd = passwd.trim();
                    canRegister = true;
                } else {
                    hint="密码至少6位,";
                }
            }
        }
        if (canRegister) {
            showLoading("注册中，请稍候");
            RegisterRequest request = new RegisterRequest(this, null, null, null, TYPE_REGISTER_REQUEST);
            request.setRequestParam(user, passwd, ref);
            ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
            // Stored for the type 138 handler, which saves them after a successful login.
            username=user;
            password=passwd;

        } else {
            ToastUtil.showShort(this,hint+"请检查输入");
        }
    }
    String username="";
    String password="";
    /**
     * Unlike the login screen, this handler passes true to intoMain and finishes this activity
     * after opening the main screen.
     */
    public void onEventMainThread(CommonEvent ev) {
        if (ev != null) {
            if (ev.type == 138) {
                if (ev.isSuc) {
                    LocalConfig.saveCurrentUser(username, password);
                    ActivityUtil.intoMain(getThisActivity(),true);
                    finish();
                } else {
                    hideLoading();
                    if (!TextUtils.isEmpty(ev.msg)) {
                        showAlert(ev.msg);
                    }
                }
            }
        }

    }

    /**
     * Requests without a result, or of another type, are ignored. A successful transport result is
     * parsed with fastjson into a SignUpModel. If parsing throws, the locally created model is
     * kept with a retry message, and its isSuc() decides the branch below.
     */
    public void onEventMainThread(RegisterRequest request) {
        if (request.result != null) {
            if (request.type == TYPE_REGISTER_REQUEST) {
                BaseResult result = request.result;
                if (result.isSuc) {
                    LogUtil.d("wtf", "activity" + result.jsonResult.toString());
                    SignUpModel model = new SignUpModel();
                    try
                    {
                        model = JSON.parseObject(result.jsonResult.toString(), SignUpModel.class);
                    }
                    catch (Exception e)
                    {
                        LogUtil.d("wtf","error");
                        e.printStackTrace();
                        model.msg = "请求失败，请重试";
                    }
                    // Guards against parseObject returning null; in that case nothing further
                    // happens here.
                    if (model != null)
                    {
                        if (model.isSuc()) {
                            // Marks the next start as a first login, stores the login state from
                            // the sign-up reply, requests the new user's info and posts a type 141
                            // event for other subscribers.
                            LocalConfig.setFirstLogin(true);
                            LoginService.getInsetense().handleLoginRequest(model);
                            CommonService.getInsetense().getCurrentUserInfo(model.data.user_id);
                            CommonEvent ev = new CommonEvent(141);
                            EventBus.getDefault().post(ev);
                        } else {
                            hideLoading();
                            if (!TextUtils.isEmpty(model.msg)) {
                                showAlert(model.msg);
                            }
                        }
                    }
                } else {
                    // Transport-level failure: the alert is shown and the loading indicator is
                    // hidden.
                    showAlert("请求失败，请重试");
                    LogUtil.d("wtf","failed");
                    hideLoading();
                }
            }
        }
    }

    /**
     * LINE3 selects only the invitation row. Any other index uses the two-row logic, where LINE2
     * selects the password row and anything else the phone row, and the invitation row is cleared.
     */
    private void highLight(int lineIndex) {
        boolean newv = true;

        if (lineIndex == LINE3) {
            line1.setSelected(false);
            edit_username.setSelected(false);
            text1.setSelected(false);

            line2.setSelected(false);
            text2.setSelected(false);
            edit_passwd.setSelected(false);

            line3.setSelected(true);
            text3.setSelected(true);
            edit_invite.setSelected(true);
        } else {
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

            line3.setSelected(false);
            text3.setSelected(false);
            edit_invite.setSelected(false);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so no events are delivered to this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("注册",null);
    }

}
