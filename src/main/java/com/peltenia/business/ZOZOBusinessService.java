/*
 * Lazily creates one instance of each business service and hands it out through a getter.
 * getInstance creates the holder under a static lock; each getter checks its field, then checks
 * again while holding this holder's lock before constructing. A service is built only on its first
 * request, so constructor work such as LoginService reading stored login state happens at that
 * moment. LoginService and others reach their peers through this holder.
 */
package com.peltenia.business;

import com.peltenia.demo.service.DemoService;
import com.peltenia.im.IMService;
import com.peltenia.location.LocationService;
import com.peltenia.network.NetworkService;
import com.peltenia.passwd.service.UserBriefService;
import com.peltenia.passwd.service.UserService;
import com.peltenia.share.ShareService;

public class ZOZOBusinessService {
    /**
     * Created on the first getInstance call and kept afterwards.
     */
    private static ZOZOBusinessService mInstance;
    /**
     * Dedicated lock object for creating the holder, separate from the per-instance lock the
     * service getters use.
     */
    private static Object lock = new Object();
    /**
     * Each service field stays null until its getter first runs, then keeps the same object; no
     * code here resets them.
     */
    private DemoService mDemoService;
    private ShareService mShareService;
    private LocationService mLocationService;
    private NetworkService mNetworkService;
    private UserService mUserService;
    private UserBriefService mUserBriefService;
    private LoginService mLoginService;
    private CommonService mCommonService;
    private HomePageService mHomePageService;
    private IMService mIMService;

    /**
     * The outer check skips locking once the holder exists. The inner check stops two racing
     * callers from each constructing one.
     */
    public static ZOZOBusinessService getInstance() {
        if (mInstance == null) {
            synchronized (lock) {
                if (mInstance == null) {
                    mInstance = new ZOZOBusinessService();
                }
            }
        }
        return mInstance;
    }

    /**
     * Every service getter locks on this holder, so at most one service is being created at a
     * time.
     */
    public DemoService getmDemoService() {
        if (mDemoService == null) {
            synchronized (this) {
                if (mDemoService == null) {
                    mDemoService = new DemoService();
                }
            }
        }
        return mDemoService;
    }

    public ShareService getmShareService() {
        if (mShareService == null) {
            synchronized (this) {
                if (mShareService == null) {
                    mShareService = new ShareService();
                }
            }
        }
        return mShareService;
    }

    public LocationService getLocationService() {
        if (mLocationService == null) {
            synchronized (this) {
                if (mLocationService == null) {
                    mLocationService = new LocationService();
                }
            }
        }
        return mLocationService;
    }

    public NetworkService getNetworkService() {
        if (mNetworkService == null) {
            synchronized (this) {
                if (mNetworkService == null) {
                    mNetworkService = new NetworkService();
                }
            }
        }
        return mNetworkService;
    }

    public UserService getUserService() {
        if (mUserService == null) {
            synchronized (this) {
                if (mUserService == null) {
                    mUserService = new UserService();
                }
            }
        }
        return mUserService;
    }

    public UserBriefService getUserBriefService() {
        if (mUserBriefService == null) {
            synchronized (this) {
                if (mUserBriefService == null) {
                    mUserBriefService = new UserBriefService();
                }
            }
        }
        return mUserBriefService;
    }

    /**
     * The first call constructs LoginService, whose constructor reads the stored account.
     * LoginService.getInsetense comes through here.
     */
    public LoginService getLoginService() {
        if (mLoginService == null) {
            synchronized (this) {
                if (mLoginService == null) {
                    mLoginService = new LoginService();
                }
            }
        }
        return mLoginService;
    }

    public CommonService getCommonService() {
        if (mCommonService == null) {
            synchronized (this) {
                if (mCommonService == null) {
                    mCommonService = new CommonService();
                }
            }
        }
        return mCommonService;
    }

    public HomePageService getHomePageService() {
        if (mHomePageService == null) {
            synchronized (this) {
                if (mHomePageService == null) {
                    mHomePageService = new HomePageService();
                }
            }
        }

        return mHomePageService;
    }

    /**
     * Same lazy creation as the other getters, under the same holder lock.
     */
    public IMService getIMService(){
        if(mIMService == null){
            synchronized (this){
                if(mIMService == null){
                    mIMService = new IMService();
                }
            }
        }

        return mIMService;
    }
}
