/*
 * Sets up process-wide services when the application starts: the Fresco image pipeline, a
 * background task for error statistics and a working directory, the EaseMob chat SDK with its
 * notification texts and connection listener, and then the AVOSCloud SDK. A static instance and a
 * main-looper Handler let other classes reach this object and the UI thread. registerChat and
 * unRegistChat add and remove the two broadcast receivers for new and acknowledged chat messages,
 * and exit also clears every notification. Chat connection state changes are turned into
 * CommonEvent posts on the default EventBus, and the entity manager factory is built lazily under
 * a lock.
 */
package com.peltenia.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.AVOSCloud;
import com.easemob.chat.ConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.OnMessageNotifyListener;
import com.easemob.chat.OnNotificationClickListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.FileUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.LoginService;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.event.CommonEvent;
import com.peltenia.im.IMService;
import com.peltenia.im.NewMessageBroadcastReceiver;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.EntityManagerFactory;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.mobile.persistence.QQEntityManagerFactory;
import com.peltenia.statistics.StatisticsUtil;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

/**
 * 应用程序入口Application<br/>
 * <p/>
 * 初始化放在 onCreate 里面
 */
public class App extends Application {

    /**
     * Passed together with APPKEY_ONLINE to AVOSCloud.initialize in initAVOS.
     */
    public static final String APPID_ONLINE = "YOUR_AVOS_APP_ID";

    public static final String APPKEY_ONLINE = "YOUR_AVOS_APP_KEY";

public static final String APP_ID= "YOUR_APP_ID";

    public static final String APP_KEY= "YOUR_APP_KEY";

    public static String KEY_IMG_DECODE;

    /**
     * Assigned at the start of onCreate, so getInstance returns null until the framework has
     * created the Application.
     */
    private static App instance;
    /**
     * Created when the class loads and bound to the main looper, so anything posted to it runs on
     * the UI thread whichever thread posts it.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 1024 * 1024 * 10 = 10,485,760 bytes, that is 10 MB.
     */
    private static int DISK_IMAGECACHE_SIZE = 1024*1024*10;
    private static Bitmap.CompressFormat DISK_IMAGECACHE_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;

    /**
     * Bitmap.compress ignores the quality hint for PNG, which is lossless.
     */
    private static int DISK_IMAGECACHE_QUALITY = 100;

    public static final String TAG = App.class.getSimpleName();
    /**
     * Built on first call to getEntityManagerFactory and kept for the life of the process.
     */
    private EntityManagerFactory emFactory;

    /**
     * Created on the first registerChat and reused afterwards, so the same object is later
     * unregistered.
     */
    private NewMessageBroadcastReceiver msgReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other setup so code that runs later, including the posted background
        // task, can call getInstance.
        instance = this;
        LogUtil.onTest("app do oncreat");
        // Fresco must be initialized before any of its views are inflated; doing it in
        // Application.onCreate puts it ahead of every activity.
        Fresco.initialize(this);
        // The statistics hook and directory creation run on the business thread, so onCreate
        // returns without waiting for them.
        ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable(){
            @Override
            public void run()
            {
                StatisticsUtil.onError(App.this);
                FileUtil.createDirectory(FileUtil.ZOZO);

            }});

        initEaseMod();
        initAVOS();
    }


    private void initAVOS()
    {
        AVOSCloud.initialize(this, APPID_ONLINE,
                APPKEY_ONLINE);
        // The reflective call below then passes false to the boolean overload; getDeclaredMethod
        // finds it even if it is not public, and invoke ignores the receiver for a static method,
        // so passing the Class object works. Any reflection failure is caught and only logged, so
        // startup goes on.
        AVOSCloud.showInternalDebugLog();
        try {
            Class<?> avosclass = Class.forName("com.avos.avoscloud.AVOSCloud");
            Method enableLogMethod = avosclass.getDeclaredMethod(
                    "showInternalDebugLog", boolean.class);
            enableLogMethod.setAccessible(true);
            enableLogMethod.invoke(avosclass, false);
            com.avos.avoscloud.LogUtil.avlog.i("successed enable avoscloud logs");
        } catch (Exception e) {
            com.avos.avoscloud.LogUtil.avlog.i("failed enable avoscloud logs");
        }
    }
    private void initEaseMod()
    {
        LogUtil.d("DemoApplication", "Initialize EMChat SDK");
        // Application.onCreate runs once in every process of the app, so the process name is
        // looked up first and chat setup happens only when a non-empty name is found for this pid.
        int pid = android.os.Process.myPid();
        String processAppName = getAppName(pid);
        if (processAppName != null && !processAppName.equals("")) {
            EMChat.getInstance().init(getApplicationContext());

            //debugmode设为true后，就能看到sdk打印的log了
            EMChat.getInstance().setDebugMode(false);


            EMChatOptions options = EMChatManager.getInstance().getChatOptions();
         // The saved message-ring setting switches background notifications and sound-plus-vibrate
         // on or off together.
         if(LocalConfig.getMessageRing())
         {

             options.setShowNotificationInBackgroud(true);
             options.setNotifyBySoundAndVibrate(true);


         }else
         {
             options.setShowNotificationInBackgroud(false);
             options.setNotifyBySoundAndVibrate(false);

         }
            // All three acknowledgement kinds are turned off.
            options.setRequireAck(false);
            options.setRequireDeliveryAck(false);
            options.setRequireServerAck(false);
            options.setNoticeBySound(true);
            options.setNoticedByVibrate(false);
            options.setNotifyText(new OnMessageNotifyListener() {

                @Override
                public String onSetNotificationTitle(EMMessage message) {
                    //修改标题
                    return "好友消息";
                }

                @Override
                public String onNewMessageNotify(EMMessage message) {
                    //设置状态栏的消息提示
                    String ticker = "";
                    TextMessageBody txtBody = (TextMessageBody) message.getBody();
                    txtBody.getMessage();
                    // Three outcomes: a message sent by the logged-in user gives an empty ticker,
                    // a message addressed to someone else gives an empty ticker, and only a
                    // message to the current user goes on to the anonymous check and decoding.
                    if(message.getFrom()
                            .equals(LoginService
                                    .getInsetense().getUserID()))
                    {
                        ticker = "";
                        LogUtil.onTest("来源方一致，不处理");
                        // 来源方一致，不处理，
                    }else if(!message.getTo().equals(LoginService
                            .getInsetense().getUserID()))
                    {
                        ticker = "";
                        LogUtil.onTest("来源方一致，不处理");
                        // 接收方不是当前用户，不处理
                    }else {
                        try {
                            // If reading the attribute throws, the stack trace is printed and the
                            // message is handled as an ordinary one below.
                            if (message.getIntAttribute("anonymous") == 1) {
                                // 这是一条匿名消息
                                RamdonTalkService.handleAnonymousMessage(message);
                                return "收到一条匿名消息哦~";
                            }
                        } catch (EaseMobException e) {
                            e.printStackTrace();
                        }
                        ZoZoChatMessage chatMessage= null;
                        try {
                            // A decode failure leaves chatMessage null, which produces an empty
                            // ticker.
                            chatMessage = IMService.decodeAvosMessage(message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(chatMessage == null)
                        {

                            ticker = "";
                        }else
                        {
                            // 这里返回的Ticker将会是通知栏的描述符信息
                            ticker = "你的好友"+chatMessage.getMessageFrom()+"发来了一条消息哦";
                        }

                    }
                    return ticker;
                }

                @Override
                public String onLatestMessageNotify(EMMessage message,
                                                    int fromUsersNum, int messageNum) {
                    //修改多个好友发消息时，在状态栏的提示
                    return fromUsersNum + "个好友，发来了" + messageNum + "条消息";
                }

                @Override
                public int onSetSmallIcon(EMMessage message) {
                    //修改小图标
                    return R.drawable.iconnotify;
                }

            });
            options.setOnNotificationClickListener(new OnNotificationClickListener() {

                @Override
                public Intent onNotificationClick(EMMessage message) {
                    Intent it = new Intent();
                    it.setClass(App.this, MainHomeActivity.class);
                    it.putExtra("index", 2);
                    return it;
                }
            });
            //debugmode设为true后，就能看到sdk打印的log了
            EMChat.getInstance().setDebugMode(false);
            // Connection changes are forwarded as EventBus events by MyConnectionListener.
            EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
        }
    }
    /**
     * Plays the default notification sound once through a new MediaPlayer; prepare is synchronous,
     * and any of the declared exceptions reach the caller.
     */
    private void soundRing(Context context) throws IllegalArgumentException,
            SecurityException, IllegalStateException, IOException {
        MediaPlayer mp = new MediaPlayer();
        mp.reset();
        mp.setDataSource(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        mp.prepare();
        mp.start();
    }
    /**
     * Uses the sender id from the intent to find the conversation, marks the message with the
     * given id as acked, and leaves things unchanged if either lookup returns null.
     */
    private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgid = intent.getStringExtra("msgid");
            String from = intent.getStringExtra("from");

            EMConversation conversation = EMChatManager.getInstance().getConversation(from);
            if (conversation != null) {
                // 把message设为已回执
                EMMessage msg = conversation.getMessage(msgid);
                if (msg != null) {
                    msg.isAcked = true;
                }
            }
            // abortBroadcast only has an effect on an ordered broadcast, where it stops receivers
            // below priority 5 from seeing this one.
            abortBroadcast();
        }
    };

    /**
     * 注册消息相关的receiver
     */
    public void registerChat(){
        // Each registration adds a filter, so the receivers are taken off first.
        unRegistChat();
        if (msgReceiver == null) {
            msgReceiver = new NewMessageBroadcastReceiver();
        }
        //注册消息接收Receiver
        IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance()
                .getNewMessageBroadcastAction());
        // Priority only orders receivers of an ordered broadcast; both chat filters use 5.
        intentFilter.setPriority(5);
        // A failed registration is only printed, so the ack receiver is still registered below.
        try {
            registerReceiver(msgReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 注册ack回执消息的BroadcastReceiver
        IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance()
                .getAckMessageBroadcastAction());
        ackMessageIntentFilter.setPriority(5);
        try {
            registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Walks the running processes and returns the name of the one whose pid matches, or null if
     * none does. A name that is not an installed package, such as a suffixed secondary process,
     * makes getApplicationInfo throw before the name is assigned; the empty catch skips it, so
     * null is returned and chat setup is skipped in that process.
     */
    private String getAppName(int pID) {
        String processName = null;
        ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();
        PackageManager pm = this.getPackageManager();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = iterator.next();
            try {
                if (info.pid == pID) {
                    CharSequence c = pm.getApplicationLabel(pm.getApplicationInfo(info.processName, PackageManager.GET_META_DATA));
                    processName = info.processName;
                    return processName;
                }
            } catch (Exception e) {
            }
        }
        return processName;

    }
    public static App getInstance() {
        return instance;
    }

    public EntityManagerFactory getEntityManagerFactory() {
        // The lock keeps two threads from each building a factory on the first call.
        synchronized (this) {
            if (emFactory == null) {
                emFactory = new QQEntityManagerFactory("316376651");
            }
        }
        return emFactory;
    }
    public void exit() {
        // Receivers are removed before notifications are cleared; cancelAll removes every
        // notification this app has posted.
        unRegistChat();
        // 关闭Notification
        NotificationManager notificationManager = (NotificationManager) getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

    }
    /**
     * 解绑聊天
     */
    public  void unRegistChat(){
        // 注销广播

        if (msgReceiver != null) {
            try {
                unregisterReceiver(msgReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        //注销广播receiver
        if (ackMessageReceiver != null) {
            try {
                unregisterReceiver(ackMessageReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
    /**
     * Maps chat connection states to CommonEvent codes on the default EventBus: connecting and
     * reconnecting post 148, connected and reconnected post 149, and a disconnect posts 146 or
     * 147.
     */
    public static class MyConnectionListener implements ConnectionListener
    {
        @Override
        public void onReConnecting() {
            LogUtil.onTest("bug:onReConnecting");
            CommonEvent event = new CommonEvent(148);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onReConnected() {
            LogUtil.onTest("bug:onReConnected");
            CommonEvent event = new CommonEvent(149);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onDisConnected(String errorString) {
            LogUtil.onTest("bug:onDisConnected");
            // Only an error text containing "conflict" gives 146; a null or other text gives 147.
            if(errorString != null &&errorString.contains("conflict"))
            {
                CommonEvent event = new CommonEvent(146);
                EventBus.getDefault().post(event);
            }else {
                CommonEvent event = new CommonEvent(147);
                EventBus.getDefault().post(event);
            }

        }

        @Override
        public void onConnecting(String progress) {
            LogUtil.onTest("bug:onConnecting");
            CommonEvent event = new CommonEvent(148);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onConnected() {
            LogUtil.onTest("bug:onConnected");
            CommonEvent event = new CommonEvent(149);
            EventBus.getDefault().post(event);
        }
    }
}
