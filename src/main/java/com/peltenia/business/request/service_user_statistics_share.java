/*
 * Reports a share as a POST to /service/user/statistics/share/. The body is req serialized to JSON
 * with fastjson. setRequestParam fills user_id and token from LoginService and sets social_id to
 * 0. getHttpEntity and printRequest both serialize the same req.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.PostRequest;
import com.peltenia.business.LoginService;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class service_user_statistics_share extends PostRequest {
	public static final String CMD = "/service/user/statistics/share/";
	RequestData req = new RequestData();

	public service_user_statistics_share(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	/**
	 * This constructor takes the command path from the caller instead of using CMD.
	 */
	public service_user_statistics_share(Context contect, String PostUrl, String reqStr, Header[] head, int type,String cmdCode) {
		super(contect, PostUrl, reqStr, head, type, cmdCode);
	}

    public void setRequestParam() {
        req.user_id = LoginService.getInsetense().getUserID();
        req.token = LoginService.getInsetense().getToken();
        // social_id is always sent as 0 by this method.
        req.social_id = 0;
    }

	@Override
	public HttpEntity getHttpEntity() {
		HttpEntity entity = null;
		if(req == null){
			return null;
		}
		try {
			// req is serialized when the body is built, so any change made to it after
			// setRequestParam still reaches the request. An encoding failure leaves the entity
			// null.
			entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return entity;
	}
	
	@Override
    public  String printRequest() {
        // Returns "" rather than null when req is null, unlike the other requests here.
        return req!=null?JSON.toJSONString(req):"";
    }

	/**
	 * Serialized whole as the JSON body; the field names become the JSON keys.
	 */
	public static class RequestData {
	    public String user_id;
	    public String token;
	    public int social_id;
	}
	
	public static class ResponseInerData {
	}

	public static class ResponseData extends BaseResponseData{
		public ResponseInerData data;
	}
}
