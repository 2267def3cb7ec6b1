/*
 * Builds a DELETE request to the favors path that removes one user from the logged-in user's
 * favors. setRequestParam copies the user id and token from LoginService and stores the id to
 * remove in the shared req. getQueryString and getRequestParams then give the DeleteRequest base
 * the same three keys, user_id, token and users, in two forms. Calling either before
 * setRequestParam sends the text "null" for each field, because "" + null yields that string.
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
 * 取消喜好
 */
public class service_user_favor_delete extends DeleteRequest {
	/**
	 * All three fields are plain strings, so users holds one id rather than a list.
	 */
	public static class RequestData {
		public String user_id;
		public String token;
		public String users;
	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	public static class ResponseInerData {
		public String user_id,token,users;
	}

	public static final String CMD = "/service/user/favors/";

	RequestData req = new RequestData();
	public service_user_favor_delete(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_favor_delete(Context contect, String header, String content_type, Header[] headers, int type) {
		super(contect, header, content_type, headers, type, CMD);
	}

	/**
	 * unfavorID is placed as-is into users; no splitting or checking is done.
	 */
	public void setRequestParam(String unfavorID) {
		req.user_id=LoginService.getInsetense().getUserID();
		req.token=LoginService.getInsetense().getToken();
		req.users=unfavorID;
	}
	
	@Override
	public String printRequest() {
		return (null != req) ? JSON.toJSONString(req) : null;
	}

	@Override
	public List<Pair<String, String>> getQueryString() {

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		// Each field is concatenated onto "" so it becomes a String, and a null field turns into
		// "null".
		params.add(new Pair<String, String>("user_id", "" + req.user_id));
		params.add(new Pair<String, String>("token", "" + req.token));
		params.add(new Pair<String, String>("users", "" + req.users));

		return params;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = null;

		// Returns null instead of an empty params object when req is missing.
		if (null != req) {
			params = new RequestParams();
			params.add("user_id", "" + req.user_id);
			params.add("token", "" + req.token);
			params.add("users", "" + req.users);
		}
		return params;
	}

}
