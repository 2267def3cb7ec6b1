/*
 * Stores app settings in Android SharedPreferences through static, typed put and get pairs. Each
 * put opens an editor wrapped in ConfigEditor, writes one key and commits at once. Each get reads
 * with a default supplied by the caller. Calls without a file name go to the zozo_setting file,
 * and the 4Uin variants pick a file per numeric uin, falling back to zozo_setting when uin is 0.
 * Every call resolves its context through App.getInstance(), so the application instance must
 * exist before any call.
 */
package com.peltenia.mobile.persistence;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Build;
import android.text.TextUtils;

import com.peltenia.app.App;
import com.peltenia.app.util.HexUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.HomePageService;

import java.util.Set;

public class LocalConfig {
    /**
     * Key names used by the named accessors below. The string values are what is written to the
     * preferences file, so changing a value leaves data already stored under the old key
     * unreachable.
     */
    public static interface Constants {
        String FIRST_LOGIN = "firstlogin";

        String UE_RECOMMANDME = "ue_recommand_me";

        String MESSAGE_RING = "message_ring";

        String APP_VERSION = "zozo_version";

        String LOADING_CACHE = "zozo_loading_img";

        String START_TIMES = "zozo_start_times";

        String FIRST_USE_APP = "zozo_first_use_app";

        String FIRST_LOGIN_APP = "zozo_first_login_app";

        String USERID = "zozo_userid";
        String USERPASSWD = "zozo_password";

        //服务器地址
        String APP_IP = "zozo_appip";
        //定位坐标
        String LOCATION = "zozo_location";

        String FIRST_ACTION = "first_action";

        String USE_TEST_SERVER = "zozo_test_server"; // 测试服务器key
    }

    /**
     * Suffix of the per-uin file name; getPreferences4Uin puts the uin and an underscore in front
     * of it.
     */
    private static final String PREFS_NAME_4_UIN_DEFAULT = "preference";

    /**
     * Default file for every overload that takes no file name, and the file used when uin is 0.
     */
    public static final String PREFS_NAME_ZOZO_SETTING = "zozo_setting";

    public static final String PREFS_TRAFFIC = "prefs_traffic_";

    /**
     * Read once when the class loads; it decides the open mode in getPreferences(String).
     */
    private static final int sdkLevel = Build.VERSION.SDK_INT;

    private static Context getContext() {
        return App.getInstance().getBaseContext();
    }

    @SuppressLint({ "InlinedApi", "WorldReadableFiles" })
    private static SharedPreferences getPreferences(String sharedPreferencesName) {
        // Above API 10 (GINGERBREAD_MR1) the file is opened with MODE_MULTI_PROCESS, so a read in
        // one process can see writes made by another; on 10 and below it uses MODE_PRIVATE.
        return getContext().getSharedPreferences(sharedPreferencesName,
                (sdkLevel > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
    }

    private static SharedPreferences getPreferences() {
        SharedPreferences preference = getPreferences(PREFS_NAME_ZOZO_SETTING);
        return preference;
    }

    private static Editor edit() {
        return edit(PREFS_NAME_ZOZO_SETTING);
    }

    private static Editor edit(String sharedPreferencesName) {
        // Each call wraps a fresh editor, so changes staged on one ConfigEditor are not visible
        // through another until they are committed.
        return new ConfigEditor(getPreferences(sharedPreferencesName).edit());
    }

    /**
     * The write goes through ConfigEditor.commit, which from API 9 on is an asynchronous apply.
     * Later reads through the same SharedPreferences see the value at once, but it may not be on
     * disk yet when this returns.
     */
    public static void putBool(String sharedPreferencesName, String key, boolean value) {
        Editor ed = edit(sharedPreferencesName);
        ed.putBoolean(key, value);
        ed.commit();
    }

    public static void putBool(String key, boolean value) {
        putBool(LocalConfig.PREFS_NAME_ZOZO_SETTING, key, value);
    }

    /**
     * Returns defValue when the key is absent. If the key was stored with another type,
     * SharedPreferences throws ClassCastException.
     */
    public static boolean getBool(String sharedPreferencesName, String key, boolean defValue) {
        return getPreferences(sharedPreferencesName).getBoolean(key, defValue);
    }

    public static boolean getBool(String key, boolean defValue) {
        return getBool(PREFS_NAME_ZOZO_SETTING, key, defValue);
    }

    public static void putInt(String sharedPreferencesName, String key, int value) {
        Editor ed = edit(sharedPreferencesName);
        ed.putInt(key, value);
        ed.commit();
    }

    public static void putInt(String key, int value) {
        putInt(LocalConfig.PREFS_NAME_ZOZO_SETTING, key, value);
    }

    public static int getInt(String sharedPreferencesName, String key, int defValue) {
        return getPreferences(sharedPreferencesName).getInt(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getInt(PREFS_NAME_ZOZO_SETTING, key, defValue);
    }

    public static void putLong(String sharedPreferencesName, String key, long value) {
        Editor ed = edit(sharedPreferencesName);
        ed.putLong(key, value);
        ed.commit();
    }

    public static void putLong(String key, long value) {
        putLong(LocalConfig.PREFS_NAME_ZOZO_SETTING, key, value);
    }

    public static long getLong(String sharedPreferencesName, String key, long defValue) {
        return getPreferences(sharedPreferencesName).getLong(key, defValue);
    }

    public static long getLong(String key, long defValue) {
        return getLong(PREFS_NAME_ZOZO_SETTING, key, defValue);
    }

    public static void putString(String sharedPreferencesName, String key, String value) {
        Editor ed = edit(sharedPreferencesName);
        ed.putString(key, value);
        ed.commit();
    }

    public static void putString(String key, String value) {
        putString(LocalConfig.PREFS_NAME_ZOZO_SETTING, key, value);
    }

    public static String getString(String sharedPreferencesName, String key, String defValue) {
        return getPreferences(sharedPreferencesName).getString(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getString(PREFS_NAME_ZOZO_SETTING, key, defValue);
    }

    /**
     * Removes the key from zozo_setting only; no remove here takes a file name.
     */
    public static void remove(String key) {
        Editor ed = edit();
        ed.remove(key);
        ed.commit();
    }

    /**
     * A null or empty array does nothing. Otherwise all removals are staged on one editor and
     * committed once, so the keys disappear together.
     */
    public static void removeAll(String[] keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        Editor ed = edit();
        for (int i = 0; i < keys.length; i++) {
            ed.remove(keys[i]);
        }
        ed.commit();

    }

    /**
     * Checks the zozo_setting file only.
     */
    public static boolean contains(String key) {
        return getPreferences().contains(key);
    }

    /**
     * Registers on zozo_setting only. SharedPreferences holds listeners weakly, so the caller must
     * keep its own reference or callbacks stop.
     */
    public static void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        getPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        getPreferences().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * A uin of 0 maps to the shared zozo_setting file; any other value opens "<uin>_preference" in
     * MODE_PRIVATE. For example, uin 12345 gives the file 12345_preference.
     */
    @SuppressWarnings("deprecation")
    private static SharedPreferences getPreferences4Uin(long uin) {
        SharedPreferences pre = null;
        if (uin == 0) {
            pre = getPreferences();
        } else {
            String name = uin + "_" + PREFS_NAME_4_UIN_DEFAULT;
            pre = getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        }
        return pre;
    }

    private static Editor edit4Uin(long uin) {
        return new ConfigEditor(getPreferences4Uin(uin).edit());
    }

    /**
     * Same single-key commit as putInt, but against the file chosen by uin.
     */
    public static void putInt4Uin(String key, int value, long uin) {
        Editor ed = edit4Uin(uin);
        ed.putInt(key, value);
        ed.commit();
    }

    public static int getInt4Uin(String key, int defValue, long uin) {
        return getPreferences4Uin(uin).getInt(key, defValue);
    }

    public static void putString4Uin(String key, String value, long uin) {
        Editor ed = edit4Uin(uin);
        ed.putString(key, value);
        ed.commit();
    }

    public static String getString4Uin(String key, String defValue, long uin) {
        return getPreferences4Uin(uin).getString(key, defValue);
    }

    public static void putLong4Uin(String key, long value, long uin) {
        Editor ed = edit4Uin(uin);
        ed.putLong(key, value);
        ed.commit();
    }

    public static long getLong4Uin(String key, long defValue, long uin) {
        return getPreferences4Uin(uin).getLong(key, defValue);
    }

    public static void remove4Uin(String key, long uin) {
        Editor ed = edit4Uin(uin);
        ed.remove(key);
        ed.commit();
    }

    /**
     * Same batching as removeAll, applied to the uin's file.
     */
    public static void removeAll4Uin(String[] keys, long uin) {
        if (keys == null || keys.length == 0) {
            return;
        }
        Editor ed = edit4Uin(uin);
        for (int i = 0; i < keys.length; i++) {
            ed.remove(keys[i]);
        }
        ed.commit();
    }

    /**
     * 是否首次登录标识
     * 
     * @param isLogin
     */
    public static void setFirstLogin(boolean isLogin) {
        putBool(Constants.FIRST_LOGIN, isLogin);
    }

    /**
     * Returns false until setFirstLogin stores a value.
     */
    public static boolean getFirstLogin() {
        return getBool(Constants.FIRST_LOGIN, false);
    }

    public static void setUERecommandMe(boolean recommandMe) {
        putBool(Constants.UE_RECOMMANDME, recommandMe);
    }

    public static boolean getUERecommandMe() {
        return getBool(Constants.UE_RECOMMANDME, false);
    }

    /**
     * 是否播放消息声音
     * 
     * @param ring
     */
    public static void setMessageRing(boolean ring) {
        putBool(Constants.MESSAGE_RING, ring);
    }

    /**
     * The message sound is on (true) until setMessageRing stores a value.
     */
    public static boolean getMessageRing() {
        return getBool(LocalConfig.Constants.MESSAGE_RING, true);
    }

    /**
     * 是否使用测试服务器标识
     * 
     * @param testServer
     */
    public static void setUserTestServer(boolean testServer) {
        putBool(LocalConfig.Constants.USE_TEST_SERVER, testServer);
    }

    /**
     * With nothing stored, LogUtil.TESTSERVER supplies the answer, so that flag decides until a
     * value is saved.
     */
    public static boolean getUserTestServer() {
        return getBool(Constants.USE_TEST_SERVER, LogUtil.TESTSERVER);
    }

    /**
     * 是否第一次打开和细则
     */
    public static void setFirstAction(boolean isFirst) {
        putBool(Constants.FIRST_ACTION, isFirst);
    }

    /**
     * Returns true until setFirstAction(false) is stored, so the first read after install reports
     * first use.
     */
    public static boolean getFirstAction() {
        return getBool(Constants.FIRST_ACTION, true);
    }

    // version
    public static void saveAppVersion(String version) {
        // TextUtils.isEmpty is true for both null and "", so neither one overwrites a stored
        // version.
        if (!TextUtils.isEmpty(version))
            putString(Constants.APP_VERSION, version);
    }

    public static String getAppVersion() {
        return getString(Constants.APP_VERSION, "");
    }

    // 记录首页不同清缓存的时间戳
    public static void saveClearLoadingTime(long time) {
        putLong(Constants.LOADING_CACHE, time);
    }

    public static long getClearLoadingTime() {
        return getLong(Constants.LOADING_CACHE, 0);
    }

    /**
     * Returns 0 before anything is saved. saveStartTimes overwrites the value and does not
     * increment it, so the caller must do the counting.
     */
    public static int getStartTimes() {
        return getInt(Constants.START_TIMES, 0);
    }

    public static void saveStartTimes(int i) {
        putInt(Constants.START_TIMES, i);
    }

    public static void saveFIRST_USE_APPTime(long time) {
        putLong(Constants.FIRST_USE_APP, time);
    }

    public static long getFIRST_USE_APPTime() {
        return getLong(Constants.FIRST_USE_APP, 0);
    }

    public static void saveFIRST_LOGIN_APPTime(long time) {
        putLong(Constants.FIRST_LOGIN_APP, time);
    }

    public static long getFIRST_LOGIN_APPTime() {
        return getLong(Constants.FIRST_LOGIN_APP, 0);
    }

    // 用户相关参数
    public static void saveCurrentUser(String userId, String passwd) {
        // Both values pass through HexUtil.String2HexString before storage, and getUserName and
        // getPassword reverse this with hexString2String. Writing these keys any other way breaks
        // the pairing.
        putString(Constants.USERID, HexUtil.String2HexString(userId));
        putString(Constants.USERPASSWD, HexUtil.String2HexString(passwd));
        // 更新索引下标为0
        HomePageService.getInsetense().updateCurrentIndex(0);
        // Once the new user's values are written, HomePageService's index is reset and its cache
        // is cleared, so home-page state from the previous user is dropped. The two puts are
        // separate commits, not one batch.
        HomePageService.getInsetense().clearCache();
    }

    public static String getUserName() {
        return HexUtil.hexString2String(getString(Constants.USERID, ""));
    }

    public static String getPassword() {
        return HexUtil.hexString2String(getString(Constants.USERPASSWD, ""));
    }

    // APP IP
    public static void saveAPPIP(String appip) {
        putString(Constants.APP_IP, appip);
    }

    /**
     * Falls back to a built-in server address when none has been saved.
     */
    public static String getAPPIP() {
        return getString(Constants.APP_IP, "http://api.app-server.example:88");
    }

    public static void saveLOCATION(String location) {
        putString(Constants.LOCATION, location);
    }

    public static String getLOCATION() {
        return getString(Constants.LOCATION, "");
    }

    /**
     * Editor wrapper returned by every edit helper. It forwards each put and remove to the real
     * editor and returns itself, so chained calls stay on the wrapper, and it routes both apply
     * and commit through the version check in commit.
     */
    private static class ConfigEditor implements Editor {
        private Editor mEditor;

        public ConfigEditor(Editor editor) {
            mEditor = editor;
        }

        @Override
        public void apply() {
            // Delegates to commit, so apply and commit behave the same through this wrapper.
            commit();
        }

        @Override
        public Editor clear() {
            mEditor.clear();
            return this;
        }

        @SuppressLint("NewApi")
        @Override
        public boolean commit() {
            // Below API 9 (GINGERBREAD) apply does not exist, so the synchronous commit is used
            // and its real result returned. From API 9 the write is queued with apply, and true is
            // returned without knowing whether the disk write succeeds.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD) {
                return mEditor.commit();
            } else {
                mEditor.apply();
                return true;
            }
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            mEditor.putBoolean(key, value);
            return this;
        }

        @Override
        public Editor putFloat(String key, float value) {
            mEditor.putFloat(key, value);
            return this;
        }

        @Override
        public Editor putInt(String key, int value) {
            mEditor.putInt(key, value);
            return this;
        }

        @Override
        public Editor putLong(String key, long value) {
            mEditor.putLong(key, value);
            return this;
        }

        @Override
        public Editor putString(String key, String value) {
            mEditor.putString(key, value);
            return this;
        }

        @SuppressLint("NewApi")
        @Override
        public Editor putStringSet(String key, Set<String> values) {
            // putStringSet exists from API 11 (HONEYCOMB). On older devices the set is not stored,
            // but the editor still returns itself.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                mEditor.putStringSet(key, values);
            }
            return this;
        }

        @Override
        public Editor remove(String key) {
            mEditor.remove(key);
            return this;
        }

    }

}
