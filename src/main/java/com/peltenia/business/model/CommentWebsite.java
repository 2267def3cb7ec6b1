package com.peltenia.business.model;

import java.util.Date;

/**
 * A comment on an article card.
 */
public class CommentWebsite {
    public String user_id;
    public String nickname;
    public String content;
    public String userAvator;
    public String artical_id;
    public Date time;
}
