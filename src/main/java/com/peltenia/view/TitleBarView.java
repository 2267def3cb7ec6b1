/*
 * Drives a four-page main tab bar. Clicks on the tab views move the ViewPager, and page changes
 * reported through the indicator update which tab is selected. Switching to some pages also starts
 * side work. Page 0 shows a one-time "recommend me" guide for logged-in users, page 2 posts an
 * EventBus event, and page 3 refreshes the user profile on a background thread. Two unread badges
 * show counts capped at "99+".
 */
package com.peltenia.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.statistics.StatisticsUtil;

import de.greenrobot.event.EventBus;

public class TitleBarView implements View.OnClickListener, ViewPager.OnPageChangeListener {
    public TextView tabText1, tabText3;
    public RelativeLayout tab_container2;
    public RelativeLayout tab_name_1_1;
    public TextView tabText2;

    public TextView unread_count;
    public TextView unread_count_discover;
    /**
     * -1 ensures the constructor's updateTextColor(0) always runs the page-0 selection and its
     * side work.
     */
    int lastTab = -1;
    private LinearLayout layout;
    PageIndicator mIndicator;
    private ViewPager pager;
    
    public Activity mainActivity;

    /**
     * Views are looked up only for a non-null activity. The page listener is registered on the
     * indicator, not the pager, so page-change callbacks arrive through the indicator.
     */
    public TitleBarView(Activity mainActivity, PageIndicator mIndicator, ViewPager pager) {
        if (mainActivity != null) {
            layout = (LinearLayout)mainActivity.findViewById(R.id.titlebarcontainer);
            this.mainActivity=mainActivity;
        }
        if (mainActivity != null) {
            tabText1 = (TextView)mainActivity.findViewById(R.id.tab_name_1);
            tabText2 = (TextView)mainActivity.findViewById(R.id.tab_name_2);
            tabText3 = (TextView)mainActivity.findViewById(R.id.tab_name_3);
            tab_name_1_1 = (RelativeLayout)mainActivity.findViewById(R.id.tab_name_1_1);
            tab_name_1_1.setOnClickListener(this);
            tab_container2 = (RelativeLayout)mainActivity.findViewById(R.id.tab_container2);
            tab_container2.setOnClickListener(this);
            mainActivity.findViewById(R.id.tab_name_1).setOnClickListener(this);
            mainActivity.findViewById(R.id.tab_name_3).setOnClickListener(this);

            unread_count = (TextView)mainActivity.findViewById(R.id.unread_count);
            unread_count_discover = (TextView)mainActivity.findViewById(R.id.unread_count_discover);
        }
        this.mIndicator = mIndicator;
        this.pager = pager;
        if (mIndicator != null) {
            mIndicator.setOnPageChangeListener(this);
        }

        updateTextColor(0);
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            switch (vid) {
            // Click targets map to pages: tab_name_1 → 0, tab_name_1_1 → 1, tab_container2 → 2,
            // tab_name_3 → 3. Every page except 1 also logs a statistics event.
            case R.id.tab_name_1:
                pager.setCurrentItem(0);
                StatisticsUtil.onEvent(App.getInstance().getApplicationContext(), "homepage_find");
                break;
            case R.id.tab_name_1_1:
                pager.setCurrentItem(1);
                break;
            case R.id.tab_container2:
                StatisticsUtil.onEvent(App.getInstance().getApplicationContext(), "homepage_message");
                pager.setCurrentItem(2);
                break;
            case R.id.tab_name_3:
                StatisticsUtil.onEvent(App.getInstance().getApplicationContext(), "homepage_mine");
                pager.setCurrentItem(3);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTextColor(position);
        StatisticsUtil.onEvent(App.getInstance().getApplicationContext(), "homepage_slide");
    }

    /**
     * Clears all four selected states, then sets the one for the new page. Re-selecting the same
     * page returns early, so its side work does not repeat.
     */
    private void updateTextColor(int currentTab) {
        if (lastTab != currentTab) {
            lastTab = currentTab;

            tabText1.setSelected(false);
            tabText2.setSelected(false);
            tabText3.setSelected(false);
            tab_name_1_1.setSelected(false);
            switch (currentTab) {
            case 0:
                tabText1.setSelected(true);
                 // The saved flag is read on the business thread, and the overlay is posted to the
                 // main handler. The flag is set straight after posting, so the guide appears only
                 // once. mainActivity must be a BaseActivity for the cast.
                 ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!LocalConfig.getUERecommandMe() && LoginService.getInsetense().isLogin()) {
                            App.mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(mainActivity!=null)
                                        ((BaseActivity)mainActivity).showUE(R.layout.ue_recommand_me);
                                }
                            });
                            LocalConfig.setUERecommandMe(true);
                        }
                    }
                });
                break;
            case 1: {
                tab_name_1_1.setSelected(true);
            }
                break;
            case 2:
                tabText2.setSelected(true);
                // Posts a CommonEvent with code 12 on the default EventBus each time page 2
                // becomes selected.
                EventBus.getDefault().post(new CommonEvent(12));
                break;
            case 3:
                tabText3.setSelected(true);
                 ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
                    @Override
                    public void run() {
                        // The refresh is skipped only when the ID's string form is empty; it runs
                        // on the business thread, off the UI thread.
                        String user_id = LoginService.getInsetense().getUserID() + "";
                        if (!TextUtils.isEmpty(user_id)) {
                            CommonService.getInsetense().updateUserProfile(user_id);
                        }
                    }
                });
                break;
            default:
                break;
            }
        }
    }

    /**
     * Zero or a negative count hides the badge, 1–99 shows the number, and anything above 99 shows
     * "99+". For example, 150 displays "99+" and 42 displays "42".
     */
    public void updateUnread(int count) {
        if (unread_count != null) {
            if (count == 0) {
                unread_count.setVisibility(View.GONE);
            } else if (count > 99) {
                unread_count.setVisibility(View.VISIBLE);
                unread_count.setText("99+");
            } else if (count < 0) {
                unread_count.setVisibility(View.GONE);
            } else {
                unread_count.setVisibility(View.VISIBLE);
                unread_count.setText("" + count);
            }
        }
    }

    /**
     * Same rules as updateUnread, applied to the discover badge.
     */
    public void updateUnreadDiscover(int count) {
        if (unread_count_discover != null) {
            if (count == 0) {
                unread_count_discover.setVisibility(View.GONE);
            } else if (count > 99) {
                unread_count_discover.setVisibility(View.VISIBLE);
                unread_count_discover.setText("99+");
            } else if (count < 0) {
                unread_count_discover.setVisibility(View.GONE);
            } else {
                unread_count_discover.setVisibility(View.VISIBLE);
                unread_count_discover.setText("" + count);
            }
        }
    }
}
