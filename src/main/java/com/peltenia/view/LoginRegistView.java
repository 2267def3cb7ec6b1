/*
 * Shows a login/register action sheet for a given activity. Choosing login or register opens that
 * screen, and any other choice just dismisses the sheet. The last sheet is kept so a second one is
 * not opened while it is still showing.
 */
package com.peltenia.view;

import android.app.Activity;
import android.view.View;

import com.peltenia.app.ActivityUtil;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.widget.ActionSheet;

public class LoginRegistView {
    ActionSheet mLoginAndRegisterActionSheet;    
    Activity context;
    public LoginRegistView(Activity context){
        this.context = context;
    }

    /**
     * Button indices follow the addButton order: 0 is login and 1 is register. The cancel button
     * falls into the default case.
     */
    public void showActionSheet(String titleString) {
        if (mLoginAndRegisterActionSheet == null ||
            !mLoginAndRegisterActionSheet.isShowing()) {
            final ActionSheet actionSheet = ActionSheet.create(context);
            actionSheet.setMainTitle(titleString);
            actionSheet.addButton("登录", 3);
            actionSheet.addButton("注册", 3);
            actionSheet.addCancelButton(R.string.cancel);
            actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                @Override
                public void OnClick(View clickedView, int which) {
                    switch (which) {
                    case 0:
                        ActivityUtil.startActivity(context, LoginActivity.class);
                        break;
                    case 1:
                        ActivityUtil.startActivity(context, RegisterActivity.class);
                        break;
                    default:
                        break;
                    }
                    actionSheet.superDismiss();
                }
            });
            actionSheet.show();
            mLoginAndRegisterActionSheet = actionSheet;
        }
    }
}
