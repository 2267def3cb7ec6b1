/*
 * Builds the logout POST. Its JSON body pairs the user ID taken from LoginService with a token
 * passed in by the caller. A reply's data holds a single token field.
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

public class LogoutRequest extends PostRequest {

    public final static String CMD = "/service/user/logout/";

    public LogoutRequest( Context contect, int type )
    {
        super( contect, null, null, null, type, CMD );
    }

    /**
     * Lets a caller supply url, param and headers, while keeping this class's CMD as the path.
     */
    public LogoutRequest( Context contect, String url, String param, Header[] headers, int type )
    {
        super( contect, url, param, headers, type, CMD );
    }

    public static class RequestData {
		public String user_id;
		public String token;
    }

    public static class ResponseInerData {

		public String token;
    }

    public static class ResponseData extends BaseResponseData
    {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();



	public void setRequestParam(int user_id,String token) {

		// The user ID is read from LoginService, so the int argument is not sent.
		req.user_id = LoginService.getInsetense().getUserID();
		req.token = token;
	}

	@Override
	public HttpEntity getHttpEntity() {

		if (req == null) {
			return null;
		}
		HttpEntity entity = null;
		try {

			// If encoding fails, the exception is printed and null is returned in place of a body.
			entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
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
