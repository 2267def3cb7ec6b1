package com.peltenia.widget;

import android.content.Context;

/**
 * ActionSheet whose buttons are drawn in red, for the prompts that send the user off to fix
 * something first (for example "去设置"). Cancel keeps the plain colour.
 */
public class ActionSheetNegtive extends ActionSheet {

    private static final int NEGATIVE_TEXT_COLOR = 0xFFE53935;

    public static ActionSheetNegtive create(Context context) {
        return new ActionSheetNegtive(context);
    }

    protected ActionSheetNegtive(Context context) {
        super(context, NEGATIVE_TEXT_COLOR);
    }
}
