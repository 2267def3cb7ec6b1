package com.peltenia.promise;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.view.LoginRegistView;

import com.peltenia.mobile.R;

/**
 * The row of users who joined the promise plan, on the promise screen: one avatar with the name
 * under it per user, in the activity's promised_friends LinearLayout. A tap opens that user's
 * home page, or the login sheet when nobody is logged in.
 */
public class PromisedFriendsView {

    private final Activity activity;
    private final LinearLayout container;
    private LoginRegistView loginRegistView;
    private String type;

    public PromisedFriendsView(Activity activity) {
        this.activity = activity;
        container = (LinearLayout) activity.findViewById(R.id.promised_friends);
    }

    /**
     * Asks for the users of this promise type; they arrive as a SimpleUserInfo event, which the
     * screen hands to updateView.
     */
    public void init(String type) {
        this.type = type;
        CommonService.getInsetense().getPromiseFriends(type);
    }

    public void setLoginRegistView(LoginRegistView loginRegistView) {
        this.loginRegistView = loginRegistView;
    }

    /**
     * Users of another type (the other screen's answer, arriving late) are left out.
     */
    public void updateView(SimpleUserInfo info) {
        if (type != null && !type.equals(info.type)) {
            return;
        }
        container.removeAllViews();
        int size = dp(50);
        for (final SimpleUserInfo.InnerInfo user : info.users) {
            LinearLayout item = new LinearLayout(activity);
            item.setOrientation(LinearLayout.VERTICAL);
            item.setGravity(Gravity.CENTER_HORIZONTAL);
            item.setPadding(dp(6), dp(6), dp(6), dp(6));

            NetworkImageView avatar = new NetworkImageView(activity);
            avatar.setImageUriPath(user.userAvator + "_avatar");
            item.addView(avatar, new LinearLayout.LayoutParams(size, size));

            TextView name = new TextView(activity);
            name.setText(user.userName);
            name.setSingleLine(true);
            name.setEllipsize(TextUtils.TruncateAt.END);
            name.setGravity(Gravity.CENTER);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            name.setTextColor(0xFF555555);
            item.addView(name, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LoginService.getInsetense().isLogin()) {
                        if (loginRegistView != null) {
                            loginRegistView.showActionSheet("登录左左，在左左遇到他");
                        }
                        return;
                    }
                    Intent it = new Intent();
                    it.setClass(activity, UserHomeActivity.class);
                    it.putExtra("uid", user.userId);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(it);
                }
            });
            container.addView(item);
        }
    }

    private int dp(int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density + 0.5f);
    }
}
