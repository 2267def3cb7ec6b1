package com.peltenia.app.util;

import android.view.View;

public class ResUtil {

    /**
     * 用资源 resId 作为 view 的背景
     */
    public static void setImageBackground(View view, int resId) {
        view.setBackgroundResource(resId);
    }
}
