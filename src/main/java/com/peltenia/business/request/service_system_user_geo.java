/*
 * Builds the POST that updates a user's location. setRequestParam fills the user ID and token from
 * LoginService, and takes longitude, latitude and city as strings passed through unchanged.
 * getHttpEntity serializes these into a UTF-8 JSON body. The reply's data is empty.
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
 * 用户更新地理位置
 */
public class service_system_user_geo extends PostRequest {

    public final static String CMD = "/service/system/user/geo/";

    public service_system_user_geo( Context contect, int type )
    {
        super( contect, null, null, null, type, CMD );
    }

    /**
     * The commander argument replaces CMD as the path passed to the base class.
     */
    public service_system_user_geo( Context contect, String url, String param, Header[] headers, int type, String commander )
    {
        super( contect, url, param, headers, type, commander );
    }

    public static class RequestData {
        public String user_id;
        public String token;//":"xxxxxxxxxxxxxxx",
		public String longitude;//":"11.23456",
		public String latitude;//":"22.12345",
		public String city;//":""
    }

    public static class ResponseInerData {

    }

    public static class ResponseData extends BaseResponseData
    {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();



	public void setRequestParam(String longitude, String latitude,String city) {

		req.user_id = LoginService.getInsetense().getUserID();
		req.token = LoginService.getInsetense().getToken();

		// The coordinates stay strings, so the JSON carries them exactly as given, with no number
		// parsing or range check.
		req.longitude = longitude;
		req.latitude = latitude;
		req.city = city;
	}

	@Override
	public HttpEntity getHttpEntity() {

		if (req == null) {
			return null;
		}
		HttpEntity entity = null;
		try {

			// If encoding fails, the exception is printed and the body is null.
			entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return entity;
	}

	@Override
	public String printRequest() {

		if (req != null) {
			// Returns an empty string, not null, when req is null.
			return JSON.toJSONString(req);
		} else
            return "";
    }

}
