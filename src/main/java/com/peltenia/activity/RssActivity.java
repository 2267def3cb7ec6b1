/*
 * Hosts a two-tab ViewPager whose pages are UserFragment instances, with an underline indicator
 * and a TitleRssView bound to that indicator. The left navigation image behaves like the back
 * button. onCreate binds the navigation view, runs the empty initData and then builds the pager,
 * so the indicator and title view are created only after the adapter is set.
 */
package com.peltenia.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.UnderlinePageIndicator;
import com.peltenia.base.ActionBarActivity;
import com.peltenia.fragments.UserFragment;
import com.peltenia.mobile.R;
import com.peltenia.view.TitleRssView;

public class RssActivity extends ActionBarActivity
{
    ImageView nav_btn_left;
    private MyPagerAdapter adapter;

    private ViewPager pager;
    private PageIndicator mIndicator;
    private TitleRssView mTitleRessView;

    void nav_btn_left()
    {
        onBackPressed();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rss);
        findViews();
        initData();
        initUI();
    }

    private void findViews()
    {
        nav_btn_left = (ImageView) findViewById(R.id.nav_btn_left);
        nav_btn_left.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                nav_btn_left();
            }
        });
    }

    @Override
    public boolean isNeedHideStatus()
    {
        return true;
    }

    private void initUI()
    {
        pager = (ViewPager)findViewById(R.id.pager);
        adapter = new MyPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // A 4dp gap between pages converted to pixels for this screen, e.g. density 2.0 gives 8
        // px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        // The indicator must be attached after the adapter is set, since it reads the page count
        // from the pager.
        indicator.setViewPager(pager);
        // With fading off, the underline stays visible instead of disappearing after a swipe.
        indicator.setFades(false);

        mIndicator = indicator;

        // The title view receives the same indicator, so its tabs follow the pager's position.
        mTitleRessView = new TitleRssView(this, mIndicator);
    }

    private void initData()
    {
    }

    @Override
    public void onClick(View v)
    {
    }

    public class MyPagerAdapter extends FragmentPagerAdapter
    {
        /**
         * The page count comes from this array, so adding a title adds a page.
         */
        private final String[] TITLES = { "看对眼", "朋友圈"};
        /**
         * Each tab's fragment is created on first request and the same instance is returned
         * afterwards.
         */
        private Fragment rssMeFragment, rssHeFragment;

        public MyPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position)
        {
            return TITLES[position];
        }

        @Override
        public int getCount()
        {
            return TITLES.length;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Both tabs use UserFragment; the only difference is the "type" argument, 134 for
            // position 0 and 135 for position 1.
            if (position == 0)
            {
                if (rssMeFragment == null)
                {
                    rssMeFragment = new UserFragment();
                    Bundle b = new Bundle();
                    b.putInt("type", 134);
                    rssMeFragment.setArguments(b);
                }
                return rssMeFragment;
            }
            else if (position == 1)
            {
                if (rssHeFragment == null)
                {
                    rssHeFragment = new UserFragment();
                    Bundle b = new Bundle();
                    b.putInt("type", 135);
                    rssHeFragment.setArguments(b);
                }
                return rssHeFragment;
            }
            else
            {
                return SuperAwesomeCardFragment.newInstance(position);
            }
        }
    }

}
