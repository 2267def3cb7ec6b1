// Stand-in for ViewPagerIndicator's PageIndicator: an indicator that follows a ViewPager, moves it
// to a page, and passes the pager's page changes on to one listener. Written for this project from
// its callers.
package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator {

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
