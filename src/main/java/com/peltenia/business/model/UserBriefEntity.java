package com.peltenia.business.model;

import com.peltenia.mobile.persistence.Entity;

/**
 * A user's CommonUser JSON, cached by user id.
 */
public class UserBriefEntity extends Entity {
    public String user_id;
    public String jsonString;
}
