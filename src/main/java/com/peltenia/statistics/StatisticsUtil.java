/*
 * Static facade that sends app analytics to two agents, MobclickAgent and TCAgent, and opens the
 * feedback screen through FeedbackAgent. The lifecycle hooks that take an activity name report to
 * TCAgent and log the name, and call MobclickAgent only when UMENG_ENABLE is set. The Context-only
 * hooks call MobclickAgent alone. UMENG_ENABLE is shared mutable state: it also gates both agents
 * in the id-only and label onEvent overloads, while the map-based overloads do not read it. Timed
 * events need a begin call and an end call with the same event id, and with the same primary key
 * for the keyed form.
 */
package com.peltenia.statistics;

import android.app.Activity;
import android.content.Context;

import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.peltenia.app.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class StatisticsUtil {
    public static final String TAG = "StatisticsUtil";


    //手动标记网络错误码
    public static final String JASON_PARSE_ERROR = "jason parse failed";
    public static final String NETWORK_ERROR = "response failed";
    public static final String UNKNOW_ERROR = "just failed";

    //友盟统计开关
    public static boolean UMENG_ENABLE = false;


    /**
     * @msg Feedback模块用户回复提示管理，同步反馈数据。
     */
    public static void enableNewReplyNotification(Activity context) {
        // A new FeedbackAgent is built on every call and nothing is kept; sync is the only step
        // taken.
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.sync();
    }

    /**
     * @msg FeedBack
     */
    public static void startFeedBackActivity(Activity context) {
        // Syncing before the screen opens lets it show replies fetched by this same call.
        FeedbackAgent agent = new FeedbackAgent(context);
        agent.sync();
        agent.startFeedbackActivity();
    }


    /**
     * @param mode: 日志模式，mode=true表示日志开启，mode=false表示日志关闭。
     * @msg 调试模式(即是否在logcat里面显示统计信息)
     */
    public static void setDebugMode(boolean mode) {
        MobclickAgent.setDebugMode(mode);
        // Setting debug mode also turns automatic location off, so any setAutoLocation(true) must
        // come after this call to stay in effect.
        setAutoLocation(false);
    }

    /**
     * @param enabled ：是否开启自动定位功能。
     * @msg 是否开启友盟自带的地理信息收集功能。
     */
    public static void setAutoLocation(boolean enabled) {
        MobclickAgent.setAutoLocation(enabled);
    }

    /**
     * @msg 更新友盟在线参数
     */
    public static void updateOnlineConfig(Context context) {
        MobclickAgent.updateOnlineConfig(context);
    }


    /**
     * @msg 启动或者进入Activitys
     */
    public static void onResume(Activity context, String activityName) {
        // With UMENG_ENABLE false only TCAgent records the resume; the log line is written either
        // way.
        if (UMENG_ENABLE) {
            MobclickAgent.onResume(context);
        }
        TCAgent.onResume(context);
        LogUtil.d(TAG, "onResume:" + activityName);
    }

    /**
     * @msg 退出或者离开Activitys
     */
    public static void onPause(Activity context, String activityName) {
        // Keep this gate the same as in onResume so the MobclickAgent resume and pause calls stay
        // paired for each screen.
        if (UMENG_ENABLE) {
            MobclickAgent.onPause(context);
        }
        TCAgent.onPause(context);
        LogUtil.d(TAG, "onPause:" + activityName);
    }


    /**
     * @msg 启动或者进入Activitys
     */
    public static void onResume(Context context) {
        // No UMENG_ENABLE check and no TCAgent call here, unlike the overload that takes an
        // activity name.
        MobclickAgent.onResume(context);
    }

    /**
     * @msg 退出或者离开Activitys
     */
    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * @msg 错误报告收集，当前为空实现
     */
    public static void onError(Context context) {
    }

    /**
     * @msg 手动上传异常信息
     */
    public static void reportError(Context mContext, String error) {
        MobclickAgent.reportError(mContext, error);
    }

    /**
     * @msg 用户自定义事件
     */
    public static void onEvent(Context context, String event_id, Map<String, String> map) {

        // A null context turns the call into a no-op for both agents; this map overload runs
        // whether or not UMENG_ENABLE is set.
        if (context != null) {
            MobclickAgent.onEvent(context, event_id, map);
            // TCAgent's label slot gets an empty string and the map carries the parameters.
            TCAgent.onEvent(context, event_id, "", map);
        }

    }

    /**
     * @msg 用户自定义事件
     */
    public static void onEvent(Context context, String event_id, String state, String errorInfo, String reqUrl) {

        if (context != null) {
            // The map uses the keys state, error and src. For example, onEvent(ctx, "api_fail",
            // NETWORK_ERROR, "timeout", url) sends {state: "response failed", error: "timeout",
            // src: url}. HashMap accepts nulls, so null arguments are stored as null values.
            Map<String, String> error = new HashMap<String, String>();
            if (error != null) {
                error.put("state", state);
                error.put("error", errorInfo);
                error.put("src", reqUrl);
                MobclickAgent.onEvent(context, event_id, error);
                TCAgent.onEvent(context, event_id, "", error);
            }
        }

    }


    /**
     * @msg 用户自定义事件
     */
    public static void onEvent(Context context, String event_id) {
        // While UMENG_ENABLE is false, an id-only event reaches neither agent.
        if (UMENG_ENABLE) {
            if (context != null) {
                MobclickAgent.onEvent(context, event_id);
                TCAgent.onEvent(context, event_id);
            }
        }

    }


    /**
     * @param label    事件标签
     * @msg 用户自定义事件
     */
    public static void onEvent(Context context, String event_id, String label) {
        // Same gating as the id-only overload; the label is passed unchanged to both agents.
        if (UMENG_ENABLE) {
            if (context != null) {
                MobclickAgent.onEvent(context, event_id, label);
                TCAgent.onEvent(context, event_id, label);
            }
        }

    }


    /**
     * @msg 计算事件发生次数。
     * 意义，分析这个事件一天内的发生次数或者定时器间隔时间用
     */
    public static void onEventBegin(Context context, String event_id) {
        // Reports only to MobclickAgent, with no flag or null check; close the event with
        // onEventEnd(context, event_id).
        MobclickAgent.onEventBegin(context, event_id);
    }

    public static void onEventBegin(final Context context, String event_id, Map<String, String> m, String primary) {
        // The same primary value must be passed to onEventEnd(context, event_id, primary) to close
        // this keyed event.
        MobclickAgent.onKVEventBegin(context, event_id, m, primary);
    }

    /**
     * @msg 计算事件发生次数。
     * 意义，分析这个事件一天内的发生次数或者定时器间隔时间用
     */
    public static void onEventEnd(final Context context, String event_id) {
        MobclickAgent.onEventEnd(context, event_id);
    }

    /**
     * @msg 与onKVEventBegin的参数对应
     */
    public static void onEventEnd(final Context context, String event_id, String primary) {
        MobclickAgent.onKVEventEnd(context, event_id, primary);
    }

    /**
     * @msg 自定义事件的另一种算法, 给定毫秒数和事件
     */
    public static void onEventDuration(Context context, String event_id, long duration) {
        // duration is a millisecond count recorded directly, so no begin and end pair is needed.
        MobclickAgent.onEventDuration(context, event_id, duration);
    }

    /**
     * @msg 自定义事件的另一种算法, 给定毫秒数和事件
     */
    public static void onEventDuration(Context context, String event_id, String label, long duration) {
        MobclickAgent.onEventDuration(context, event_id, label, duration);
    }

    /**
     * @msg 自定义事件的另一种算法, 给定毫秒数和事件
     */
    public static void onEventDuration(Context context, String event_id, Map<String, String> conutmap, long duration) {
        // Same as the other duration overloads, but the attributes go in a map instead of a single
        // label.
        MobclickAgent.onEventDuration(context, event_id, conutmap, duration);
    }
}
