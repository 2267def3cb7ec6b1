/*
 * Base screen for the app's activities: on create it stores the application context and the class
 * name, and that name later tags the statistics calls in onResume and onPause. Messages posted to
 * the shared handler reach subclasses through onHandleMessage. Subclasses can turn on a blue
 * status bar by overriding isNeedHideStatus, and they share one reusable loading dialog that is
 * dismissed on destroy. EventBus registration is left to subclasses, which must pair
 * registerEventBus with unRegisterEventBus.
 */
package com.peltenia.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.easemob.chat.EMChatManager;
import com.peltenia.app.util.ViewUtil;
import com.peltenia.mobile.R;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.CustomDialog;
import com.peltenia.widget.DialogUtil;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener
{
    protected Context context;
    public String activityName = "";
    CustomDialog loading;

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        // Checked after every layout is set, so the colouring applies to whatever layout a
        // subclass sets; the base default returns false and leaves the bar alone.
        if(isNeedHideStatus())
            ViewUtil.initStatusBar(getWindow(),this, R.color.title_blue);
    }

    /**
     * 将消息交给onHandleMessage处理
     *
     */
    protected Handler handler = new Handler()
    {
        // Runs on the looper of the thread that built the activity, normally the main thread; null
        // messages are dropped and any other is passed on unchanged.
        public void handleMessage(Message msg)
        {
            if (msg != null)
            {
                int what = msg.what;
                onHandleMessage(msg);
            }
        }
    };

    public Handler getHandler()
    {
        return handler;
    }

    public final Activity getThisActivity()
    {
        return this;
    }

    protected void onHandleMessage(Message msg)
    {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        init();
    }

    /**
     * Override to return true for a blue status bar; CustomTitleActivity also reads this to choose
     * its theme.
     */
    public boolean isNeedHideStatus(){
        return false;
    }

    private void init()
    {
        // The application context, so holding this field does not retain the activity;
        // activityName is the fully qualified class name, used as the statistics key.
        context = getApplicationContext();
        activityName = getClass().getName();
        StatisticsUtil.enableNewReplyNotification(this);
    }

    /**
     * 显示Loading
     */
    public void showLoading(String content)
    {
        // Created on the first call only; later calls reuse the same dialog and just replace its
        // text.
        if (loading == null)
        {
            loading = DialogUtil.showLoading(BaseActivity.this, content);
        }
        loading.setProgressText(content);
        loading.show();
    }

    /**
     * 隐藏Loading
     */
    public void hideLoading()
    {
        if (loading != null)
        {
            loading.dismiss();
        }
    }
    /**
     * 显示提示框
     *
     */
    public void showAlert(String content)
    {
        DialogUtil.createCustomDialog(this, 230,null, content, null, "确定", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

            }
        }, null).show();
    }

    public void showUE(int layout)
    {
        DialogUtil.createUeDialog(this, layout).show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Tells the chat SDK that this activity is in the foreground.
        EMChatManager.getInstance().activityResumed();
        StatisticsUtil.onResume(this, activityName);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatisticsUtil.onPause(this, activityName);
    }

    @Override
    protected void onDestroy()
    {
        // Dismissed before super.onDestroy, so a loading dialog that is still showing does not
        // outlive its window.
        hideLoading();
        super.onDestroy();
    }

    protected void registerEventBus()
    {
        // The default bus keeps this reference until unRegisterEventBus is called.
        EventBus.getDefault().register(this);
    }

    protected void unRegisterEventBus()
    {
        EventBus.getDefault().unregister(this);
    }
}
