/*
 * Shows the join page for the plan keyed by CommonService.USER_PROMISE: a participant count, a
 * PromisedFriendsView and a join button. initData requests the count and, on the network thread,
 * asks whether the current user has joined, then sets the button's selected state on the UI
 * thread. The count and user entries arrive as EventBus events, and a CommonEvent of type 172
 * re-runs both loads. Joining needs a login; otherwise a login action sheet is shown.
 */
package com.peltenia.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.promise.PromisedCount;
import com.peltenia.promise.PromisedFriendsView;
import com.peltenia.promise.SimpleUserInfo;
import com.peltenia.view.LoginRegistView;

import de.greenrobot.event.EventBus;

public class PromiseActivity extends CustomTitleActivity implements View.OnClickListener
{
    PromisedFriendsView promisedFriendsView;
    TextView peoples_num;
    ImageView btn_promise;
    LoginRegistView loginRegistView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before initData so that the count and user events posted in reply have a
        // receiver; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.promise_activity);
        findViews();
        initData();
    }

    @Override
    public boolean isNeedHideStatus()
    {
        return true;
    }

    private void initData()
    {
        // peoples_num is set only by the PromisedCount handler, not by this call.
        CommonService.getInsetense().countPromise(CommonService.USER_PROMISE);

        ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable()
        {
            @Override
            public void run()
            {
                // This status query runs on the network thread, and the view update is posted back
                // with runOnUiThread because views may only change on the main thread.
                final boolean isPromised = CommonService.getInsetense().getPromiseStatus(LoginService.getInsetense().getUserID(), CommonService.USER_PROMISE);
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        btn_promise.setSelected(isPromised);
                    }
                });

            }
        });
    }

    /**
     * Re-runs the count and status loads and rebuilds the friends view for the same plan.
     */
    private void refresh()
    {
        initData();
        if (promisedFriendsView != null)
            promisedFriendsView.init(CommonService.USER_PROMISE);
    }

    private void findViews()
    {
        // Constructed with the activity and initialised before the login view is attached to it.
        promisedFriendsView = new PromisedFriendsView(this);
        promisedFriendsView.init(CommonService.USER_PROMISE);

        peoples_num = (TextView) findViewById(R.id.peoples_num);
        btn_promise = (ImageView) findViewById(R.id.btn_promise);
        btn_promise.setOnClickListener(this);
        loginRegistView = new LoginRegistView(this);
        promisedFriendsView.setLoginRegistView(loginRegistView);
    }

    @Override
    protected void initActionNavBar()
    {
        setpPaddingTitle("改善同志交友环境计划", null);
    }

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.btn_promise:
                // A selected button means the user has joined, so a tap does nothing.
                if (btn_promise.isSelected())
                {

                }
                else
                {
                    if (!LoginService.getInsetense().isLogin())
                    {
                        loginRegistView.showActionSheet("加入改善同志交友环境计划，需要先登录哦");
                        return;
                    }
                    // The button is marked selected right after the add call, without waiting for
                    // any reply.
                    CommonService.getInsetense().addToPromise(LoginService.getInsetense().getUserID(), CommonService.USER_PROMISE);
                    btn_promise.setSelected(true);
                }
                break;
        }
    }


    public void onEventMainThread(SimpleUserInfo info)
    {
        promisedFriendsView.updateView(info);
    }


    public void onEventMainThread(PromisedCount count)
    {
        if (peoples_num !=null)
        {
            // The count is shown with the suffix 人, e.g. 12 gives "12人"; the null check guards an
            // event arriving when the view is absent.
            peoples_num.setText(count.count + "人");
        }
    }

    public void onEventMainThread(CommonEvent commonEvent)
    {
        // Only type 172 triggers a reload; all other CommonEvents are ignored here.
        if (commonEvent.type == 172)
        {
            refresh();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
