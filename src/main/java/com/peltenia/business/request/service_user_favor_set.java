/*
 * Sets favors with a POST carrying a JSON body of the logged-in user's id and token plus a list of
 * user ids, sent to CMD through PostRequest. setRequestParam must run before getHttpEntity so the
 * body holds both the credentials and the list.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.PostRequest;
import com.peltenia.business.LoginService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 设置喜好
 */
public class service_user_favor_set extends PostRequest {
	public static class RequestData {
		public String user_id;
		public String token;
		/**
		 * Serialized as a JSON array of id strings.
		 */
		public ArrayList<String>users;
	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	public static class ResponseInerData {
		public ArrayList<String> users;

	}

	public static final String CMD = "/service/user/favors";

	RequestData req = new RequestData();
	public service_user_favor_set(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_favor_set(Context contect, String header, String param, Header[] headers, int type, String command) {
		super(contect, header, param, headers, type, command);
	}

	public void setRequestParam(ArrayList<String> users) {
		req.user_id=LoginService.getInsetense().getUserID();
		req.token=LoginService.getInsetense().getToken();
		// The caller's list is stored by reference, so changes made to it before the body is built
		// show up in the JSON.
		req.users=users;
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		if (null != req) {
			try {
				// Encodes req as UTF-8 JSON; on an encoding failure the trace is printed and null
				// is returned.
				entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			entity = null;
		return entity;

	}
	
	@Override
	public String printRequest() {
		// Logging form that returns an empty string rather than null when req is absent.
		return (null != req) ? JSON.toJSONString(req) : "";
	}

}
