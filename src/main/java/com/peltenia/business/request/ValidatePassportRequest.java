/*
 * Builds the POST that checks a verification code. Its JSON body holds the ID from
 * LoginService.getVerifyID and the verify_code and verify_token passed by the caller. These carry
 * the same names as fields in ForgetPassportRequest's reply data, and ResetPassportRequest also
 * sends a verify_token. The reply's data is empty.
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
 * 密码验证
 */
public class ValidatePassportRequest extends PostRequest {

    public final static String CMD = "/service/user/password/validate/";

    public ValidatePassportRequest(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }

    public ValidatePassportRequest(Context contect, String url, String param, Header[] headers, int type) {
        super(contect, url, param, headers, type, CMD);
    }

    public static class RequestData {
        public String user_id;//"over9000",
        public String verify_code;//"verify_code",
        public String verify_token;//"xxxxxxxxxx",
    }

    public static class ResponseInerData {

    }

    public static class ResponseData extends BaseResponseData {

        public ResponseInerData data;
    }

    /**
     * setRequestParam must fill this object before getHttpEntity runs.
     */
    RequestData req = new RequestData();


    public void setRequestParam(int user_id, String verify_code, String verify_token) {
        // The ID is read from getVerifyID, and the int argument is ignored.
        req.user_id = LoginService.getInsetense().getVerifyID();
        req.verify_code = verify_code;
        req.verify_token = verify_token;
    }

    @Override
    public HttpEntity getHttpEntity() {
        if (req == null) {
            return null;
        }
        HttpEntity entity = null;
        try {
            // If encoding fails, the exception is printed and the method returns null.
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
