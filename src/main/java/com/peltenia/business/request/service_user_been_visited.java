/*
 * Builds a GET for the visitors list of the user whose ID the caller passes. getQueryString and
 * getRequestParams both send that ID as the one parameter, user_id, and no token is sent. The
 * reply's data carries a count, a String last_id, the user ID and a list of CommonUser entries.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.GetRequest;
import com.peltenia.business.model.CommonUser;
import com.peltenia.network.loopj.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 访客列表
 */
public class service_user_been_visited extends GetRequest {

    public final static String CMD = "/service/user/been_visited/";

    public service_user_been_visited(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }

    public service_user_been_visited(Context contect, String url, String param, Header[] headers, int type) {
        super(contect, url, param, headers, type, CMD);
    }

    public static class RequestData {
        public String user_id;
    }

    public static class ResponseInerData {
        public int count;
        /**
         * Declared as a String here, while service_user_been_favored uses an int for last_id.
         */
        public String last_id;
        public String user_id;
        public List<CommonUser> users;
    }

    public static class ResponseData extends BaseResponseData {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();


    public void setRequestParam(String user_id) {

        // Stored as given; a null becomes the text "null" once concatenated into the query.
        req.user_id = user_id;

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
        return params;
    }

    @Override
    public RequestParams getRequestParams() {
        // When req is null, null is returned instead of an empty RequestParams.
        RequestParams params = null;
        if (req != null) {
            params = new RequestParams();
            params.add("user_id", "" + req.user_id);
        }
        return params;
    }
}
