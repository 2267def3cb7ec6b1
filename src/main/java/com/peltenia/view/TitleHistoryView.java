/*
 * A two-tab title bar kept in step with a pager indicator. Tab clicks move the indicator to page 0
 * or 1, and page-selection callbacks from the indicator mark the matching tab as selected. lastTab
 * records the current page, and getCurrentTabNum exposes it to other code.
 */
package com.peltenia.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.peltenia.mobile.R;

public class TitleHistoryView implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private LinearLayout layout;
    TextView tabText1, tabText2;
    /**
     * -1 until the constructor's updateTextColor(0) sets it to 0, after which it always holds the
     * last selected position.
     */
    private int lastTab = -1;
    PageIndicator mIndicator;

    public TitleHistoryView(Activity mainActivity, PageIndicator mIndicator) {
        if (mainActivity != null) {
            layout = (LinearLayout)mainActivity.findViewById(R.id.titlebarcontainer);
        }
        if (layout != null) {
            tabText1 = (TextView)layout.findViewById(R.id.tab_name_1);
            tabText2 = (TextView)layout.findViewById(R.id.tab_name_2);

            layout.findViewById(R.id.tab_name_1).setOnClickListener(this);
            layout.findViewById(R.id.tab_name_2).setOnClickListener(this);

        }

        this.mIndicator = mIndicator;
        if (mIndicator != null) {
            mIndicator.setOnPageChangeListener(this);
        }
        updateTextColor(0);
    }

    /**
     * Clicks go to the indicator rather than to a pager; selection state then updates through
     * onPageSelected.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int vid = v.getId();
            switch (vid) {
            case R.id.tab_name_1:
                mIndicator.setCurrentItem(0);
                break;
            case R.id.tab_name_2:
                mIndicator.setCurrentItem(1);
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
    }
    
    public int getCurrentTabNum(){
        return lastTab;
    }

    /**
     * Any change clears both tabs first. A position other than 0 or 1 leaves both tabs unselected
     * but is still stored in lastTab.
     */
    private void updateTextColor(int currentTab) {
        if (lastTab != currentTab) {
            lastTab = currentTab;

            tabText1.setSelected(false);
            tabText2.setSelected(false);
            switch (currentTab) {
            case 0:
                tabText1.setSelected(true);
                break;
            case 1:
                tabText2.setSelected(true);
                break;
            }
        }
    }

}
