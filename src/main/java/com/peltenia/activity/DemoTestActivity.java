/*
 * Hosts a single SuperAwesomeCardFragment created with argument 2 in R.id.container. It is added
 * only on first creation, since after recreation the fragment manager restores the existing
 * fragment.
 */
package com.peltenia.activity;

import android.os.Bundle;

import com.peltenia.base.CustomTitleActivity;
import com.peltenia.mobile.R;

public class DemoTestActivity extends CustomTitleActivity {
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_demo_test);

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, SuperAwesomeCardFragment.newInstance(2)).commit();
		}
	}
	
	@Override
	protected void initActionNavBar() {
		setpPaddingTitle("功能测试", null);
		
	}
	
	
}
