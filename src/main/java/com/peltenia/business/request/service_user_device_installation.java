/*
 * Sends a JSON POST body that describes this installation to CMD through the PostRequest base. The
 * body holds the user id, a device token and some device fields. setRequestParam fills the shared
 * req object from the login state, the caller's token and PlatformUtil. It must run before
 * getHttpEntity serializes req, or user_id, device_token and device_version stay unset.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.PlatformUtil;
import com.peltenia.base.PostRequest;
import com.peltenia.business.LoginService;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 上报设备安装信息
 */
public class service_user_device_installation extends PostRequest {
	/**
	 * Serialized field by field with fastjson. app_name, app_version and device_model carry fixed
	 * defaults that setRequestParam never overwrites.
	 */
	public static class RequestData {
		public String user_id;

		public String app_name="左左";
		public String app_version="1.1";
		public String device_token;
		public String device_model="Android";
		public String device_version;

	}

	public static class ResponseData extends BaseResponseData {
		public ResponseInerData data;
	}
	public static class ResponseInerData {
	}

	public static final String CMD = "/service/user/device/installation/";

	RequestData req = new RequestData();
	public service_user_device_installation(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_device_installation(Context contect, String header, String param, Header[] headers, int type, String command) {
		super(contect, header, param, headers, type, command);
	}

	public void setRequestParam(String device_token) {
		// A logged-out session has no user id, so the literal "0" is sent instead of leaving
		// user_id unset.
		if(LoginService.getInsetense().isLogin()){
			req.user_id=LoginService.getInsetense().getUserID();
		}
		else{//未登陆的情况下没有id
			req.user_id = "0";
		}
		req.device_token = device_token;
		// device_version is filled from PlatformUtil.model(), while device_model keeps its fixed
		// default.
		req.device_version = PlatformUtil.model();

	}

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		if (null != req) {
			try {
				// Encodes the current req as UTF-8 JSON. If that encoding is rejected, the
				// exception is only printed and null is returned as the entity.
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
		// Logging form of the body; it returns an empty string rather than null when req is
		// absent.
		return (null != req) ? JSON.toJSONString(req) : "";
	}

}
