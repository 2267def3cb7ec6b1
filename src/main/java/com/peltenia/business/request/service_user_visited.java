/*
 * Requests /service/user/visited/ with a GET carrying one user_id. The id comes from the caller
 * through setRequestParam, not from LoginService. getQueryString and getRequestParams both send it
 * under the same key. ResponseData describes the reply, whose data holds a count, a last_id and a
 * list of CommonUser entries.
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

public class service_user_visited extends GetRequest {
	public static final String CMD = "/service/user/visited/";
	RequestData req = new RequestData();

	public service_user_visited(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_visited(Context contect, String PostUrl, String reqStr, Header[] head, int type) {
		super(contect, PostUrl, reqStr, head, type, CMD);
	}

    /**
     * The id is taken as given, so it may name any user, not only the logged-in one.
     */
    public void setRequestParam(String user_id) {
        req.user_id = user_id;
    }

	@Override
    public String printRequest() {
        return req!=null?JSON.toJSONString(req):null;
    }
	
    @Override
    public List<Pair<String, String>> getQueryString() {
        List<Pair<String, String>> nvps = new ArrayList<Pair<String, String>>();
        // A user_id that was never set goes out as the text "null".
        nvps.add(new Pair<String, String>("user_id", ""+req.user_id));

        return nvps;
    }
	
	@Override
    public RequestParams getRequestParams(){
        // Returns null only when req is null.
        RequestParams  nvps = null;
        if(req != null){
            nvps = new RequestParams();
            nvps.add("user_id", ""+req.user_id);
        }
        return nvps;
    }

	public static class RequestData {
	    public String user_id;
	}
	
	/**
	 * Parsed from the reply's data object; each entry in users is a CommonUser.
	 */
	public static class ResponseInerData {
	    public String user_id;
	    public int count;
	    public String last_id;
	    public List<CommonUser> users;
	}

	public static class ResponseData extends BaseResponseData{
		public ResponseInerData data;
	}
}
