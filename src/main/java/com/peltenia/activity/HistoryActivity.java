package com.peltenia.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.UnderlinePageIndicator;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.event.CommonEvent;
import com.peltenia.fragments.UserFragment;
import com.peltenia.mobile.R;
import com.peltenia.view.TitleHistoryView;
import com.peltenia.widget.DialogUtil;

import de.greenrobot.event.EventBus;

/**
 * Visit history in two pages: the users I visited (UserFragment 131) and the users who visited me
 * (132). "清空" clears the page on show, on the server (events 142 and 143) and then in its list.
 */
public class HistoryActivity extends CustomTitleActivity {

    private UserFragment visitedFragment;
    private UserFragment beenVisitedFragment;
    private TitleHistoryView titleHistoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        visitedFragment = newUserFragment(131);
        beenVisitedFragment = newUserFragment(132);
        setContentView(R.layout.activity_history);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new HistoryPagerAdapter(getSupportFragmentManager()));
        UnderlinePageIndicator indicator = (UnderlinePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        indicator.setFades(false);
        titleHistoryView = new TitleHistoryView(this, indicator);

        EventBus.getDefault().register(this);
    }

    private UserFragment newUserFragment(int type) {
        UserFragment fragment = new UserFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("访问记录", null);
        setpRightText("清空", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmClear();
            }
        });
    }

    private void confirmClear() {
        final int tab = titleHistoryView.getCurrentTabNum();
        String message = tab == 0 ? "清空我看过的人？" : "清空看过我的人？";
        DialogUtil.createCustomDialog(this, 230, null, message, "取消", "清空", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tab == 0) {
                    CommonService.getInsetense().clearVisted();
                } else {
                    CommonService.getInsetense().clearBeenVisted();
                }
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog.
            }
        }).show();
    }

    public void onEventMainThread(CommonEvent ev) {
        if (ev.type == 142 && ev.isSuc) {
            visitedFragment.clearData();
        } else if (ev.type == 143 && ev.isSuc) {
            beenVisitedFragment.clearData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private class HistoryPagerAdapter extends FragmentPagerAdapter {

        public HistoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? visitedFragment : beenVisitedFragment;
        }
    }
}
