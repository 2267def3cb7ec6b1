package com.peltenia.event;

import com.peltenia.business.model.CommonUser;

import java.util.List;

/**
 * 用户列表事件: type 是请求类型, lastID 是下一页的起点
 */
public class EventUsers {
    public int type;
    public List<CommonUser> users;
    public int lastID;
}
