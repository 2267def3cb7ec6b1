/*
 * Removes favors with a POST whose JSON body holds the user id, the token and a users list, sent
 * to the same favors path. setRequestParam reads the credentials from LoginService and wraps the
 * single given id in a fresh one-element list. getHttpEntity then serializes req with fastjson as
 * UTF-8, so setRequestParam has to come first.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.PostRequest;
import com.peltenia.business.LoginService;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 取消喜好
 */
public class service_user_favor_delete_new extends PostRequest {
	public static class RequestData {
		public String user_id;
		public String token;
		/**
		 * Serialized as a JSON array; for example setRequestParam("42") yields "users":["42"].
		 */
		public List<String> users;

	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	public static class ResponseInerData {
		public String user_id,token,users;
	}

	public static final String CMD = "/service/user/favors/";

	RequestData req = new RequestData();
	public service_user_favor_delete_new(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_favor_delete_new(Context contect, String header, String content_type, Header[] headers, int type) {
		super(contect, header, content_type, headers, type, CMD);
	}

	public void setRequestParam(String unfavorID) {
		req.user_id=LoginService.getInsetense().getUserID();
		req.token=LoginService.getInsetense().getToken();

		// A new list is made on each call, so calling with "a" and then "b" leaves only ["b"]
		// instead of both ids.
		req.users=new ArrayList<String>();
		req.users.add(unfavorID);

	}
	
	@Override
	public String printRequest() {
		return (null != req) ? JSON.toJSONString(req) : null;
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		if (null != req) {
			try {
				// If UTF-8 encoding fails, the stack trace is printed and the method returns a
				// null entity.
				entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else
			entity = null;
		return entity;

	}

}
