package com.peltenia.view;

import android.app.Activity;

import com.viewpagerindicator.PageIndicator;

/**
 * The two tabs over the collections pager (RssActivity): the same tabs as TitleHistoryView's.
 */
public class TitleRssView extends TitleHistoryView {

    public TitleRssView(Activity mainActivity, PageIndicator mIndicator) {
        super(mainActivity, mIndicator);
    }
}
