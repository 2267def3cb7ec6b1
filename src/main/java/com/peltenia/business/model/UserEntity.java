package com.peltenia.business.model;

import android.text.TextUtils;

import com.peltenia.mobile.persistence.Entity;

/**
 * The password-login user kept by LoginService: the login answer, the raw /service/user/info JSON
 * and the member (VIP) statistics.
 */
public class UserEntity extends Entity {
    public String user_id;
    public String token;
    public String username;
    public String useralias;
    public String recommend;
    public String userjsoninfo;
    public String vip_dueto;
    public String vip_invite_code;
    public int expiration;
    public int login_at;
    public int isVip;
    public int vip_remainDays;
    public int vip_invite_count;
    public int vip_shared;

    /**
     * True only when recommend ends with "true", as in UserModel.
     */
    public boolean isRecommended() {
        return !TextUtils.isEmpty(recommend) && recommend.endsWith("true");
    }
}
