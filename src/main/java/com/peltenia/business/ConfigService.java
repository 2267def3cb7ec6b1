/*
 * Holds the API server address, created lazily as a singleton. The address is DEFAULT_SERVER until
 * updateIP supplies another, which is kept in memory and saved through LocalConfig.
 */
package com.peltenia.business;

import android.text.TextUtils;

import com.peltenia.app.util.LogUtil;
import com.peltenia.mobile.persistence.LocalConfig;

public class ConfigService
{
    public final static String DEFAULT_SERVER = "http://api.service.example:88";

    // remove const for dynamic change
    private String PREFIX_SERVER;

    private static ConfigService mConfigService;

    public static ConfigService g()
    {
        if (mConfigService != null) return mConfigService;
        synchronized (ConfigService.class)
        {
            if (mConfigService != null) return mConfigService;
            mConfigService = new ConfigService();
            return mConfigService;
        }
    }

    private ConfigService()
    {
    }

    public String getServerIP()
    {
        // Null or empty falls back to the default, so callers always get a usable base URL.
        return !TextUtils.isEmpty(PREFIX_SERVER) ? PREFIX_SERVER : DEFAULT_SERVER;
    }

    public void updateIP(String ip)
    {
        // Only a non-empty address that differs from the current one is taken; repeating the same
        // address neither logs it nor saves it again.
        if (!TextUtils.isEmpty(ip) && (PREFIX_SERVER == null || !ip.equals(PREFIX_SERVER)))
        {
            PREFIX_SERVER = ip;
            LogUtil.onTest("update serveraddress:" + ip);
            LocalConfig.saveAPPIP(ip);
        }
    }
}
