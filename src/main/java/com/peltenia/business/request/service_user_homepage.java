/*
 * Requests a user's homepage by GET with user_id and the device's current residence as query
 * parameters. setRequestParam sets the user and asks LocationService for an address. The two
 * parameter methods then expose both values for the GetRequest base. The reply holds count,
 * last_id as text and a list of CommonUser entries.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.GetRequest;
import com.peltenia.business.model.CommonUser;
import com.peltenia.location.LocationService;
import com.peltenia.network.loopj.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 用户主页
 */
public class service_user_homepage extends GetRequest {
	public static class RequestData {
		/** 用户id */
		public String user_id;
		/** 当前位置 **/
		public String residence;
	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	public static class ResponseInerData {
		public String user_id;
		public int count;
		/**
		 * Text here, unlike the int last_id in the favors list reply.
		 */
		public String last_id;
		public List<CommonUser> users;
	}

	public static final String CMD = "/service/user/homepage/";

	RequestData req = new RequestData();
	public service_user_homepage(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_homepage(Context contect, String header, String content_type, Header[] headers, int type) {
		super(contect, header, content_type, headers, type, CMD);
	}

	public void setRequestParam(String user_id) {

		req.user_id = user_id;
		// Any exception from the location lookup is swallowed so the request is still built.
		// residence then keeps its previous value, null on first use, and is sent as "null".
		try {
			req.residence = LocationService.g().getAddresss();
		} catch (Exception e) {
		}
	}

	@Override
	public String printRequest() {
		return (null != req) ? JSON.toJSONString(req) : null;
	}

	@Override
	public List<Pair<String, String>> getQueryString() {

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		params.add(new Pair<String, String>("user_id", "" + req.user_id));
		// The residence address goes out as-is in the query, with no encoding done in this method.
		params.add(new Pair<String, String>("residence", "" + req.residence));

		return params;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = null;

		// Returns null instead of empty params when req is missing.
		if (null != req) {
			params = new RequestParams();
			params.add("user_id", "" + req.user_id);
			params.add("residence", "" + req.residence);
		}
		return params;
	}

}
