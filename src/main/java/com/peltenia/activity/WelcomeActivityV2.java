package com.peltenia.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.peltenia.app.ActivityUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;

import de.greenrobot.event.EventBus;

/**
 * The logged-out landing screen: leads to login and registration, and leaves the stack once the
 * user info of a login or registration arrives (event 138), since the main screen is then started
 * on top of it.
 */
public class WelcomeActivityV2 extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                ActivityUtil.startActivity(this, LoginActivity.class);
                break;
            case R.id.btn_register:
                ActivityUtil.startActivity(this, RegisterActivity.class);
                break;
        }
    }

    public void onEventMainThread(CommonEvent ev) {
        if (ev.type == 138 && ev.isSuc) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
