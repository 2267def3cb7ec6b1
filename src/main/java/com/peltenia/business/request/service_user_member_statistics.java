/*
 * Loads the logged-in user's membership statistics by GET and publishes the outcome on the
 * EventBus. setRequestParam takes the user id from LoginService. getResponseClass tells the base
 * to parse replies into ResponseData. onTaskFinish runs the base handling first, passes VIP data
 * to LoginService on success, and posts a CommonEvent with a success flag and a message.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.GetRequest;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.network.loopj.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class service_user_member_statistics extends GetRequest {
	public static class RequestData {
		/** 用户id */
		public String user_id;
	}
	
	/**
	 * One statistics entry; the reply carries a list of these alongside vip_due and vip_status.
	 */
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
		public List<Statistics> statistics;
		public String vip_due, user_id;
		public int vip_status;
	}

	public static final String CMD = "/service/user/member/statistics/";

	RequestData req = new RequestData();

	public service_user_member_statistics(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_member_statistics(Context contect, String header, String content_type, Header[] headers, int type) {
		super(contect, header, content_type, headers, type, CMD);
	}

	public void setRequestParam() {
		req.user_id = LoginService.getInsetense().getUserID();
	}

	@Override
	public String printRequest() {
		return (null != req) ? JSON.toJSONString(req) : null;
	}

	@Override
	public List<Pair<String, String>> getQueryString() {

		List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();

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

	@Override
	public Class<? extends BaseResponseData> getResponseClass() {
		return ResponseData.class;
	}

	@Override
	public void onTaskFinish(BaseResponseData model) {
		super.onTaskFinish(model);
		CommonEvent ev = new CommonEvent(152);
		// A null model is swapped for an empty ResponseData, and the event gets a retry message,
		// so the same branch below still builds the event.
		if (null == model) {
			model = new ResponseData();
			ev.msg = "请求失败，请重试";
		}
		if (model instanceof ResponseData) {
			ResponseData resp = (ResponseData) model;
			// Success needs both isSuc() and non-null data, and only then is handleVip called with
			// the reply data.
			if (resp.isSuc() && resp.data != null) {
				ev.isSuc = true;
				LoginService.getInsetense().handleVip(resp.data);
			} else {
				ev.isSuc = false;
				// A server message replaces the current text only when it is non-empty. Otherwise
				// ev.msg keeps what it had, which is the retry text for a null model.
				if(!TextUtils.isEmpty(resp.msg))
					ev.msg = model.msg;
			}
		}
		// Posted on every path, so listeners receive one event for each finished request.
		EventBus.getDefault().post(ev);
	}
}
