package com.peltenia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenia.mobile.R;

/**
 * Message dialog with up to two buttons, or a loading line (setProgressText). It is MatchingDialog
 * without the rotating hint. Its layout is R.layout.custom_dialog; the view fields are bound in
 * setContentView, so it must run before any setter.
 */
public class CustomDialog extends BaseDialog {

    public static final int WHICH_NEGATIVE = 0;
    public static final int WHICH_POSITIVE = 1;

    TextView title;
    TextView text;
    TextView lBtn;
    TextView rBtn;
    LinearLayout progressLayout;
    TextView progressText;

    boolean canCancelOuside = true;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        getWindow().setWindowAnimations(R.style.dialog_in_out_animation);
    }

    @Override
    public boolean isNeedHideStatusV6() {
        return true;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        title = (TextView) findViewById(R.id.dialogTitle);
        text = (TextView) findViewById(R.id.dialogText);
        lBtn = (TextView) findViewById(R.id.dialogLeftBtn);
        rBtn = (TextView) findViewById(R.id.dialogRightBtn);
        lBtn.setVisibility(View.GONE);
        rBtn.setVisibility(View.GONE);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        progressText = (TextView) findViewById(R.id.progress_text);
        // A tap on the backdrop dismisses only while canCancelOuside is true.
        findViewById(R.id.dialog_bg).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (canCancelOuside) {
                    dismiss();
                }
            }
        });
        // Taps inside the body are consumed here and do not reach the backdrop.
        findViewById(R.id.dialogRoot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        canCancelOuside = canceledOnTouchOutside;
    }

    public CustomDialog setTitle(String stitle) {
        if (stitle != null) {
            title.setText(stitle);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        return this;
    }

    public CustomDialog setMessage(CharSequence ss) {
        if (ss != null) {
            text.setText(ss);
            text.setContentDescription(ss);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * A null listener hides the button. A click reports WHICH_NEGATIVE and then dismisses.
     */
    public CustomDialog setNegativeButton(String tif, final OnClickListener pl) {
        setButton(lBtn, tif, pl, WHICH_NEGATIVE);
        return this;
    }

    /**
     * A null listener hides the button. A click reports WHICH_POSITIVE and then dismisses.
     */
    public CustomDialog setPositiveButton(String tif, final OnClickListener nl) {
        setButton(rBtn, tif, nl, WHICH_POSITIVE);
        return this;
    }

    private void setButton(TextView btn, String tif, final OnClickListener l, final int which) {
        if (l == null) {
            btn.setVisibility(View.GONE);
            return;
        }
        btn.setText(tif);
        btn.setContentDescription(tif);
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                l.onClick(CustomDialog.this, which);
                dismiss();
            }
        });
    }

    public void setProgressText(String contentText) {
        // Null or empty text hides the whole progress line.
        if (!TextUtils.isEmpty(contentText)) {
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(contentText);
        } else {
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void dismiss() {
        try {
            // A dismiss after the owning activity's window is gone throws; it is swallowed as in
            // MatchingDialog.
            super.dismiss();
        } catch (Exception ex) {
        }
    }
}
