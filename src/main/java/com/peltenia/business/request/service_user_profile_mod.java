/*
 * Sends profile changes as a POST to /service/user/profile/, the same path the profile GET uses.
 * The caller passes a ready JSON string to setRequestParam. getHttpEntity wraps that string as a
 * UTF-8 body, and printRequest returns it unchanged.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.peltenia.base.PostRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class service_user_profile_mod extends PostRequest {
	public static final String CMD = "/service/user/profile/";

	RequestData req = new RequestData();

	public service_user_profile_mod(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_profile_mod(Context contect, String PostUrl, String reqStr, Header[] head, int type) {
		super(contect, PostUrl, reqStr, head, type, CMD);
	}

	/**
	 * The string is sent as given with no JSON check. Passing null makes getHttpEntity return null
	 * instead of a body.
	 */
	public void setRequestParam(String modStr) {
		this.modJsonString = modStr;
	}

	@Override
	public String printRequest() {
		return modJsonString;
	}

	private String modJsonString = "";

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		// Returns null for a null string. An encoding failure also leaves entity null after the
		// stack trace is printed.
		if(modJsonString == null){
			return null;
		}
		try {
			entity = new StringEntity(modJsonString,"UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return entity;
	}		

	public static class RequestData {
		public int user_id;
		public int object_id;
	}
	
	public static class ResponseInerData {
	}

	public static class ResponseData extends BaseResponseData{
		public ResponseInerData data;
	}
	
	static public class innerUser{
        public String user_id;
        public String useralias;
        public String avatar_url;
        public String age;
        public int vip_status;
        public int can_view_details;
        public int can_send_message;
        public String vip_due;
        public String introduction;
        public String weight;
        public String height;
        public String position;
        public String diploma;
        public String sexual_orientation;
    }
}
