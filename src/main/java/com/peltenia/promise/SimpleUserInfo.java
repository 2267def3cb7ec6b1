package com.peltenia.promise;

import java.util.ArrayList;
import java.util.List;

/**
 * EventBus message: the users who joined the promise plan, newest first.
 */
public class SimpleUserInfo {

    public List<InnerInfo> users = new ArrayList<InnerInfo>();

    public static class InnerInfo {
        public String userAvator;
        public String userId;
        public String userName;
    }
}
