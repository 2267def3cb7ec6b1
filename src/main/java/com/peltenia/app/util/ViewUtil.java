/*
 * View helpers for a fade-in, the status bar colour and dip-to-pixel conversion.
 */
package com.peltenia.app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;

public class ViewUtil {
    /**
     * In milliseconds, as AlphaAnimation.setDuration takes it.
     */
    private static final long FADE_DURATION = 300;

    /**
     * 显示 view 并淡入
     */
    public static void viewFadeIn(View view) {
        view.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(FADE_DURATION);
        view.startAnimation(animation);
    }

    /**
     * 把状态栏涂成 colorRes 的颜色 (Android 5.0 起才能设置状态栏颜色)
     */
    public static void initStatusBar(Window window, Activity activity, int colorRes) {
        if (Build.VERSION.SDK_INT >= 21) {
            // The translucent flag must be cleared and the bar-background flag set, or
            // setStatusBarColor has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(colorRes));
        }
    }

    public static int dip2px(Context context, int dip) {
        // Adding 0.5 before the int cast rounds to nearest: 3 dip at density 1.5 is 4.5, plus 0.5
        // gives 5 rather than 4.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
