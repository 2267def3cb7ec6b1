package com.peltenia.business.model;

import com.peltenia.mobile.persistence.Entity;

/**
 * A user's profile JSON (service_user_profile.UserDetailInfo), cached by user id.
 */
public class UserDetailEntity extends Entity {
    public String user_id;
    public String jsonString;
}
