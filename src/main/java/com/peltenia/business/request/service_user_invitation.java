/*
 * POSTs a JSON body of user_id, a users list and an invitation flag through the PostRequest base.
 * Only the full constructor is offered, so the command string comes from the caller.
 * setRequestParam fills the id and list before getHttpEntity serializes req as UTF-8.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.PostRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 用户邀请接口
 */
public class service_user_invitation extends PostRequest {

	
	public static class RequestData {
		public int user_id;
		public ArrayList<String> users;
		/**
		 * setRequestParam never assigns this, so it is serialized as its int default 0 unless set
		 * elsewhere.
		 */
		public int invitation;

	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	public static class ResponseInerData {
	}

	public static final String CMD = "/service/user/password/reset/";

	RequestData req = new RequestData();

	public service_user_invitation(Context contect, String header, String param, Header[] headers, int type, String command) {
		super(contect, header, param, headers, type, command);
	}

	public void setRequestParam(int user_id, ArrayList<String> users) {
		req.user_id=user_id;
		// The caller's list is kept by reference, not copied.
		req.users = users;
	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		if (null != req) {
			try {
				// On an encoding failure the trace is printed and null is returned as the entity.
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
		return (null != req) ? JSON.toJSONString(req) : "";
	}

}
