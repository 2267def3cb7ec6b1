/*
 * GETs a list of recently active VIP users, sending the logged-in user's id and a list size as
 * query parameters. setRequestParam reads the id from LoginService and fixes the size at 10. The
 * two parameter methods expose both values for the GetRequest base. The reply gives count, user_id
 * and a list of CommonUser entries.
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

public class service_user_member_vip_recently_list extends GetRequest {
	public static class RequestData {
		/** 用户id */
		public String user_id;
		/**
		 * Holds the int default 0 until setRequestParam sets it, so a request sent without that
		 * call carries size=0.
		 */
		public int size;
	}

	public static class Statistics {
		public int vip_count, vip_unit, vip_max, vip_days;
		public String type;
		public String value;
		public int status, count, vip_status, growth;
	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}

	public static class ResponseInerData {
		public int count;
		public List<CommonUser> users;
		public String user_id;
	}

	public static final String CMD = "/service/user/member/vip/recently/list/";

	RequestData req = new RequestData();

	public service_user_member_vip_recently_list(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_member_vip_recently_list(Context contect, String header, String content_type, Header[] headers, int type) {
		super(contect, header, content_type, headers, type, CMD);
	}

	public void setRequestParam() {
		req.user_id = LoginService.getInsetense().getUserID();
		// Fixed at 10; callers cannot choose another size through this method.
		req.size = 10;
	}

	@Override
	public String printRequest() {
		return (null != req) ? JSON.toJSONString(req) : null;
	}

	@Override
	public List<Pair<String, String>> getQueryString() {

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

		params.add(new Pair<String, String>("user_id", "" + req.user_id));
		// The int is turned into text, so size 10 is sent as "10".
		params.add(new Pair<String, String>("size", "" + req.size));

		return params;
	}

	@Override
	public RequestParams getRequestParams() {
		RequestParams params = null;

		// Returns null instead of empty params when req is missing.
		if (null != req) {
			params = new RequestParams();
			params.add("user_id", "" + req.user_id);
			params.add("size", "" + req.size);
		}
		return params;
	}

}
