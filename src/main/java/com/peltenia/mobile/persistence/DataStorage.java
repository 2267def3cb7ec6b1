package com.peltenia.mobile.persistence;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.peltenia.app.App;

/**
 * Keeps one object per class as JSON in SharedPreferences, keyed by the class name. The JSON is
 * written from the fields (not from getters, whose derived values would be read back as data).
 */
public class DataStorage {
    private static final String PREFS_NAME = "zozo_data_storage";
    private static final SerializeConfig FIELDS = new SerializeConfig(true);

    private static SharedPreferences getPreferences() {
        return App.getInstance().getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores o under key's name; null or "" empties the slot.
     */
    public static void saveObject(Object o, Class<?> key) {
        String json = (o == null || "".equals(o)) ? "" : JSON.toJSONString(o, FIELDS);
        getPreferences().edit().putString(key.getName(), json).commit();
    }

    /**
     * The object stored under key's name, or null when the slot is empty.
     */
    public static <T> T getObject(Class<T> key) {
        String json = getPreferences().getString(key.getName(), "");
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, key);
    }
}
