/*
 * Builds a POST to the password-change path. setRequestParam fills a RequestData with the user ID
 * from LoginService and the current and new passwords, and getHttpEntity turns that object into a
 * UTF-8 JSON body with fastjson. ResponseData holds an empty data object, so a reply carries only
 * the shared status fields.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.PostRequest;
import com.peltenia.business.LoginService;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

/**
 * 更改密码
 */
public class ChangePwdRequest extends PostRequest {

    public final static String CMD = "/service/user/password/change/";

    public ChangePwdRequest(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }
    public static class RequestData {
        public String user_id;//"over9000",
        public String current_password;//"xxxxxxxxxx",
        public String password;//"over9000",
    }

    public static class ResponseInerData {

    }

    public static class ResponseData extends BaseResponseData
    {
        public com.peltenia.business.request.ChangePwdRequest.ResponseInerData data;
    }
    /**
     * The single payload for this request; setRequestParam has to run before getHttpEntity, or the
     * body is built from null fields.
     */
    RequestData req = new RequestData();

    public void setRequestParam(int user_id, String current_password, String newpsssword) {
        // The user ID is read from LoginService, not taken from the caller's argument.
        req.user_id = LoginService.getInsetense().getUserID();
        req.current_password = current_password;
        req.password = newpsssword;
    }

    @Override
    public HttpEntity getHttpEntity() {
        if (req == null) {
            return null;
        }
        HttpEntity entity = null;
        try {
            // If the UTF-8 charset were rejected, the exception is printed and the method returns
            // a null body.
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
