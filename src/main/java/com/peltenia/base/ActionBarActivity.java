package com.peltenia.base;

import android.os.Bundle;
import android.view.Window;

/**
 * Base of the screens that draw their own action bar in their layout, so the window has no title.
 */
public abstract class ActionBarActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
