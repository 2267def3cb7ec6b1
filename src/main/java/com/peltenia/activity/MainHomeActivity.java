package com.peltenia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.easemob.chat.EMConversation;
import com.umeng.socialize.sso.UMSsoHandler;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.peltenia.base.BaseActivity;
import com.peltenia.event.CommonEvent;
import com.peltenia.fragments.DiscoverFragment;
import com.peltenia.fragments.FindFriendFragment;
import com.peltenia.fragments.MessageFragment;
import com.peltenia.fragments.MineFragment;
import com.peltenia.im.IMService;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.mobile.R;
import com.peltenia.share.ShareService;
import com.peltenia.view.ActionMoreView;
import com.peltenia.view.TitleBarView;

import de.greenrobot.event.EventBus;

/**
 * The main screen: four pages in TitleBarView's tab order (find friends, discover, messages,
 * mine), the unread badges of the messages and discover tabs, and the home menu. The extra
 * "index" opens a tab, also when the screen is brought back with a new intent.
 */
public class MainHomeActivity extends BaseActivity {

    private ViewPager pager;
    private PageIndicator mIndicator;
    private TitleBarView titleBarView;
    private ActionMoreView actionMoreView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main_home);

        pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
        // Every page keeps its view: DiscoverFragment registers on the event bus each time its
        // view is made and never unregisters.
        pager.setOffscreenPageLimit(3);

        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setFades(false);
        mIndicator = indicator;

        titleBarView = new TitleBarView(this, mIndicator, pager);
        actionMoreView = new ActionMoreView(this);

        EventBus.getDefault().register(this);
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.hasExtra("index")) {
            pager.setCurrentItem(intent.getIntExtra("index", 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A chat read elsewhere changes the counts while this screen is hidden.
        updateUnread();
        updateUnreadDiscover();
    }

    /**
     * Shows the total unread count of the chat conversations on the messages tab.
     */
    public void updateUnread() {
        int count = 0;
        for (EMConversation conversation : IMService.g().loadConversationsWithRecentChat()) {
            count += conversation.getUnreadMsgCount();
        }
        updateUnread(count);
    }

    public void updateUnread(int count) {
        titleBarView.updateUnread(count);
    }

    private void updateUnreadDiscover() {
        titleBarView.updateUnreadDiscover(RamdonTalkService.g().getUnread());
    }

    public void onEventMainThread(CommonEvent ev) {
        if (ev.type == 150) {
            updateUnread();
        } else if (ev.type == 164) {
            updateUnreadDiscover();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            actionMoreView.showMenu();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The home menu shares from this screen, so a share sign-on reports back here.
        UMSsoHandler ssoHandler = ShareService.g().getController().getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FindFriendFragment();
                case 1:
                    return new DiscoverFragment();
                case 2:
                    return new MessageFragment();
                default:
                    return new MineFragment();
            }
        }
    }
}
