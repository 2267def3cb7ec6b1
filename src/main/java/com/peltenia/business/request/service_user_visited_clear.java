/*
 * Sends a DELETE to /service/user/visited/, the same path the visited GET uses. setRequestParam
 * fills user_id and token from LoginService. getQueryString and getRequestParams send both values
 * under the same keys. ResponseData carries no fields beyond what BaseResponseData provides.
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

public class service_user_visited_clear extends DeleteRequest {
	public static final String CMD = "/service/user/visited/";
	RequestData req = new RequestData();

	public service_user_visited_clear(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_visited_clear(Context contect, String PostUrl, String reqStr, Header[] head, int type) {
		super(contect, PostUrl, reqStr, head, type, CMD);
	}

    /**
     * Both values are read when this is called; if it is skipped, both go out as the text "null".
     */
    public void setRequestParam() {
        req.user_id = LoginService.getInsetense().getUserID();
        req.token = LoginService.getInsetense().getToken();
    }

	@Override
    public String printRequest() {
        return req!=null?JSON.toJSONString(req):null;
    }
	
    @Override
    public List<Pair<String, String>> getQueryString() {
        List<Pair<String, String>> nvps = new ArrayList<Pair<String, String>>();
        nvps.add(new Pair<String, String>("user_id", ""+req.user_id));
        // Unlike the visited GET, this request also carries the token.
        nvps.add(new Pair<String, String>("token", ""+req.token));

        return nvps;
    }
	
	@Override
    public RequestParams getRequestParams(){
        RequestParams  nvps = null;
        // Returns null only when req is null; otherwise it holds the same two keys as
        // getQueryString.
        if(req != null){
            nvps = new RequestParams();
            nvps.add("user_id", ""+req.user_id);
            nvps.add("token", ""+req.token);
        }
        return nvps;
    }

	/**
	 * Field names match the keys user_id and token sent with the request.
	 */
	public static class RequestData {
	    public String user_id;
	    public String token;
	}
	
	public static class ResponseInerData {
	}

	public static class ResponseData extends BaseResponseData{
		public ResponseInerData data;
	}
}
