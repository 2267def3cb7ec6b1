/*
 * Builds the forgot-password POST. The body is UTF-8 JSON holding the user ID from LoginService
 * and a caller-supplied phone number, and it is also written out through LogUtil.onTest. The
 * reply's data carries verify_code and verify_token, the same field names that
 * ValidatePassportRequest and ResetPassportRequest send.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.app.util.LogUtil;
import com.peltenia.base.PostRequest;
import com.peltenia.business.LoginService;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class ForgetPassportRequest extends PostRequest {

    public final static String CMD = "/service/user/password/forget/";

    public ForgetPassportRequest( Context contect, int type )
    {
        super( contect, null, null, null, type, CMD );
    }

    /**
     * Lets a caller supply url, param and headers, while the path is still fixed to this class's
     * CMD.
     */
    public ForgetPassportRequest( Context contect, String url, String param, Header[] headers, int type )
    {
        super( contect, url, param, headers, type, CMD );
    }

    public static class RequestData {
		public String user_id;
		public String phone_number;
    }

    /**
     * Shape of the data object in a reply; the meaning and unit of expiration are not set here.
     */
    public static class ResponseInerData {

		public String user_id;
		public String phone_number;
		public String verify_code;
		public String verify_token;
		public int expiration;
    }

    public static class ResponseData extends BaseResponseData
    {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();



	public void setRequestParam(int user_id,String phone_number) {

		// The user ID comes from LoginService, so the int argument does not reach the body.
		req.user_id = LoginService.getInsetense().getUserID();
		req.phone_number = phone_number;
	}

	@Override
	public HttpEntity getHttpEntity() {

		if (req == null) {
			return null;
		}
		HttpEntity entity = null;
		try {

			entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
			// req is serialized a second time for logging, after the entity is built; if
			// StringEntity throws, this log line is skipped.
			LogUtil.onTest(JSON.toJSONString(req));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public String printRequest() {

		if (req != null) {
			// Produces the same JSON text that getHttpEntity sends.
			return JSON.toJSONString(req);
		}
		return null;
	}




}
