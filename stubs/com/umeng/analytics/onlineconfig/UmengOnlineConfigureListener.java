// Stand-in for the Umeng analytics SDK's online-config listener. Written for this project from
// its callers.
package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

public interface UmengOnlineConfigureListener {
    /** Called with the online parameters, key to value. */
    void onDataReceived(JSONObject data);
}
