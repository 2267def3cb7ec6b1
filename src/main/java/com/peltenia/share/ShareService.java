package com.peltenia.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.sso.UMSsoHandler;
import com.peltenia.business.CommonService;
import com.peltenia.business.ZOZOBusinessService;

/**
 * Shares the app (with the user's invite code) or a web page. Each share is prepared by an
 * "int" call and then handed to the platform's ACTION_SEND chooser by the matching click call.
 */
public class ShareService {

    private static final String APP_URL = "http://www.app-home.example/";

    private final Controller controller = new Controller();
    private String shareTitle;
    private String shareText;
    private String webTitle;
    private String webText;

    public static ShareService g() {
        return ZOZOBusinessService.getInstance().getmShareService();
    }

    public Controller getController() {
        return controller;
    }

    public void intShare(Activity activity, String shareCode) {
        shareTitle = "左左";
        shareText = "我在用左左，来左左遇到他吧！" + APP_URL;
        if (!TextUtils.isEmpty(shareCode)) {
            shareText = shareText + " 我的邀请码：" + shareCode;
        }
    }

    /**
     * Opens the chooser for the app share and records the share for the member statistics.
     */
    public void onShareClick(Activity activity) {
        startChooser(activity, shareTitle, shareText);
        CommonService.getInsetense().doShare();
    }

    public void intShareWeb(Activity activity, String url, String content, String title, String imageUrl) {
        webTitle = title;
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title).append('\n');
        }
        if (!TextUtils.isEmpty(content)) {
            text.append(content).append('\n');
        }
        text.append(url);
        webText = text.toString();
    }

    public void onShareClickWeb(Activity activity) {
        startChooser(activity, webTitle, webText);
    }

    private void startChooser(Activity activity, String title, String text) {
        if (activity == null || TextUtils.isEmpty(text)) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(title)) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        send.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, "分享到"));
    }

    public static class Controller {
        private final Config config = new Config();

        public Config getConfig() {
            return config;
        }
    }

    public static class Config {
        /**
         * The handler that finishes a platform sign-on started for this request code. Sharing goes
         * through the platform chooser, which signs on to nothing, so there is none.
         */
        public UMSsoHandler getSsoHandler(int requestCode) {
            return null;
        }
    }
}
