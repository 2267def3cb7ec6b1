/*
 * Builds the login POST. setRequestParam stores the username and password in a RequestBean, and
 * getHttpEntity serializes it into a UTF-8 JSON body. The short constructor passes null for url,
 * param and headers; both constructors fix the path to CMD.
 */
package com.peltenia.business.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.PostRequest;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;

public class LoginRequest extends PostRequest {
    public final static String CMD = "/service/user/login/";

    public LoginRequest(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }

    public LoginRequest(Context contect, String url, String param, Header[] headers, int type) {
        super(contect, url, param, headers, type, CMD);
    }

    public static class RequestBean {
        public String username;
        public String password;
    }

    /**
     * Until setRequestParam runs, both fields are null and get serialized that way.
     */
    RequestBean req = new RequestBean();

    public void setRequestParam(String username, String passwd) {
        req.username = username;
        req.password = passwd;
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
        if (req != null) {
            // Produces the same JSON as the body, or null when req is null.
            return JSON.toJSONString(req);
        }
        return null;
    }
}
