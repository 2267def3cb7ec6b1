package com.peltenia.business.model;

import android.text.TextUtils;

import com.peltenia.app.util.DateUtil;
import com.peltenia.business.LoginService;
import com.peltenia.business.request.service_user_info;
import com.peltenia.location.LocationService;

/**
 * A user signed in through a third party. It is not an Entity: LoginService keeps it in
 * DataStorage as JSON, and while it is set every account value is read from it. The rules
 * follow LoginService's own ones for the password-login user.
 */
public class LoginUser {
    public String user_id;
    public String token;
    public String recommend;
    public int vip_status;
    public String vip_due;
    public int vip_remainDays;
    public String vip_invite_code;
    public int vip_invite_count;
    public int vip_shared;
    /** Profile values, copied from /service/user/info by updateUserInfo. */
    public String useralias;
    public String avatar_url;
    public String age;
    public String height;
    public String weight;
    public String diploma;
    public String sexual_orientation;

    public int getLoginTimes() {
        return vip_remainDays;
    }

    public String getShareCode() {
        return vip_invite_code == null ? "" : vip_invite_code;
    }

    public boolean vipShareShouldChecked() {
        return vip_shared > 0;
    }

    public int vipGetInviteTimes() {
        return vip_invite_count;
    }

    public String getVipDueTo() {
        return !TextUtils.isEmpty(vip_due) ? vip_due : isVip() ? "" : "您当前不是会员";
    }

    public boolean isRecommanded() {
        return !TextUtils.isEmpty(recommend) && recommend.endsWith("true");
    }

    /**
     * A null answer or one without data changes nothing.
     */
    public void updateUserInfo(service_user_info.ResponseData model) {
        if (model != null && model.data != null) {
            useralias = model.data.useralias;
            avatar_url = model.data.avatar_url;
            age = model.data.age;
            height = model.data.height;
            weight = model.data.weight;
            diploma = model.data.diploma;
            sexual_orientation = model.data.sexual_orientation;
            vip_status = model.data.vip_status;
        }
    }

    public String getUser_id() {
        return user_id == null ? "" : user_id;
    }

    public String getUseralias() {
        return TextUtils.isEmpty(useralias) ? "昵称" : useralias;
    }

    public boolean needEditUserProfile() {
        return TextUtils.isEmpty(useralias) || TextUtils.isEmpty(avatar_url);
    }

    public String getUserAvator() {
        return TextUtils.isEmpty(avatar_url) ? LoginService.DEFAULT_AVATOR : avatar_url;
    }

    public String getToken() {
        return token == null ? "" : token;
    }

    /**
     * Height, age, weight, diploma and orientation separated by spaces.
     */
    public CharSequence getStatus() {
        return (height == null ? "" : height) + " "
                + (TextUtils.isEmpty(age) ? "" : DateUtil.getAgeFromBirth(age)) + " "
                + (weight == null ? "" : weight) + " " + (diploma == null ? "" : diploma) + " "
                + (sexual_orientation == null ? "" : sexual_orientation);
    }

    public boolean isVip() {
        return vip_status > 0;
    }

    /**
     * Where the user is now: the located address, or "".
     */
    public String getUserFrom() {
        String address = LocationService.g().getAddresss();
        return address == null ? "" : address;
    }
}
