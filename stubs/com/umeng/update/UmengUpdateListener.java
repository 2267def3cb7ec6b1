// Stand-in for Umeng update's UmengUpdateListener: hears the answer to an update check (status 0
// new version, 1 none, 2 no wifi, 3 time out). Written for this project from its callers.
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
