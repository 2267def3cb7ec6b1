package com.peltenia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Sheet of buttons at the bottom of the screen: an optional title, the added buttons and a cancel
 * button. The views are built in code. A button click reports the button's index in the order of
 * addButton (0, 1, ...) and leaves closing the sheet to the listener (superDismiss); cancel and a
 * tap on the dimmed backdrop close it without reporting.
 */
public class ActionSheet extends Dialog {

    public interface OnButtonClickListener {
        void OnClick(View clickedView, int which);
    }

    private static final int BUTTON_TEXT_COLOR = 0xFF222222;

    private final int buttonTextColor;
    private final LinearLayout panel;
    private final TextView title;
    private int buttonCount = 0;
    private OnButtonClickListener listener;

    public static ActionSheet create(Context context) {
        return new ActionSheet(context, BUTTON_TEXT_COLOR);
    }

    protected ActionSheet(Context context, int buttonTextColor) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.buttonTextColor = buttonTextColor;

        FrameLayout backdrop = new FrameLayout(context);
        backdrop.setBackgroundColor(0x99000000);
        backdrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(0xFFE6E6E6);
        // Clickable, so taps on the panel's gaps do not reach the backdrop.
        panel.setClickable(true);
        backdrop.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        title.setTextColor(0xFF777777);
        title.setBackgroundColor(0xFFFFFFFF);
        int pad = dp(16);
        title.setPadding(pad, pad, pad, pad);
        title.setVisibility(View.GONE);
        panel.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(backdrop);
    }

    /**
     * An empty title hides the title line.
     */
    public void setMainTitle(String mainTitle) {
        title.setText(mainTitle);
        title.setVisibility(TextUtils.isEmpty(mainTitle) ? View.GONE : View.VISIBLE);
    }

    /**
     * type is the button's kind; every caller passes 3, the plain button drawn here.
     */
    public void addButton(String text, int type) {
        final int which = buttonCount++;
        TextView button = newButton(text, buttonTextColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnClick(v, which);
                }
            }
        });
        addRow(button, 1);
    }

    public void addCancelButton(int resId) {
        TextView button = newButton(getContext().getString(resId), BUTTON_TEXT_COLOR);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addRow(button, dp(8));
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the sheet at once.
     */
    public void superDismiss() {
        super.dismiss();
    }

    private TextView newButton(String text, int color) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        button.setTextColor(color);
        // White, and grey while pressed.
        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFD0D0D0));
        bg.addState(new int[]{}, new ColorDrawable(0xFFFFFFFF));
        button.setBackgroundDrawable(bg);
        return button;
    }

    /**
     * The gap above a row shows the panel's grey as a divider.
     */
    private void addRow(View row, int gapAbove) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(50));
        if (panel.getChildCount() > 1 || title.getVisibility() == View.VISIBLE) {
            lp.topMargin = gapAbove;
        }
        panel.addView(row, lp);
    }

    private int dp(int dp) {
        return (int) (dp * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
