package com.peltenia.protocal;

import com.peltenia.business.model.CommonUser;
import com.peltenia.business.request.BaseResponseData;

import java.util.List;

/**
 * Reply of ZOZOAPI.findFriend.
 */
public class Protocal_homepage_v2 {

    public static class Protocal_homepage_v2_cb extends BaseResponseData {
        public Protocal_homepage_v2_data data;
    }

    public static class Protocal_homepage_v2_data {
        public List<CommonUser> users;
        /** Cursor for the next page; 0 when there is none. */
        public int last_id;
    }
}
