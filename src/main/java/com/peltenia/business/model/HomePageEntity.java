package com.peltenia.business.model;

import com.peltenia.mobile.persistence.Entity;

/**
 * The cached homepage answer: its JSON, the card shown last, the first user's recommended_at
 * (severtime) and the local time it was stored (systemtime, ms).
 */
public class HomePageEntity extends Entity {
    public String user_id;
    public String jsonString;
    public int curentIndex;
    public long systemtime;
    public long severtime;
}
