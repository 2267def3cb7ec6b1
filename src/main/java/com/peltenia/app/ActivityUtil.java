/*
 * Gathers static helpers that build Intents and start activities: by target class with optional
 * extras, flags or a request code, by URL through ACTION_VIEW, or into WebViewActivity with a URL
 * or a CardInfo. Web screens and the post-login screens are entered with a slide-from-right
 * transition. logout posts an event and restarts at the welcome screen in a cleared task. intoMain
 * routes after startup: a logged-out user goes to the welcome screen, and a logged-in user goes
 * either to the profile editor or to the main home screen.
 */
package com.peltenia.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.WebViewActivity;
import com.peltenia.activity.WelcomeActivityV2;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CardInfo;
import com.peltenia.event.CommonEvent;
import com.peltenia.im.IMService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.statistics.StatisticsUtil;

import de.greenrobot.event.EventBus;

public class ActivityUtil {
    
    /**
     * The URL is parsed into a Uri, and the system picks whichever app handles ACTION_VIEW for it.
     */
    public static void startActivityUrlView(Activity activity,String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(it);
    }

    /**
     * Uses the fixed request code 1, so the caller's onActivityResult must match on 1.
     */
    public static void startActivityUrlViewForResult(Activity activity,String url) {
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivityForResult(it, 1);
    }

    /**
     * Delegates with null extras, so the Intent carries none.
     */
    public static void startActivity (Activity activity,Class<?> cls) {
        startActivity(activity,cls, null);
    }

    /**
     * setFlags replaces any flags rather than adding to them.
     */
    public static void startActivity (Activity activity, Class<?> cls, int flags) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(flags);
        activity.startActivity(intent);
    }
    
    /**
     * NEW_TASK with CLEAR_TASK drops the whole back stack, making the welcome screen the only
     * activity; NEW_TASK also allows a non-Activity Context. CommonEvent(13) is posted on the
     * default EventBus before the start.
     */
    public static void logout(Context context){
        Intent it = new Intent();
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        it.setClass(context, WelcomeActivityV2.class);
        EventBus.getDefault().post(new CommonEvent(13));
        context.startActivity(it);
    }
    
    /**
     * An empty or null url does nothing. CLEAR_TOP finishes any activities above an existing
     * WebViewActivity, and title and content are only attached when non-empty.
     */
    public static void goWebActivity (Activity context, String url, String title, String content) {
        if (!TextUtils.isEmpty(url)) { // url不为空激活进入相应的WebViewActivity

            Intent it = new Intent();
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("url", url);
            if(!TextUtils.isEmpty(title)) {
                it.putExtra("title", title);
            }
            if(!TextUtils.isEmpty(content)) {
                it.putExtra("content", content);
            }
            it.setClass(context, WebViewActivity.class);
            context.startActivity(it);
            setExitToLeft(context);
            
        }
    }
    
    /**
     * Does nothing without a CardInfo holding a jumpURL; the whole CardInfo is passed under
     * "cardinfo" for WebViewActivity to read.
     */
    public static void goWebActivityCard(Activity context, CardInfo info) {
        if (info != null && !TextUtils.isEmpty(info.jumpURL)) { // url不为空激活进入相应的WebViewActivity
            
            Intent it = new Intent();
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            it.putExtra("cardinfo", info);
            it.setClass(context, WebViewActivity.class);
            context.startActivity(it);
            setExitToLeft(context);
        }
    }
    
    /**
     * Only takes effect when called right after startActivity or finish, as the callers here do.
     */
    public static void setExitToLeft (Activity context) {
        context.overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }
    
    // 进入主界面
    public static void intoMain (Activity activity,boolean showProfile) {
        // A logged-out user is sent to the welcome screen and the current activity is finished.
        if (!LoginService.getInsetense().isLogin()) {
            startActivity(activity, WelcomeActivityV2.class);
            activity.finish();
        }
        else {
            // Statistics are switched on and IM registration runs before either screen is chosen.
            StatisticsUtil.UMENG_ENABLE = true;
            IMService.g().registEaseMod();
            // The profile editor opens only when the profile still needs editing and showProfile
            // is true; the current activity is not finished on this path.
            if (LoginService.getInsetense().needEditUserProfile() && showProfile) {
                Intent it = new Intent();
                it.setClass(activity, EditUserHomeActivity.class);
                it.putExtra("uin", LoginService.getInsetense().getUserID());
                it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(it);
                setExitToLeft(activity);
            }
            else {
                startActivity(activity, MainHomeActivity.class);
                setExitToLeft(activity);
                activity.finish();
                // The start counter is read and saved on the business thread, so a stored count of
                // 4 becomes 5, and the new value is then read back for the log line.
                ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
                    
                    @Override
                    public void run () {
                        LocalConfig.saveStartTimes(LocalConfig.getStartTimes() + 1);
                        LogUtil.onTest("appStore intomain:" + LocalConfig.getStartTimes());
                    }
                });
                
            }
        }
    }

    /**
     * A null or empty Bundle is skipped, so the Intent carries no extras.
     */
    public static void startActivity (Activity activity, Class<?> cls, Bundle extras) {
        Intent intent = new Intent(activity, cls);
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /**
     * Flags are set, replacing any existing ones, before extras are added.
     */
    public static void startActivity (Activity activity, Class<?> cls, Bundle extras, int flags) {
        Intent intent = new Intent(activity, cls);
        intent.setFlags(flags);
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
    }

    /**
     * Delegates with null extras; the result returns with requestCode.
     */
    public static void startActivityForResult (Activity activity, Class<?> cls, int requestCode) {
        startActivityForResult(activity, cls, null, requestCode);
    }

    public static void startActivityForResult (Activity activity, Class<?> cls, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, cls);
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }

}
