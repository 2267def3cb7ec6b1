/*
 * Fetches a page of a user's favors by GET, sending user_id, token and start_id as query
 * parameters. setRequestParam sets the target user and the page start. It takes the token from the
 * logged-in session, so the token belongs to the current login even when user_id names another
 * user. getQueryString and getRequestParams expose the same keys in two forms for the GetRequest
 * base. The reply carries count, last_id and a CommonUser list.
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
 * 我的喜好列表
 */
public class service_user_favor_mine extends GetRequest {
	public static class RequestData {
		public String user_id;
		public String token;
		/**
		 * Paging start; the constructor sets it to 0, so a request built without setRequestParam
		 * sends start_id=0.
		 */
		public int start_id;

		public RequestData() {
			start_id = 0;
		}
	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	public static class ResponseInerData {
		public String user_id;
		public int count;
		public int last_id;
		public List<CommonUser> users;
	}

	public static final String CMD = "/service/user/favors/";

	RequestData req = new RequestData();
	public service_user_favor_mine(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_favor_mine(Context contect, String header, String content_type, Header[] headers, int type) {
		super(contect, header, content_type, headers, type, CMD);
	}

	public void setRequestParam(String user_id, int startid) {

		// 根据条件设置分页参数
		req.user_id = user_id;
		req.token = LoginService.getInsetense().getToken();
		// startid is stored unchecked; for example, 20 is sent as start_id=20.
		req.start_id = startid;

	}
	
	@Override
	public String printRequest() {
		return (null != req) ? JSON.toJSONString(req) : null;
	}

	@Override
	public List<Pair<String, String>> getQueryString() {

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		params.add(new Pair<String, String>("user_id", "" + req.user_id));
		params.add(new Pair<String, String>("token", "" + req.token));
		// The int is turned into text here, so a start_id of 0 is sent as "0" rather than dropped.
		params.add(new Pair<String, String>("start_id", "" + req.start_id));

		return params;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = null;

		// Both parameter forms carry identical keys, so either transport path sends the same
		// query.
		if (null != req) {
			params = new RequestParams();
			params.add("user_id", "" + req.user_id);
			params.add("token", "" + req.token);
			params.add("start_id", "" + req.start_id);
		}
		return params;
	}

}
