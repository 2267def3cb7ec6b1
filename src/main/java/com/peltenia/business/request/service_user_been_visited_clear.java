/*
 * Builds a DELETE on the same path that service_user_been_visited reads with GET. setRequestParam
 * takes both the user ID and the token from LoginService, so it needs no arguments. getQueryString
 * and getRequestParams emit the same user_id and token pairs. The reply's data is empty.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.DeleteRequest;
import com.peltenia.business.LoginService;
import com.peltenia.network.loopj.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 清除浏览记录
 */
public class service_user_been_visited_clear extends DeleteRequest {

    /**
     * The path is shared with service_user_been_visited; the request type set by the DeleteRequest
     * base is what tells the two apart.
     */
    public final static String CMD = "/service/user/been_visited/";

    public service_user_been_visited_clear(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }

    public service_user_been_visited_clear(Context contect, String url, String param, Header[] headers, int type) {
        super(contect, url, param, headers, type, CMD);
    }

    public static class RequestData {
        public String user_id;
        public String token;//":""
    }

    public static class ResponseInerData {

    }

    public static class ResponseData extends BaseResponseData {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();


    /**
     * This must be called before parameters are read; if it is not, both values are null and are
     * sent as the text "null".
     */
    public void setRequestParam() {
        req.user_id = LoginService.getInsetense().getUserID();
        req.token = LoginService.getInsetense().getToken();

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
        // The token goes in the query string, because this request builds no JSON body.
        params.add(new Pair<String, String>("token", "" + req.token));
        return params;
    }

    @Override
    public RequestParams getRequestParams() {
        RequestParams params = null;
        // When req is null, null is returned rather than an empty parameter set.
        if (req != null) {
            params = new RequestParams();
            params.add("user_id", "" + req.user_id);
            params.add("token", "" + req.token);
        }
        return params;
    }
}
