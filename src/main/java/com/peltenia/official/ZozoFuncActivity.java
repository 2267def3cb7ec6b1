/*
 * Shows a screen with one button; a tap asks CommonService to save the test articles and shows a
 * short toast right away.
 */
package com.peltenia.official;

import android.os.Bundle;
import android.view.View;

import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.mobile.R;

/**
 * Official tools behind the home menu's "official config" item: saves the demo discover cards.
 */
public class ZozoFuncActivity extends CustomTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zozo_func);
        findViewById(R.id.btn_save_test_cards).setOnClickListener(this);
    }

    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("官方功能", null);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save_test_cards) {
            // The toast follows the call at once; nothing on this screen reports when or whether
            // the save finishes.
            CommonService.getInsetense().testSaveArtical();
            ToastUtil.showShort(this, "测试文章保存中");
        }
    }
}
