/*
 * Shows a list of pictures full screen in a ViewPager that starts at the requested page. A counter
 * shows the current page and updates on each swipe. Tapping a page closes the activity.
 */
package com.peltenia.image.preview;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.base.BaseActivity;
import com.peltenia.mobile.R;

import java.util.ArrayList;

/**
 * Shows the pictures of "PhotoConst.PHOTO_PATHS" (http URLs or local file paths) full screen,
 * starting at "position"; swipe for the others, tap to close.
 */
public class PictureViewerActivity extends BaseActivity {

    private ArrayList<String> paths;
    private TextView picture_index;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_viewer);

        // Without the extra the list is empty and the pager shows no pages.
        paths = getIntent().getStringArrayListExtra("PhotoConst.PHOTO_PATHS");
        if (paths == null) {
            paths = new ArrayList<String>();
        }
        int position = getIntent().getIntExtra("position", 0);

        picture_index = (TextView) findViewById(R.id.picture_index);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PicturePagerAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // The pager may adjust this index to a valid one. Reading getCurrentItem back makes the
        // first label match the page actually shown.
        pager.setCurrentItem(position);
        showIndex(pager.getCurrentItem());
    }

    private void showIndex(int position) {
        // A single picture gets no counter. Position 0 of 3 shows "1/3".
        if (paths.size() > 1) {
            picture_index.setText((position + 1) + "/" + paths.size());
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's view is also the key object returned by instantiateItem.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            NetworkImageView image = new NetworkImageView(PictureViewerActivity.this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageUriPath(paths.get(position));
            // A tap on any page reaches onClick, which closes the viewer.
            image.setOnClickListener(PictureViewerActivity.this);
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the pager no longer keeps near the current one.
            container.removeView((View) object);
        }
    }
}
