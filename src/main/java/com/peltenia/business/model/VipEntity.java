package com.peltenia.business.model;

import com.peltenia.mobile.persistence.Entity;

/**
 * A user's VIP status, cached by user id.
 */
public class VipEntity extends Entity {
    public String user_id;
    public int vip_status;
}
