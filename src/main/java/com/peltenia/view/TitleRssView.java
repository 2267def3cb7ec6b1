package com.peltenia.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.viewpagerindicator.PageIndicator;
import com.peltenia.mobile.R;

/**
 * The two tabs over the collections pager (RssActivity), the twin of TitleHistoryView: a tap on a
 * tab turns the pager, and the tab of the shown page is selected.
 */
public class TitleRssView implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private LinearLayout layout;
    TextView tabText1, tabText2;
    private int lastTab = -1;
    PageIndicator mIndicator;

    public TitleRssView(Activity mainActivity, PageIndicator mIndicator) {
        if (mainActivity != null) {
            layout = (LinearLayout)mainActivity.findViewById(R.id.titlebarcontainer);
        }
        if (layout != null) {
            tabText1 = (TextView)layout.findViewById(R.id.tab_name_1);
            tabText2 = (TextView)layout.findViewById(R.id.tab_name_2);

            tabText1.setOnClickListener(this);
            tabText2.setOnClickListener(this);
        }

        this.mIndicator = mIndicator;
        if (mIndicator != null) {
            mIndicator.setOnPageChangeListener(this);
        }
        updateTextColor(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tab_name_1:
            mIndicator.setCurrentItem(0);
            break;
        case R.id.tab_name_2:
            mIndicator.setCurrentItem(1);
            break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        updateTextColor(position);
    }

    private void updateTextColor(int currentTab) {
        if (lastTab != currentTab) {
            lastTab = currentTab;

            tabText1.setSelected(currentTab == 0);
            tabText2.setSelected(currentTab == 1);
        }
    }

}
