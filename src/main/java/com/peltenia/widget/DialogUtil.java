package com.peltenia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.peltenia.mobile.R;

/**
 * Builds the app's dialogs. In the eight-argument builders the first listener belongs to the right
 * (positive) button and the second to the left one; a null listener hides its button, a null
 * title or message hides that line. The int argument is the dialog kind: every caller passes 230,
 * the plain message dialog, which is the only kind drawn here.
 */
public class DialogUtil {

    /** Full-screen transparent window: the layouts draw their own dimmed backdrop. */
    private static final int THEME = android.R.style.Theme_Translucent_NoTitleBar;

    public static CustomDialog createCustomDialog(Context context, int type, String title,
            CharSequence msg, String leftText, String rightText,
            DialogInterface.OnClickListener rightListener,
            DialogInterface.OnClickListener leftListener) {
        CustomDialog dialog = new CustomDialog(context, THEME);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeButton(leftText, leftListener);
        dialog.setPositiveButton(rightText, rightListener);
        return dialog;
    }

    public static MatchingDialog createMatchingDialog(Context context, int type, String title,
            CharSequence msg, String leftText, String rightText,
            DialogInterface.OnClickListener rightListener,
            DialogInterface.OnClickListener leftListener) {
        MatchingDialog dialog = new MatchingDialog(context, THEME);
        dialog.setContentView(R.layout.matching_dialog);
        dialog.setTitle(title);
        dialog.setMessage(msg);
        dialog.setNegativeButton(leftText, leftListener);
        dialog.setPositiveButton(rightText, rightListener);
        return dialog;
    }

    /**
     * A message dialog that a tap on the backdrop does not close: it must be answered with a
     * button (or the back key).
     */
    public static Dialog createWarningDialog(Context context, int type, String title,
            CharSequence msg, String leftText, String rightText,
            DialogInterface.OnClickListener rightListener,
            DialogInterface.OnClickListener leftListener) {
        CustomDialog dialog = createCustomDialog(context, type, title, msg, leftText, rightText,
                rightListener, leftListener);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Shows a guide layout over the whole screen; a tap anywhere closes it.
     */
    public static Dialog createUeDialog(Activity activity, int layout) {
        final BaseDialog dialog = new BaseDialog(activity, THEME);
        View content = activity.getLayoutInflater().inflate(layout, null);
        content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(content);
        return dialog;
    }

    /**
     * A loading dialog: spinner and text, no buttons; a tap on the backdrop does not close it.
     */
    public static CustomDialog showLoading(Activity activity, String content) {
        CustomDialog dialog = new CustomDialog(activity, THEME);
        dialog.setContentView(R.layout.custom_dialog);
        dialog.setProgressText(content);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
