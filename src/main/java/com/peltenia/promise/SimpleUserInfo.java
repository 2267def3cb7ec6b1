package com.peltenia.promise;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus message: the users who joined the promise plan, or who donated, newest first.
 */
public class SimpleUserInfo {

    /** The class they were read from, CommonService.USER_PROMISE or USER_DONATE. */
    public String type;

    public List<InnerInfo> users = new ArrayList<InnerInfo>();

    public static class InnerInfo {
        public String userAvator;
        public String userId;
        public String userName;
    }
}
