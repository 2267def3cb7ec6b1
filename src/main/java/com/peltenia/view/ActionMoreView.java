/*
 * Controls an activity's action-bar overflow menu. The constructor finds the menu icon and title
 * views, and a tap on the icon logs an event and opens a PopupMenu. The popup is inflated once and
 * reused, so before each show its ring-tips check state and item visibility are refreshed from
 * LocalConfig and LoginService. Item taps go to onMenuItemClicked, which records a StatisticsUtil
 * event for most items and then toggles notifications, opens screens, clears the cache on a worker
 * thread or switches servers. isShowMenu tracks whether the popup is open, which lets showMenu
 * toggle it.
 */
package com.peltenia.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.igexin.sdk.PushManager;
import com.peltenia.activity.AboutUsActivity;
import com.peltenia.activity.DemoTestActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.FileUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.business.LoginService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.official.ZozoFuncActivity;
import com.peltenia.passwd.activity.ResetPasswordActivity;
import com.peltenia.statistics.StatisticsUtil;

public class ActionMoreView implements View.OnClickListener {
    private Activity activity;
    public ImageView actionbar_menu;
    public TextView title_app;
    /**
     * Created on the first open and kept afterwards, so later opens reuse the same menu instance
     * and its anchor.
     */
    PopupMenu popup;
    /**
     * Set to true when the popup is shown and reset to false by its dismiss listener; showMenu
     * reads it to choose between dismissing and opening.
     */
    boolean isShowMenu = false;

    public ActionMoreView(Activity mainActivity) {
        this.activity = mainActivity;
        // Either view may be missing from the activity layout, so the click listener is attached
        // only when the icon exists.
        actionbar_menu = (ImageView) mainActivity.findViewById(R.id.actionbar_menu);
        title_app = (TextView) mainActivity.findViewById(R.id.title_app);

        if (actionbar_menu != null) {
            actionbar_menu.setOnClickListener(this);
        }
        // When LogUtil.TESTSERVER is true the layout must contain title_app, because the view is
        // used here without a null check.
        if (LogUtil.TESTSERVER) {
            title_app.setText("左左 测试");
        }
    }

    protected void onMenuItemClicked(MenuItem menuItem) {
        if (menuItem != null) {
            switch (menuItem.getItemId()) {
                case R.id.menu_ring_tips: {
                    // isChecked still holds the state from before the tap, so each branch flips
                    // the item by hand and saves the new ring preference.
                    if (menuItem.isChecked()) {
                        LocalConfig.setMessageRing(false);
                        StatisticsUtil.onEvent(activity, "more_notice_sound", "off");
                        menuItem.setChecked(false);
                        // The chat options are read, changed and written back, so only the
                        // background-notice and sound/vibrate flags change.
                        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
                        options.setShowNotificationInBackgroud(false);
                        options.setNotifyBySoundAndVibrate(false);
                        EMChatManager.getInstance().setChatOptions(options);

                        try {
                            // Turning the ring off also stops the push service; a failure is only
                            // printed, so the rest of the action has already taken effect.
                            PushManager.getInstance().stopService(activity.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        StatisticsUtil.onEvent(activity, "more_notice_sound", "on");
                        LocalConfig.setMessageRing(true);
                        menuItem.setChecked(true);
                        EMChatOptions options = EMChatManager.getInstance().getChatOptions();
                        options.setShowNotificationInBackgroud(true);
                        options.setNotifyBySoundAndVibrate(true);
                        EMChatManager.getInstance().setChatOptions(options);

                        try {
                            // Turning the ring on starts the push service again with the
                            // application context instead of the activity.
                            PushManager.getInstance().initialize(activity.getApplicationContext());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
                break;

                case R.id.menu_reset_pwd: {
                    StatisticsUtil.onEvent(activity, "more_modify_password");
                    ActivityUtil.startActivity(activity, ResetPasswordActivity.class);
                }
                break;

                case R.id.menu_clearcache: {
                    StatisticsUtil.onEvent(activity, "more_clear");
                    // Cache clearing runs on the database handler thread, and the toast uses the
                    // application context so it does not depend on this activity.
                    ZozoHandlerThreadFactory.getDataBaseThread().post(new Runnable() {

                        @Override
                        public void run() {
                            FileUtil.clearCache();
                            ToastUtil.showShort(App.getInstance().getApplicationContext(), "缓存已清除");
                        }
                    });
                }
                break;
                case R.id.menu_rating: {
                    StatisticsUtil.onEvent(activity, "more_score");
                    // Builds the store listing address from this app's package name and opens it
                    // with ACTION_VIEW; if no app can handle the intent, startActivity throws
                    // ActivityNotFoundException.
                    String uri = "https://play.google.com/store/apps/details?id="
                            + activity.getPackageName();
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    activity.startActivity(rateIntent);
                }
                break;
                case R.id.menu_feedback: {
                    StatisticsUtil.onEvent(activity, "more_feedback");
                    StatisticsUtil.startFeedBackActivity(activity);
                }
                break;

                case R.id.menu_about_us: {
                    StatisticsUtil.onEvent(activity, "more_aboutus");
                    ActivityUtil.startActivity(activity, AboutUsActivity.class);
                }
                break;

                case R.id.menu_share: {
                    StatisticsUtil.onEvent(activity, "more_share");
                    // The share service is first set up with the user's share code and then
                    // triggered.
                    ZOZOBusinessService.getInstance().getmShareService().intShare(activity, LoginService.getInsetense().getShareCode());
                    ZOZOBusinessService.getInstance().getmShareService().onShareClick(activity);
                }
                break;

                case R.id.menu_recommend: {
                    StatisticsUtil.onEvent(activity, "more_apps");
                }
                break;
                case R.id.menu_test: {
                    ActivityUtil.startActivity(activity, DemoTestActivity.class);
                }
                break;
                case R.id.menu_server_change: {
                    // The stored flag is set to the opposite of the current runtime value and then
                    // read back into LogUtil.TESTSERVER, so both agree before the logout and the
                    // toast.
                    LocalConfig.setUserTestServer(!LogUtil.TESTSERVER);
                    LogUtil.TESTSERVER = LocalConfig.getUserTestServer();
                    ActivityUtil.logout(activity);
                    if (LogUtil.TESTSERVER) {
                        ToastUtil.showToast("环境已切换到测试环境");
                    } else {
                        ToastUtil.showToast("环境已切换到正式环境");
                    }
                }
                break;

                case R.id.official_config: {
                    ActivityUtil.startActivity(activity, ZozoFuncActivity.class);
                }
			break;

            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {

                case R.id.actionbar_menu:
                    StatisticsUtil.onEvent(activity, "homepage_more");
                    // Passing actionbar_menu anchors the popup under the icon.
                    onPopupButtonClick(actionbar_menu);
                    break;
            }
        }

    }


    /**
     * 打开或关闭menu
     */
    public void showMenu() {
        // Does nothing when the layout has no menu icon. When the menu is open it dismisses it,
        // and the dismiss listener clears isShowMenu; otherwise it opens the menu.
        if (actionbar_menu != null) {
            if (isShowMenu) {
                if (popup != null) {
                    popup.dismiss();
                }
            } else {
                onPopupButtonClick(actionbar_menu);
            }
        }

    }



    public void onPopupButtonClick(View button) {
        if (activity != null) {
            // The anchor is fixed when the popup is first created, so later calls with a different
            // button still show it at the first anchor.
            if (popup == null) {
                popup = new PopupMenu(activity, button);
                popup.getMenuInflater().inflate(R.menu.home_mainpage, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onMenuItemClicked(item);
                        // Returning false reports the click as not consumed by this listener.
                        return false;
                    }
                });
            }

            // The check state is restored from LocalConfig on every show, because the reused popup
            // would otherwise keep its earlier state.
            if (LocalConfig.getMessageRing()) {
                popup.getMenu().findItem(R.id.menu_ring_tips).setChecked(true);
            } else {
                popup.getMenu().findItem(R.id.menu_ring_tips).setChecked(false);
            }
            // Reset-password shows only for a logged-in account that is not third-party. The
            // isThird check runs last and overrides the login result: logged in and third-party
            // gives hidden.
            if (LoginService.getInsetense().isLogin()) {
                popup.getMenu().findItem(R.id.menu_reset_pwd).setVisible(true);
            } else {
                popup.getMenu().findItem(R.id.menu_reset_pwd).setVisible(false);
            }
            if (LoginService.getInsetense().isThird()) {
                popup.getMenu().findItem(R.id.menu_reset_pwd).setVisible(false);
            }

            // The server-switch and official-config items are hidden on every show, whatever the
            // other state.
            popup.getMenu().findItem(R.id.menu_server_change).setVisible(false);
            if (LoginService.getInsetense().isLogin()) {
            }

            popup.getMenu().findItem(R.id.official_config).setVisible(false);
            popup.show();
            isShowMenu = true;
            // The dismiss listener is set again on each show; it resets isShowMenu so that the
            // next showMenu opens the menu instead of dismissing it.
            popup.setOnDismissListener(new PopupMenu.OnDismissListener() {
                @Override
                public void onDismiss(PopupMenu menu) {
                    isShowMenu = false;
                }
            });
        }

    }
}
