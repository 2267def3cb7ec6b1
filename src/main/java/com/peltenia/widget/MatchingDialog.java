/*
 * A dialog built on BaseDialog whose views are looked up in setContentView(int), so that call must
 * come before any builder setter, since the setters dereference those fields. While the dialog is
 * up it cycles hint lines through a TextSwitcher: showNextWord shows the hint at the shared static
 * index, advances it and posts TYPE_UPDATE_TEXT three seconds later. handleMessage routes that
 * message back to showNextWord, and dismiss, cancelTextRunning and invisibleTextRunning remove
 * pending messages to end the loop. The setters return this and switch the title, message, count,
 * input, list and button views between visible and gone. Button and list taps call the supplied
 * listener and then dismiss.
 */
package com.peltenia.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.peltenia.app.util.LogUtil;
import com.peltenia.mobile.R;

public class MatchingDialog extends BaseDialog implements ViewSwitcher.ViewFactory{


    /**
     * The which value that the left button reports to its listener.
     */
    public static final int WHICH_NEGATIVE = 0;
    /**
     * The which value that the right button reports to its listener.
     */
    public static final int WHICH_POSITIVE = 1;

    TextSwitcher switch_text;
    /**
     * The only message code handleMessage reacts to.
     */
    public static final int TYPE_UPDATE_TEXT = 887;
    /**
     * Static, so all instances share one position in the hints and it carries over from one dialog
     * to the next.
     */
    public static int currentText = 0;
    /**
     * Five hint lines; showNextWord wraps at 5, so that number must match this length.
     */
    public static final String[] hint =  {"交流请使用文明用语",
            "正在努力匹配帅哥中",
            "请注意隐私安全哦",
            "双方聊天以匿名开始",
            "各说5句后可看对方资料"};

    TextView title;
    TextView text;
    TextView countText;
    TextView previewImage;
    TextView dummyFirstPreviewImage;
    ListView list;
    LinearLayout bodyLayout;
    LinearLayout progressLayout;
    TextView lBtn;
    TextView rBtn;
    EditText input_edit_text;
    TextView progressText;
    ImageView newLoading;

    View background;

    /**
     * Kept in step with setCanceledOnTouchOutside and read by the background click handler.
     */
    boolean canCancelOuside = true;

    String[] items;
    OnClickListener onArrayItemClick;
    LayoutInflater inflater;

    /**
     * Created without a Looper argument, so it is bound to the looper of the thread that
     * constructs the dialog, and the hint loop runs there.
     */
    private Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TYPE_UPDATE_TEXT:
                    showNextWord();
                    break;
            }
        }
    };

    /**
     * Lists items one row each; an items value of null gives zero rows.
     */
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return (items != null) ? items.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The inflater is created on first use and kept in the shared field.
            if (inflater == null) {
                inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            // A Holder is created only for freshly inflated rows; recycled rows reuse the Holder
            // stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_dialog_list_item, null);
                Holder h = new Holder();
                h.text = (TextView) convertView.findViewById(R.id.item_text);
                convertView.setTag(h);
            }
            Holder h = (Holder) convertView.getTag();
            if (h.text != null) {
                h.text.setText(items[position]);
                // A new listener is set on every bind so a recycled row reports its current
                // position.
                h.text.setOnClickListener(new CustomDialogItemOnClickListener(position));

                int paddingTop = h.text.getPaddingTop();
                int paddingLeft = h.text.getPaddingLeft();
                int paddingRight = h.text.getPaddingRight();
                int paddingBottom = h.text.getPaddingBottom();

                h.text.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
            }
            return convertView;
        }
    };

    public MatchingDialog(Context context) {
        super(context);
    }

    public MatchingDialog(Context context, int theme) {
        super(context, theme);
        // Only this constructor sets the window animation.
        getWindow().setWindowAnimations(R.style.dialog_in_out_animation);
    }

    protected MatchingDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public boolean isNeedHideStatusV6() {
        return true;
    }

    /**
     * Does nothing until setContentView has bound the switcher; after setFactory, getNextView is
     * present. Example: with currentText at 4, hint[4] is shown and the index wraps to 0.
     */
    public void showNextWord() {
        if (switch_text != null) {
            switch_text.setVisibility(View.VISIBLE);
            if (switch_text.getNextView() != null) {
                LogUtil.onTest("running settext");
                switch_text.setText(hint[currentText]);
                currentText++;
                if (currentText == 5) {
                    currentText = 0;
                }
            }

            // Each run schedules the next one, so the loop continues until TYPE_UPDATE_TEXT
            // messages are removed.
            myHandler.sendEmptyMessageDelayed(TYPE_UPDATE_TEXT,3000);
        }
    }


    @Override
    public void setContentView(int layoutResID) {
        // Every lookup below must succeed, because the calls made on lBtn, rBtn, switch_text and
        // background would throw on null.
        super.setContentView(layoutResID);
        title = (TextView) findViewById(R.id.dialogTitle);
        text = (TextView) findViewById(R.id.dialogText);
        countText = (TextView) findViewById(R.id.dialogCountText);
        dummyFirstPreviewImage = (TextView) findViewById(R.id.dummyfirstpreviewImage);
        previewImage = (TextView) findViewById(R.id.previewImage);
        lBtn = (TextView) findViewById(R.id.dialogLeftBtn);
        rBtn = (TextView) findViewById(R.id.dialogRightBtn);
        lBtn.setVisibility(View.GONE);
        rBtn.setVisibility(View.GONE);

        newLoading = (ImageView) findViewById(R.id.newLoading);
        switch_text = (TextSwitcher) findViewById(R.id.switch_text);
        // The factory must be in place before setText; TextSwitcher gets its two text views from
        // makeView.
        switch_text.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(getContext(),android.R.anim.fade_out);
        switch_text.setInAnimation(in);
        switch_text.setOutAnimation(out);

        bodyLayout = (LinearLayout) findViewById(R.id.bodyLayout);
        progressLayout = (LinearLayout) findViewById(R.id.progressLayout);
        input_edit_text = (EditText) findViewById(R.id.edit_dialog);
        progressText = (TextView) findViewById(R.id.progress_text);
        list = (ListView) findViewById(R.id.list);
        background = findViewById(R.id.dialog_bg);
        // Tapping the backdrop dismisses only when outside cancelling is enabled.
        background.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (canCancelOuside) {
                    dismiss();
                }

            }
        });

        // Setting a listener makes the root clickable, so touches on it are consumed there instead
        // of reaching its parent.
        findViewById(R.id.dialogRoot).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    public TextSwitcher getSwitcher() {
        return switch_text;
    }

    public TextView getRightBtn() {
        return rBtn;
    }

    public ImageView getLoadingImage() {
        return newLoading;
    }

    /**
     * Switches the body to list mode: message, count, buttons and bodyLayout are hidden and the
     * list is shown with no dividers.
     */
    public MatchingDialog setItems(String[] items, OnClickListener onClickListener) {
        this.items = items;
        text.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        lBtn.setVisibility(View.GONE);
        rBtn.setVisibility(View.GONE);
        bodyLayout.setVisibility(View.GONE);
        this.onArrayItemClick = onClickListener;
        list.setVisibility(View.VISIBLE);
        list.setAdapter(adapter);
        list.setDivider(null);
        list.setDividerHeight(0);
        return this;
    }

    /**
     * Sets whether the dialog is canceled when touched outside the window's
     * bounds. If setting to true, the dialog is set to be cancelable if not
     * already set.
     *
     * @param canceledOnTouchOutside Whether the dialog should be canceled when touched outside
     *                               the window.
     */
    @Override
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        super.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The local flag has to follow the base setting because outside taps are handled by the
        // background view.
        canCancelOuside = canceledOnTouchOutside;
    }

    /**
     * If the resource is missing, the exception is printed and setItems receives null, which shows
     * an empty list.
     */
    public MatchingDialog setItems(int itemsId, OnClickListener onClickListener) {
        String[] sitems = null;
        try {
            sitems = getContext().getResources().getStringArray(itemsId);
        } catch (Resources.NotFoundException nex) {
            nex.printStackTrace();
        }
        return setItems(sitems, onClickListener);
    }

    private class CustomDialogItemOnClickListener implements View.OnClickListener {

        int position;

        public CustomDialogItemOnClickListener(int which) {
            this.position = which;
        }

        @Override
        public void onClick(View v) {
            // With no listener, a tap neither reports nor dismisses; otherwise the position passes
            // through customWhichToCallBack before the callback runs.
            if (onArrayItemClick != null) {
                onArrayItemClick.onClick(MatchingDialog.this, customWhichToCallBack(position));
                dismiss();
            }

        }

    }

    /**
     * for custom dialog to override position index
     */
    protected int customWhichToCallBack(int which) {
        return which;
    }

    /**
     * A non-null title is shown and also copied into the message view's content description; null
     * hides the title.
     */
    public MatchingDialog setTitle(String stitle) {
        if (stitle != null) {
            title.setText(stitle);
            text.setContentDescription(stitle);
            title.setVisibility(View.VISIBLE);
            if (items == null) {
            }
        } else {
            title.setVisibility(View.GONE);
        }
        return this;
    }

    @Override
    public void setTitle(int stitle) {
        // Always makes the title visible, whatever the resource contains.
        title.setText(stitle);
        text.setContentDescription(getContext().getString(stitle));
        title.setVisibility(View.VISIBLE);
    }

    public MatchingDialog setMessageWithUrl(String ss) {
        // Null or empty hides the message; otherwise web URLs are auto-linked and made tappable
        // through LinkMovementMethod.
        if (ss != null && ss.length() != 0) {
            text.setAutoLinkMask(Linkify.WEB_URLS);
            text.setMovementMethod(LinkMovementMethod.getInstance());
            text.setText(ss);
            text.setContentDescription(ss);
            text.setLinkTextColor(getContext().getResources().getColor(R.color.login_error_url));

            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Always shows the message view, unlike the CharSequence overload, which hides it on null.
     */
    public MatchingDialog setMessage(int tip) {
        text.setText(tip);
        text.setContentDescription(getContext().getString(tip));
        text.setVisibility(View.VISIBLE);
        return this;
    }

    public MatchingDialog setMessage(CharSequence ss) {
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
     * The string is used as the hint, not the field contents; null hides the field.
     */
    public MatchingDialog setInput(String edit) {
        if (edit != null) {
            input_edit_text.setHint(edit);
            input_edit_text.setVisibility(View.VISIBLE);
        } else {
            input_edit_text.setVisibility(View.GONE);
        }
        return this;
    }

    public MatchingDialog setMessageWithEmo(String ss, float size) {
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
     * Null hides the count line; otherwise its text and content description are set.
     */
    public MatchingDialog setMessageCount(String ss) {
        if (ss != null) {
            countText.setText(ss);
            countText.setContentDescription(ss);
            countText.setVisibility(View.VISIBLE);
        } else {
            countText.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * Text beyond the given number of lines is cut with a trailing ellipsis.
     */
    public MatchingDialog setMessageMaxLine(int line){
        if(text != null){
            text.setMaxLines(line);
            text.setEllipsize(TextUtils.TruncateAt.END);
        }
        return this;
    }

    /**
     * Ids that are missing or that point to a view other than a TextView are silently skipped.
     */
    public MatchingDialog setText(String ss, int id) {
        View view = findViewById(id);
        if (view instanceof TextView) {
            TextView tv = (TextView) findViewById(id);
            if (tv != null) {
                tv.setText(ss);
                tv.setContentDescription(ss);
            }

        }
        return this;
    }

    /**
     * A null listener only hides the left button and leaves its text and old click handler as they
     * were.
     */
    public MatchingDialog setNegativeButton(String tif, final OnClickListener pl) {
        if (pl == null) {
            lBtn.setVisibility(View.GONE);
        } else {
            lBtn.setText(tif);
            lBtn.setContentDescription(tif);
            lBtn.setVisibility(View.VISIBLE);
            lBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pl != null) {
                        pl.onClick(MatchingDialog.this, WHICH_NEGATIVE);
                    }
                    dismiss();
                }
            });
            // A hook run each time a button is shown; here it does nothing, and subclasses may
            // override it.
            setSeperatorState();
        }
        return this;
    }

    /**
     * The right button reports WHICH_POSITIVE and then dismisses; a null listener hides it.
     */
    public MatchingDialog setPositiveButton(String tif, final OnClickListener nl) {
        if (nl == null) {
            rBtn.setVisibility(View.GONE);
        } else {
            rBtn.setText(tif);
            rBtn.setContentDescription(tif);
            rBtn.setVisibility(View.VISIBLE);
            rBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (nl != null) {
                        nl.onClick(MatchingDialog.this, WHICH_POSITIVE);
                    }
                    dismiss();
                }
            });
            setSeperatorState();
        }
        return this;
    }

    public void setPositiveButtonContentDescription(String contentDescription) {
        rBtn.setContentDescription(contentDescription);
    }

    public void setNegativeButtonContentDescription(String contentDescription) {
        lBtn.setContentDescription(contentDescription);
    }

    /**
     * The text comes from a resource id, and the content description comes from the same string.
     */
    public MatchingDialog setNegativeButton(int tif, final OnClickListener pl) {
        if (pl == null) {
            lBtn.setVisibility(View.GONE);
        } else {
            lBtn.setText(tif);
            lBtn.setContentDescription(getContext().getString(tif));
            lBtn.setVisibility(View.VISIBLE);
            lBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (pl != null) {
                        pl.onClick(MatchingDialog.this, WHICH_NEGATIVE);
                    }
                    dismiss();
                }
            });
            setSeperatorState();
        }
        return this;
    }

    /**
     * Same flow as the String overload, with the text taken from a resource.
     */
    public MatchingDialog setPositiveButton(int tif, final OnClickListener nl) {
        if (nl == null) {
            rBtn.setVisibility(View.GONE);
        } else {
            rBtn.setText(tif);
            rBtn.setContentDescription(getContext().getString(tif));
            rBtn.setVisibility(View.VISIBLE);
            rBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (nl != null) {
                        nl.onClick(MatchingDialog.this, WHICH_POSITIVE);
                    }

                    dismiss();
                }
            });
            setSeperatorState();
        }
        return this;
    }

    /**
     * Hides the message and count and adds the view at full width and wrapped height; bodyLayout
     * itself stays hidden if setItems ran earlier.
     */
    public MatchingDialog addView(View v) {
        text.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        countText.setVisibility(View.GONE);

        bodyLayout.addView(v, lp);
        return this;
    }

    /**
     * The caller supplies the layout params; the message and count are hidden as in the other
     * overload.
     */
    public MatchingDialog addView(View view, LinearLayout.LayoutParams layoutParams) {
        text.setVisibility(View.GONE);
        countText.setVisibility(View.GONE);
        bodyLayout.addView(view, layoutParams);
        return this;
    }

    public MatchingDialog setFirstDummyPreviewImage(Drawable drawable) {
        dummyFirstPreviewImage.setPadding(0, 0, 0, 0);
        dummyFirstPreviewImage.setCompoundDrawablePadding(0);
        // setCompoundDrawables keeps the drawable's existing bounds, so the caller must set them
        // or nothing is drawn; here the drawable goes below the text.
        dummyFirstPreviewImage.setCompoundDrawables(null, null, null, drawable);
        if (drawable != null) {
            dummyFirstPreviewImage.setVisibility(View.VISIBLE);
        } else {
            dummyFirstPreviewImage.setVisibility(View.GONE);
        }
        return this;
    }

    public MatchingDialog setPreviewImage(Drawable drawable) {
        previewImage.setPadding(0, 0, 0, 0);
        previewImage.setCompoundDrawablePadding(0);
        // The drawable goes to the left of the text and its bounds must already be set.
        previewImage.setCompoundDrawables(drawable, null, null, null);
        if (drawable != null) {
            previewImage.setVisibility(View.VISIBLE);
        } else {
            previewImage.setVisibility(View.GONE);
        }
        return this;
    }

    protected void setSeperatorState() {
        // TODO no need doing anything
    }

    private class Holder {
        TextView text;
    }

    /**
     * Stops the hint loop first so no message fires after the dialog is gone; any exception from
     * the base dismiss is discarded.
     */
    @Override
    public void dismiss() {
        // A dismissed dialog stops its hint loop.
        myHandler.removeMessages(TYPE_UPDATE_TEXT);
        try {
            super.dismiss();
        } catch (Exception ex) {
        }
    }

    public String getInputValue() {
        return null;
    }

    /**
     * Null or empty text hides the whole progress row.
     */
    public void setProgressText(String contentText){
        if(!TextUtils.isEmpty(contentText)){
            progressLayout.setVisibility(View.VISIBLE);
            progressText.setText(contentText);
        }else{
            progressLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View makeView() {
        // Called for each child the switcher creates, giving 18sp grey text anchored to the top
        // centre.
        TextView t = new TextView(getContext());
        t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        t.setTextSize(18);
        t.setTextColor(getContext().getResources().getColor(R.color.text_grey6));
        return t;
    }

    /**
     * Stops the loop and leaves the last hint on screen.
     */
    public void cancelTextRunning(){
        myHandler.removeMessages(TYPE_UPDATE_TEXT);
    }
    /**
     * Stops the loop and hides the switcher; the next showNextWord call makes it visible again.
     */
    public void invisibleTextRunning(){
        myHandler.removeMessages(TYPE_UPDATE_TEXT);
        switch_text.setVisibility(View.INVISIBLE);
    }
}
