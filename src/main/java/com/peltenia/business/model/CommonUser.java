package com.peltenia.business.model;

import android.text.TextUtils;

import com.peltenia.app.util.DateUtil;

/**
 * A user as the list answers give it (homepage, visits, favours, VIP list). Parsed by fastjson
 * and by Gson, so the JSON names are the field names. The getters give "" for a missing value.
 */
public class CommonUser {
    public String user_id;
    public String useralias;
    public String avatar_url;
    public String cover_url;
    public String introduction;
    public String position;
    public String residence;
    public String sexual_orientation;
    /** Birthday, "y/m/d". */
    public String age;
    public String height;
    public String weight;
    public int vip_status;
    public long recommended_at;
    /** When the visit happened, epoch seconds (visit lists only). */
    public long visit_at;

    public String getUser_id() {
        return user_id == null ? "" : user_id;
    }

    public String getUseralias() {
        return useralias == null ? "" : useralias;
    }

    public String getAvatar_url() {
        return avatar_url == null ? "" : avatar_url;
    }

    public String getcover_url() {
        return cover_url == null ? "" : cover_url;
    }

    public String getIntroduction() {
        return introduction == null ? "" : introduction;
    }

    public String getPosition() {
        return position == null ? "" : position;
    }

    public String getResidence() {
        return residence == null ? "" : residence;
    }

    public String getSexual_orientation() {
        return sexual_orientation == null ? "" : sexual_orientation;
    }

    public int getVip_status() {
        return vip_status;
    }

    public long getVisitAt() {
        return visit_at;
    }

    public boolean isVip() {
        return vip_status > 0;
    }

    /**
     * The description line: height, age, weight and orientation, the present ones joined by
     * single spaces.
     */
    public String getStatus() {
        String[] parts = { height, TextUtils.isEmpty(age) ? null : DateUtil.getAgeFromBirth(age),
                weight, sexual_orientation };
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
