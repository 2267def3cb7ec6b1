/*
 * Keeps the signed-in account in one of two forms: a UserEntity row stored through the
 * EntityManager, or a LoginUser object kept through DataStorage. Whenever thirdUser is non-null,
 * the LoginUser form wins. The constructor reads both back from storage. The login handlers,
 * setUser, updateUserInfo, handleVip and setIsRecommanded change memory and then persist, while
 * changeAccount wipes both. Nearly every getter branches on isThird and, for the stored user,
 * falls back to defaults when the user or its profile is missing. Profile fields come from
 * briefinfo, which is parsed lazily from the JSON kept in user.userjsoninfo.
 */
package com.peltenia.business;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.App;
import com.peltenia.app.util.LogUtil;
import com.peltenia.business.model.LoginUser;
import com.peltenia.business.model.UserBriefEntity;
import com.peltenia.business.model.UserEntity;
import com.peltenia.business.request.ForgetPassportRequest;
import com.peltenia.business.request.service_user_info;
import com.peltenia.business.request.service_user_member_statistics;
import com.peltenia.business.request.service_user_profile;
import com.peltenia.location.LocationService;
import com.peltenia.mobile.persistence.DataStorage;
import com.peltenia.mobile.persistence.Entity;
import com.peltenia.mobile.persistence.EntityManager;
import com.peltenia.passwd.model.SignUpModel;
import com.peltenia.passwd.model.UserModel;
import com.peltenia.passwd.service.UserService;

import java.util.List;

/**
 * 用户认证相关逻辑。
 * <ol>
 * <li>用户登陆成功，保存登陆信息</li>
 * <li>获取用户信息、用户登陆信息、判断用户是否已经登陆</li>
 * <li>忘记密码</li>
 * </ol>
 */
public class LoginService {
    /**
     * Returned by getUserAvator when the parsed profile has no avatar_url, so the caller always
     * gets a non-empty image address.
     */
    public static final String DEFAULT_AVATOR = "http://zozomobile.b0.upaiyun.com/zozoImage/avatar_deault.jpg";
    private static final String TAG = "LoginService";
    /**
     * After construction this is non-null, though possibly an empty entity with no user_id; only
     * dropLocalData sets it back to null.
     */
    private UserEntity user;
    /**
     * Its presence alone makes isThird true, so every getter prefers it over user.
     */
    private LoginUser thirdUser;
    /**
     * Parsed profile, filled from user.userjsoninfo by ensureBriefInfo or handed in by
     * updateUserInfo; null means not parsed yet or not parseable.
     */
    service_user_info.ResponseData briefinfo;

    public boolean isThird() {
        return thirdUser != null;
    }

    /**
     * thirdUser is cleared first so isThird turns false. After dropLocalData, isLogin is false
     * because user is null and getUserID returns "".
     */
    public void changeAccount() {
        thirdUser = null;
        dropLocalData();
    }

    /**
     * Statistics entries are matched by type: "login" sets remaining days from growth, "refer"
     * sets invite code and count, and "share" sets the shared flag. Other types are ignored, and a
     * null vip_due keeps the previous due date.
     */
    public void handleVip(service_user_member_statistics.ResponseInerData data) {
        if (isThird()) {
            handlerThirdVip(data);
        } else {
            if (data != null) {
                user.isVip = data.vip_status;
                if (data.vip_due != null) {
                    user.vip_dueto = data.vip_due;
                }
                if (data.statistics != null) {
                    for (service_user_member_statistics.Statistics ss : data.statistics) {
                        if (ss.type.equals("login")) {
                            user.vip_remainDays = ss.growth;
                        } else if (ss.type.equals("refer")) {
                            user.vip_invite_code = ss.value;
                            user.vip_invite_count = ss.count;
                        } else if (ss.type.equals("share")) {
                            user.vip_shared = ss.vip_status;
                        }
                    }
                }
                saveUserEntity();
            }

        }

    }

    /**
     * 处理vip
     */
    private void handlerThirdVip(service_user_member_statistics.ResponseInerData data) {
        if (data != null) {
            thirdUser.vip_status = data.vip_status;
            if (data.vip_due != null) {
                thirdUser.vip_due = data.vip_due;
            }
            if (data.statistics != null) {
                for (service_user_member_statistics.Statistics ss : data.statistics) {
                    if (ss.type.equals("login")) {
                        thirdUser.vip_remainDays = ss.growth;
                    } else if (ss.type.equals("refer")) {
                        thirdUser.vip_invite_code = ss.value;
                        thirdUser.vip_invite_count = ss.count;
                    } else if (ss.type.equals("share")) {
                        thirdUser.vip_shared = ss.vip_status;
                    }
                }
            }
            // The third-party account is written back through DataStorage, the same store
            // readFromLocal loads it from.
            DataStorage.saveObject(thirdUser, LoginUser.class);
        }

    }

    /**
     * vip剩余免费次数
     */
    public int getLoginTimes() {
        // With no account the answer is a fixed 5; otherwise it is whatever the "login" statistic
        // last stored in vip_remainDays.
        return isThird() ? thirdUser.getLoginTimes() : (user != null ? user.vip_remainDays : 5);
    }

    /**
     * vip邀请码
     */
    public String getShareCode() {
        return isThird() ? thirdUser.getShareCode() : ((user != null && !TextUtils.isEmpty(user.vip_invite_code)) ? user.vip_invite_code : "");
    }

    /**
     * vip分享当前页是否打开
     */
    public boolean vipShareShouldChecked() {
        boolean shouldChecked = false;
        if (isThird()) {
            shouldChecked = thirdUser.vipShareShouldChecked();
        } else {
            // Any positive vip_shared counts as checked; zero, a negative value or no user gives
            // false.
            if (user != null && user.vip_shared > 0) {
                shouldChecked = true;
            }
        }
        return shouldChecked;
    }

    /**
     * vip邀请好友成功的次数
     */
    public int vipGetInviteTimes() {
        // An empty account gives 0 invites.
        return isThird() ? thirdUser.vipGetInviteTimes() : ((user != null) ? user.vip_invite_count : 0);
    }

    /**
     * vip过期时间
     */
    public String getVipDueTo() {
        // Fallback order: the third-party value, then a stored non-empty vip_dueto, then "" when
        // isVip still reports membership (for example from briefinfo), and otherwise a fixed
        // Chinese message saying the user is not a member.
        return isThird() ? thirdUser.getVipDueTo() : (user != null && !TextUtils.isEmpty(user.vip_dueto)) ? user.vip_dueto : isVip() ? "" : "您当前不是会员";
    }

    /**
     * 设置为未登录状态。清除用户登陆的信息
     */
    private void dropLocalData() {
        // Memory is cleared before the table drops, so the getters fall back to defaults even if a
        // drop fails.
        user = null;
        briefinfo = null;
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
        try {
            // Each drop has its own try, so a failure dropping UserEntity still lets
            // UserBriefEntity be dropped.
            em.drop(UserEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            em.drop(UserBriefEntity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        em.close();

        // An empty string is saved in place of the LoginUser object that handleLoginRequest,
        // handlerThirdVip and saveThird write.
        DataStorage.saveObject("", LoginUser.class);
    }

    /**
     * Reads persisted state synchronously, so the first getLoginService call does database and
     * DataStorage work.
     */
    public LoginService() {
        readFromLocal();
    }

    /**
     * The forgot-password token and id live only in memory. They are not persisted and
     * changeAccount does not reset them.
     */
    private String verifyToken = "";
    String verifyID = "";

    /**
     * doInitItem needs an open EntityManager, which is closed right after. thirdUser is loaded
     * last, and a saved third-party account then overrides the stored user.
     */
    private void readFromLocal() {
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
        doInitItem(em);
        em.close();
        thirdUser = DataStorage.getObject(LoginUser.class);
    }

    /**
     * @category 是否已经登陆.
     */
    public boolean isLogin() {
        // An empty UserEntity created by doInitItem has no user_id, so it counts as logged out.
        return isThird() || !TextUtils.isEmpty(getUserID());
    }

    /**
     * @category 读取本地数据库的用户信息 如果用户不存在 只是初始化一个空用户
     */
    private void doInitItem(EntityManager em) {
        LogUtil.e("wtf", "doinit");
        // Loads only when user is null. The placeholder is made before the query, so user stays
        // non-null even if the query throws or finds no row.
        if (user == null) {
            user = new UserEntity();
            synchronized (user) {
                try {
                    // Only the first row is used, so one stored account at most is treated as the
                    // login.
                    List<? extends Entity> dataList = em.query(UserEntity.class, false, null, null, null, null, null, null);
                    if (dataList != null && dataList.size() > 0) {
                        user = (UserEntity) dataList.get(0);
                        LogUtil.w(TAG, "great");
                    } else {
                        LogUtil.w(TAG, "user not exits");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        }

    }

    public boolean isRecommend() {
        return isThird() ? thirdUser.isRecommanded() : (user != null ? user.isRecommended() : false);
    }

    /* 存储passportLoginService */
    public void setUser(UserModel model) {
        // A model without a user_id is ignored, which leaves the previous account in place. The
        // alias is reset to "" and comes from the profile JSON instead.
        if (model != null && !TextUtils.isEmpty(model.user_id)) {
            if (user == null) {
                user = new UserEntity();

            }
            user.expiration = model.expiration;
            user.login_at = model.login_at;
            user.token = model.token;
            user.useralias = "";
            user.username = model.username;
            user.user_id = model.user_id;
            user.recommend = model.recommend;
            try {
                saveUserEntity();
            } catch (Exception e) {
                // Save failures are only logged: the in-memory user keeps the new values even if
                // they were not stored.
                e.printStackTrace();
                LogUtil.e(TAG, "SAVE FAIL");
            }
        }
    }

    /**
     * The raw JSON goes into userjsoninfo so ensureBriefInfo can rebuild briefinfo after a
     * restart. A null model keeps the old briefinfo even though the JSON is replaced, and with no
     * user nothing changes.
     */
    public void updateUserInfo(String jsonString, service_user_info.ResponseData model) {
        if (isThird()) {
            thirdUser.updateUserInfo(model);
            DataStorage.saveObject(thirdUser, LoginUser.class);
        } else {
            if (user != null) {

                user.userjsoninfo = jsonString;

                if (model != null)
                    briefinfo = model;
                try {
                    saveUserEntity();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "SAVE FAIL");
                }
            }
        }
    }

    /**
     * Chooses persist or update from the entity status and closes the manager in finally.
     * Exceptions from persist or update still reach the caller.
     */
    public void saveUserEntity() {
        EntityManager em = App.getInstance().getEntityManagerFactory().createEntityManager();
        try {
            if (user != null) {
                // 1000: entity not yet stored
                if (user.getStatus() == 1000) {
                    em.persist(user);
                } else {
                    em.update(user);
                }
            }
        } finally {
            em.close();
        }
    }

    public String getUserID() {
        // Returns "" rather than null when there is no user or no user_id.
        return isThird() ? thirdUser.getUser_id() : ((user != null && (user.user_id != null)) ? user.user_id : "");
    }

    public String getUserAlias() {
        String useralias = "";
        if (isThird()) {
            useralias = thirdUser.getUseralias();
        } else {
            if (briefinfo == null) {
                ensureBriefInfo();
            }
            // Falls back to a fixed Chinese nickname placeholder when no alias can be parsed.
            useralias = ((briefinfo != null && briefinfo.data != null && !TextUtils.isEmpty(briefinfo.data.useralias)) ? briefinfo.data.useralias
                    : "昵称");
        }
        return useralias;
    }

    /**
     * Editing is needed when the alias or the avatar URL is missing, or when no profile can be
     * parsed at all.
     */
    public boolean needEditUserProfile() {
        boolean isneed;
        if (isThird()) {
            isneed = thirdUser.needEditUserProfile();
        } else {
            if (briefinfo == null) {
                ensureBriefInfo();
            }
            isneed = briefinfo == null || briefinfo.data == null || TextUtils.isEmpty(briefinfo.data.useralias);
            if (briefinfo == null) {
                ensureBriefInfo();
            }
            isneed = isneed || briefinfo == null || briefinfo.data == null || TextUtils.isEmpty(briefinfo.data.avatar_url);
        }
        return isneed;
    }

    public String getUserAvator() {
        String userAvator;
        if (isThird()) {
            userAvator = thirdUser.getUserAvator();
        } else {
            if (briefinfo == null) {
                ensureBriefInfo();
            }
            userAvator = ((briefinfo != null && briefinfo.data != null && !TextUtils.isEmpty(briefinfo.data.avatar_url)) ? briefinfo.data.avatar_url
                    : DEFAULT_AVATOR);
        }
        return userAvator;
    }

    /**
     * Does nothing if the profile is already parsed, there is no user, or the JSON is empty. A
     * parse failure leaves briefinfo null, so the next call tries again.
     */
    private void ensureBriefInfo() {
        if (briefinfo == null && user != null) {
            String briefJson = user.userjsoninfo;
            if (!TextUtils.isEmpty(briefJson)) {
                briefinfo = new service_user_info.ResponseData();

                try {
                    briefinfo = JSON.parseObject(briefJson, service_user_info.ResponseData.class);
                } catch (Exception e) {
                    LogUtil.d("wtf", "error");
                    briefinfo = null;
                    e.printStackTrace();
                }
            }
        }
    }

    public String getToken() {
        // A stored token is returned only alongside a non-empty user_id; a token without an id
        // yields "".
        return isThird() ? thirdUser.getToken() : ((user != null && user.user_id != null && !user.user_id.equals("")) ? user.token : "");
    }

    public void saveVerifyToken(String token) {
        // A null or empty token keeps the previous one.
        if (!TextUtils.isEmpty(token)) {
            verifyToken = token;
        }
    }

    public String getVerifyToken() {
        return !TextUtils.isEmpty(verifyToken) ? verifyToken : "";
    }

    public void handleForgetPassportRequest(ForgetPassportRequest.ResponseData model) {
        // Both values are saved only when verify_token is non-null; a null user_id is later turned
        // into "" by getVerifyID.
        if (model != null && model.data != null && model.data.verify_token != null) {
            saveVerifyToken(model.data.verify_token);
            saveVerifyId(model.data.user_id);
        }
    }

    private void saveVerifyId(String user_id) {
        verifyID = user_id;

    }

    public String getVerifyID() {
        return verifyID != null ? verifyID : "";
    }

    public void handleLoginRequest(SignUpModel model) {
        // thirdUser is left as it is, so an active third-party account still takes precedence in
        // the getters.
        if (model != null && model.data != null && model.data.token != null)
            setUser(model.data);
    }

    public void handleLoginRequest(LoginUser model) {
        if (model != null) {
            // The third-party account is stored at once; the UserEntity row is untouched.
            thirdUser = model;
            DataStorage.saveObject(model, LoginUser.class);
        }
    }

    /**
     * Returns the single instance held by ZOZOBusinessService, creating it on first use.
     */
    public static LoginService getInsetense() {
        return ZOZOBusinessService.getInstance().getLoginService();
    }

    public CharSequence getuserDesp() {
        // Builds "height age weight diploma orientation" separated by spaces. It does not call
        // ensureBriefInfo, so it gives "" until some other getter or updateUserInfo has filled
        // briefinfo.
        return isThird() ? thirdUser.getStatus() : (briefinfo == null ? "" : (briefinfo.data != null ? briefinfo.data.getHeight() + " "
                + briefinfo.data.getAge() + " " + briefinfo.data.getWeight() + " " + briefinfo.data.getDiploma() + " "
                + briefinfo.data.getSexual_orientation() : ""));

    }

    public boolean isVip() {
        if (isThird())
            return thirdUser.isVip();
        // Either source is enough: the profile's VIP flag or a positive isVip on the stored
        // entity.
        return (briefinfo != null && briefinfo.data != null && briefinfo.data.isVip()) || (user != null && user.isVip > 0);
    }

    /**
     * Location sources in order: the location service address, then the profile position, then the
     * residence from UserService's profile, then "".
     */
    public String getUserFrom() {
        String location;
        if (isThird()) {
            location = thirdUser.getUserFrom();
        } else {
            location = LocationService.g().getAddresss();
            if (TextUtils.isEmpty(location)) {
                if (briefinfo != null && briefinfo.data != null && !TextUtils.isEmpty(briefinfo.data.position))
                    location = briefinfo.data.getPosition();
            }
            if (TextUtils.isEmpty(location)) {
                service_user_profile.UserDetailInfo data = UserService.g().getUser(getUserID());
                // Missing profile objects are replaced by empty ones, so getResidence can be
                // called without null checks.
                if (data == null)
                    data = new service_user_profile.UserDetailInfo();
                service_user_profile.ResponseInerData innerdata = data.data;
                if (innerdata == null)
                    innerdata = new service_user_profile.ResponseInerData();
                location = innerdata.getResidence();
            }

            if (TextUtils.isEmpty(location))
                location = "";
            LogUtil.onTest("location" + location);
        }
        return location;
    }

    public void setIsRecommanded(boolean recommanded) {
        if (isThird()) {
            // The flag is stored as the string "true" or "false".
            thirdUser.recommend = String.valueOf(recommanded);
            saveThird();
        } else {
            if (user != null) {
                user.recommend = String.valueOf(recommanded);
                try {
                    saveUserEntity();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void saveThird() {
        // Does nothing when no third-party account is active.
        if (thirdUser != null)
            DataStorage.saveObject(thirdUser, LoginUser.class);
    }

}
