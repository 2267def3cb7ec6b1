/*
 * Builds the signup POST. The username, password and refer values from setRequestParam are
 * serialized with fastjson into a UTF-8 JSON body. No response type is declared in this class.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.PostRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class RegisterRequest extends PostRequest {

    public final static String CMD = "/service/user/signup/";

    public RegisterRequest(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }

    public RegisterRequest(Context contect, String url, String param, Header[] headers, int type) {
        super(contect, url, param, headers, type, CMD);
    }

    public static class RequestBean {
        public String username;
        public String password;
        public String refer;
    }

    /**
     * Any field left unset by setRequestParam stays null in the JSON.
     */
    RequestBean req = new RequestBean();

    public void setRequestParam(String username, String passwd, String refer) {
        req.username = username;
        req.password = passwd;
        // refer is copied exactly as passed.
        req.refer = refer;
    }

    @Override
    public HttpEntity getHttpEntity() {
        if (req == null) {
            return null;
        }
        HttpEntity entity = null;
        try {
            // If encoding fails, the stack trace is printed and the method returns null.
            entity = new StringEntity(JSON.toJSONString(req), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    public String printRequest() {
        if (req != null) {
            // Produces the same JSON as the body, or null when req is null.
            return JSON.toJSONString(req);
        }
        return null;
    }
}
