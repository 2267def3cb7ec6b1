package com.peltenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.promise.PromisedCount;
import com.peltenia.promise.PromisedFriendsView;
import com.peltenia.promise.SimpleUserInfo;
import com.peltenia.view.LoginRegistView;
import com.peltenia.widget.ActionSheet;

import de.greenrobot.event.EventBus;

/**
 * The donate wall: how many donations were made and by whom. A logged-in user picks an amount;
 * it is recorded as a Money_Donate entry and as one more UserDonate record on the wall. No payment
 * channel is attached, so the entry is a pledge.
 */
public class DonateActivity extends CustomTitleActivity {

    private static final String[] AMOUNTS = { "5", "10", "20", "50" };
    private static final String STATUS_PLEDGED = "pledged";

    PromisedFriendsView promisedFriendsView;
    TextView donate_num;
    LoginRegistView loginRegistView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before initData so the count and wall events it triggers arrive here.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_donate);
        findViews();
        initData();
    }

    private void findViews() {
        donate_num = (TextView) findViewById(R.id.donate_num);
        findViewById(R.id.btn_donate).setOnClickListener(this);
        promisedFriendsView = new PromisedFriendsView(this);
        loginRegistView = new LoginRegistView(this);
        promisedFriendsView.setLoginRegistView(loginRegistView);
    }

    private void initData() {
        CommonService.getInsetense().countPromise(CommonService.USER_DONATE);
        promisedFriendsView.init(CommonService.USER_DONATE);
    }

    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("捐助左左", null);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.btn_donate) {
            if (!LoginService.getInsetense().isLogin()) {
                loginRegistView.showActionSheet("捐助左左，需要先登录哦");
                return;
            }
            showAmountSheet();
        }
    }

    private void showAmountSheet() {
        final ActionSheet actionSheet = ActionSheet.create(this);
        actionSheet.setMainTitle("选择捐助金额");
        for (String amount : AMOUNTS) {
            actionSheet.addButton(amount + "元", 3);
        }
        actionSheet.addCancelButton(R.string.cancel);
        actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
            @Override
            public void OnClick(View clickedView, int which) {
                if (which >= 0 && which < AMOUNTS.length) {
                    donate(AMOUNTS[which]);
                }
                actionSheet.superDismiss();
            }
        });
        actionSheet.show();
    }

    private void donate(String amount) {
        String userID = LoginService.getInsetense().getUserID();
        CommonService.getInsetense().saveDonate(userID, STATUS_PLEDGED, amount);
        // Saves a wall record every time and answers with event 172, which refreshes the screen.
        CommonService.getInsetense().addToPromise(userID, CommonService.USER_DONATE);
        ToastUtil.showShort(this, "感谢你的捐助！");
    }

    public void onEventMainThread(SimpleUserInfo info) {
        promisedFriendsView.updateView(info);
    }

    public void onEventMainThread(PromisedCount count) {
        if (donate_num != null) {
            donate_num.setText(count.count + "次");
        }
    }

    public void onEventMainThread(CommonEvent commonEvent) {
        if (commonEvent.type == 172) {
            initData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
