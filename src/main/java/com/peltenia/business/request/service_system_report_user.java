/*
 * Builds the POST that reports a user. setRequestParam fills the user ID and token from
 * LoginService, takes the reported object_id from the caller, and always sets reason to an empty
 * string. getHttpEntity serializes the result into a UTF-8 JSON body. The reply's data is empty.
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

/**
 * 举报用户
 */
public class service_system_report_user extends PostRequest {

    public final static String CMD = "/service/system/report/user/";

    public service_system_report_user( Context contect, int type )
    {
        super( contect, null, null, null, type, CMD );
    }

    /**
     * This constructor sends its commander argument to the base class in place of CMD, so the
     * caller picks the path.
     */
    public service_system_report_user( Context contect, String url, String param, Header[] headers, int type, String commander )
    {
        super( contect, url, param, headers, type, commander );
    }

    public static class RequestData {
        public String user_id;
        public String token;//":"xxxxxxxxxxxxxxx",
        public String object_id;//":"12345",
        public String reason;//":"test"
    }

    public static class ResponseInerData {

    }

    public static class ResponseData extends BaseResponseData
    {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();



	public void setRequestParam(String object_id) {

		req.user_id = LoginService.getInsetense().getUserID();
		req.token = LoginService.getInsetense().getToken();
		req.object_id = object_id;
		// reason is always empty; the JSON carries "reason":"" rather than leaving the field out.
		req.reason = "";

	}

	@Override
	public HttpEntity getHttpEntity() {

		if (req == null) {
			return null;
		}
		HttpEntity entity = null;
		try {

			// If encoding fails, the stack trace is printed and null is returned in place of a
			// body.
			entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
    public String printRequest() {
        // Unlike the login requests, this returns an empty string rather than null when req is
        // null.
        if (req != null) {
            return JSON.toJSONString(req);
        } else
            return "";
    }

}
