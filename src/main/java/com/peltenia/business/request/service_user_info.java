/*
 * Fetches one user's profile by GET, sending only user_id. The reply is parsed into
 * ResponseInerData, whose getters replace missing text with "" and derive an age and a VIP flag.
 * setRequestParam, or a direct write to the public req, must set user_id before the parameters are
 * read.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.util.DateUtil;
import com.peltenia.base.GetRequest;
import com.peltenia.network.loopj.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 获取个人信息
 */
public class service_user_info extends GetRequest {
	public static class RequestData {
		/** 用户id */
		public String user_id;
	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	/**
	 * Each getter turns a missing string into "" so callers can show it without null checks.
	 * user_id is an int here, while the request sends it as text.
	 */
	public static class ResponseInerData {
		public String age;
		public String height;
		public String weight;
		public String diploma;
		public String sexual_orientation;
		public String position;
		public String useralias;
		public String avatar_url;
		public int vip_status;
		public String phone_number;
		public int user_id;

		public String getAge() {
			// The raw age value is passed to DateUtil.getAgeFromBirth, and a null age gives ""
			// without calling it.
			return (age == null) ? "" : DateUtil.getAgeFromBirth(age);
		}
		public String getHeight() {
			return (height == null) ? "" : height;
		}
		public String getWeight() {
			return (weight == null) ? "" : weight;
		}
		public String getDiploma() {
			return (diploma == null) ? "" : diploma;
		}
		public String getSexual_orientation() {
			return (sexual_orientation == null) ? "" : sexual_orientation;
		}
		public String getPosition() {
			return (position == null) ? "" : position;
		}
		public boolean isVip(){
			// Any positive status counts as VIP: 0 gives false, while 1 or 2 gives true.
			return vip_status > 0;
		}
	}

	public static final String CMD = "/service/user/info";

	/**
	 * Public, so callers can read or set req.user_id directly instead of only through
	 * setRequestParam.
	 */
	public RequestData req = new RequestData();
	public service_user_info(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_info(Context contect, String header, String content_type, Header[] headers, int type) {
		super(contect, header, content_type, headers, type, CMD);
	}

	public void setRequestParam(String user_id) {

		req.user_id = user_id;
	}

	@Override
	public String printRequest() {
		return (null != req) ? JSON.toJSONString(req) : null;
	}

	@Override
	public List<Pair<String, String>> getQueryString() {

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		// A null user_id is sent as the text "null".
		params.add(new Pair<String, String>("user_id", "" + req.user_id));

		return params;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = null;

		if (null != req) {
			params = new RequestParams();
			params.add("user_id", "" + req.user_id);
		}
		return params;
	}

}
