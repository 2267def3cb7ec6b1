/*
 * Builds a paged GET that lists users who favored a given user. The user ID comes from the caller,
 * so it need not be the logged-in user, while the token comes from LoginService and start_id marks
 * where the page starts. getQueryString and getRequestParams emit the same three pairs. The
 * reply's data holds a count, a last_id, the user ID and a list of CommonUser entries.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.GetRequest;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.network.loopj.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 喜欢
 */
public class service_user_been_favored extends GetRequest {

    public final static String CMD = "/service/user/been_favored/";

    public service_user_been_favored(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }

    public service_user_been_favored(Context contect, String url, String param, Header[] headers, int type) {
        super(contect, url, param, headers, type, CMD);
    }

    public static class RequestData {
        public String user_id;
        public String token;//":"xxxxxxxxxxxxxxx",
        public int start_id;//":10
    }

    public static class ResponseInerData {
        public int count;
        /**
         * last_id is an int here, while service_user_been_visited declares it as a String.
         */
        public int last_id;
        public String user_id;
        public List<CommonUser> users;
    }

    public static class ResponseData extends BaseResponseData {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();


    /**
     * startid is stored as given, with no range check; 0 is sent as "0".
     */
    public void setRequestParam(String user_id, int startid) {

        req.user_id = user_id;
        // If no token has been set in LoginService, the query carries whatever getToken returns; a
        // null becomes the text "null".
        req.token = LoginService.getInsetense().getToken();
        req.start_id = startid;
    }

    @Override
    public String printRequest() {
        if (req != null) {
            return JSON.toJSONString(req);
        }
        return null;
    }

    @Override
    public List<Pair<String, String>> getQueryString() {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        params.add(new Pair<String, String>("user_id", "" + req.user_id));
        params.add(new Pair<String, String>("token", "" + req.token));
        // The int is turned into text; a start_id of 10 is sent as "10".
        params.add(new Pair<String, String>("start_id", "" + req.start_id));
        return params;
    }

    @Override
    public RequestParams getRequestParams() {
        // When req is null the result is null, not an empty parameter set.
        RequestParams params = null;
        if (req != null) {
            params = new RequestParams();
            params.add("user_id", "" + req.user_id);
            params.add("token", "" + req.token);
            params.add("start_id", "" + req.start_id);
        }
        return params;
    }
}
