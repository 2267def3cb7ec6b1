/*
 * Splash screen that schedules a move to the main screen after 3000 ms. On the business thread it
 * also refreshes the server address from online config, tries an automatic login with stored
 * credentials, records the first-use time, and starts or stops the push service. When an automatic
 * login is sent, pending INTO_MAIN messages are removed and a 4000 ms INTO_MAIN_COUNT timer
 * starts. INTO_MAIN is then sent at once by whichever of that timer and the type 138 login event
 * arrives second. The isCountTwo and isRequestBack flags carry this handshake between
 * onHandleMessage and onEventMainThread.
 */
package com.peltenia.passwd.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.igexin.sdk.PushManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.ZoZoAppConstant;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.HexUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.ConfigService;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.im.IMService;
import com.peltenia.location.LocationService;
import com.peltenia.mobile.R;
import com.peltenia.mobile.persistence.LocalConfig;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class LogoActivity extends BaseActivity {

	/**
	 * Handler message codes: INTO_MAIN opens the main screen, and INTO_MAIN_COUNT marks the end of
	 * the minimum wait during an automatic login.
	 */
	private static final int INTO_MAIN = 92;
    private static final int INTO_MAIN_COUNT = 93;

    @Override
    public boolean isNeedHideStatus() {
        return true;
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_splash);

		Intent it=new Intent();
        it.setClass(this, MainHomeActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        LogUtil.onTest("URI:"+it.toUri(0));

        // getRunningTasks(1) returns at most the top task, and its top activity class name is only
        // written to the log.
        ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        java.util.List<ActivityManager.RunningTaskInfo> runningTaskInfos =  activityManager.getRunningTasks(1);
        for(java.util.Iterator<ActivityManager.RunningTaskInfo> iterator = runningTaskInfos.iterator(); iterator.hasNext();){
            ActivityManager.RunningTaskInfo runningTaskInfo = iterator.next();
            String activityName = runningTaskInfo.topActivity.getClassName();
            LogUtil.onTest("activityName:"+activityName);
       }

        String ss="6211662f4e2d6587";
        LogUtil.onTest("hex:!"+ HexUtil.String2HexString("你好"));
        LogUtil.onTest("hex:"+ HexUtil.hexString2String(ss));

        // Registration happens before the background login is posted, so its CommonEvent reply can
        // be received; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);

        // Fallback move to the main screen after 3000 ms, unless the background task removes this
        // message when it starts an automatic login.
        getHandler().sendEmptyMessageDelayed(INTO_MAIN, 3000);
        MobclickAgent.updateOnlineConfig(this);

        LocationService.g().doGetLoaction();

        // This work runs on the business thread, off the UI thread; the getHandler() messages it
        // sends are handled by this activity's handler.
        ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
            @Override
            public void run() {
                checkServerIP();
                // Automatic login happens only for a logged-in, non-third-party account with both
                // a username and a password stored; otherwise the INTO_MAIN timer alone decides
                // when to leave.
                if(LoginService.getInsetense().isLogin()){
                    LocalConfig.setFirstLogin(false);
                    if(!LoginService.getInsetense().isThird()){
                        String username = LocalConfig.getUserName();
                        String userpasswd = LocalConfig.getPassword();
                        if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(userpasswd)){
                            getHandler().removeMessages(INTO_MAIN);
                            // Minimum wait of 4000 ms before the main screen; onHandleMessage
                            // pairs it with the login reply.
                            getHandler().sendEmptyMessageDelayed(INTO_MAIN_COUNT, 4000);
                            CommonService.getInsetense().dologin(
                                    LocalConfig.getUserName(),  LocalConfig.getPassword() );
                        }
                    }
                }
                LogUtil.onTest("umeng"+getDeviceInfo(getThisActivity()));
                LogUtil.TESTSERVER=false;
                // A stored first-use time of 0 means none has been saved yet, so the current time
                // is recorded here along with IMService's first-use entity.
                if(LocalConfig.getFIRST_USE_APPTime()==0){
                    LocalConfig.saveFIRST_USE_APPTime(DateUtil.currentTimeMillis());
                    IMService.g().saveFirstUseEntity();
                }

                // The push service follows the message-ring setting, and exceptions from the push
                // SDK are caught and printed so they do not escape the runnable.
                try{
                    if(LocalConfig.getMessageRing()) {
                        PushManager.getInstance().initialize(getThisActivity().getApplicationContext());
                    }else {
                        PushManager.getInstance().stopService(getThisActivity().getApplicationContext());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        loadingImageView = (ImageView)this.findViewById(R.id.loading_image_from_web);

        getHandler().sendEmptyMessageDelayed(INTO_MAIN, 3000);

	}

    /**
     * isCountTwo is set when the INTO_MAIN_COUNT timer fires, and isRequestBack when the type 138
     * login reply arrives; each side checks the other's flag.
     */
    boolean isCountTwo = false;
    boolean isRequestBack = false;
    /**
     * Applies the currently cached online-config value to ConfigService at once, then registers a
     * listener so that data from a later fetch (started by updateOnlineConfig in onCreate)
     * replaces it. If reading the key from that data throws, updateIP is not called.
     */
    protected void checkServerIP(){
        String ip = MobclickAgent.getConfigParams(getThisActivity(),ZoZoAppConstant.UMENG_ONLINE_CONFIG);
        LogUtil.onTest("umeng online :"+ip);
        ConfigService.g().updateIP(ip);
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener(){
            @Override
           public  void onDataReceived(JSONObject data){
                if(data!=null){
                    try{
                        String newIp= data.getString(ZoZoAppConstant.UMENG_ONLINE_CONFIG);
                        ConfigService.g().updateIP(newIp);
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
    }

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	}

	/**
	 * Success and failure both count as the login reply. Failure shows a toast and clears the
	 * first-login flag, while success requests home-page info for the current user. Then, if the
	 * 4000 ms timer has already fired, the main screen opens now; otherwise isRequestBack is set
	 * so the timer opens it.
	 */
	public void onEventMainThread(CommonEvent ev) {
		if (ev != null) {
			if (ev.type == 138 ) {
				if (!ev.isSuc) {
                    ToastUtil.showShort(this,"自动登陆失败，请重新登陆");
                    LocalConfig.setFirstLogin(false);

				} else {
                 CommonService.getInsetense().getHomepageInfo(LoginService.getInsetense().getUserID());
				}
                if (isCountTwo) {
                    getHandler().removeMessages(INTO_MAIN);
                    getHandler().sendEmptyMessage(INTO_MAIN);
                }else {
                    isRequestBack = true;
                }
			}
		}
	}

    @Override
    protected void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        // Example: a login reply at 1.5 s sets isRequestBack, so the timer at 4 s opens the main
        // screen. A reply at 6 s finds isCountTwo already set and opens it at that moment.
        switch (msg.what) {
            case INTO_MAIN_COUNT:
                isCountTwo = true;
                if (isRequestBack) {
                    getHandler().removeMessages(INTO_MAIN);
                    getHandler().sendEmptyMessage(INTO_MAIN);
                }
                break;
            case INTO_MAIN:
				ActivityUtil.intoMain(LogoActivity.this,false);
				// Removes any other queued INTO_MAIN, so this handler does not call intoMain again
				// for those messages.
				getHandler().removeMessages(INTO_MAIN);
                break;

        }
    }
    private ImageView loadingImageView;
    public static final String LOADING_IMG = "http://images.example/splash/loading.jpg";

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
		// Clears the online-config listener, which is an anonymous inner class holding a reference
		// to this activity.
		MobclickAgent.setOnlineConfigureListener(null);
	}

    @Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		// Every startActivity from this activity uses the custom enter and exit animations.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

    /**
     * Builds a JSON string with the Wi-Fi MAC address and a device_id. The device_id falls back
     * from the telephony device ID to the MAC address and then to ANDROID_ID, each used only when
     * the previous value is empty. Any exception, such as a SecurityException for a missing
     * permission, is printed and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        try{
        org.json.JSONObject json = new org.json.JSONObject();
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String device_id = tm.getDeviceId();

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        String mac = wifi.getConnectionInfo().getMacAddress();
        json.put("mac", mac);

        if( TextUtils.isEmpty(device_id) ){
            device_id = mac;
        }

         if( TextUtils.isEmpty(device_id) ){
            device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        }

        json.put("device_id", device_id);

        return json.toString();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
        }

}
