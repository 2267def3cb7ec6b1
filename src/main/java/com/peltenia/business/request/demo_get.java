/*
 * Builds a GET request and reports its outcome on EventBus. setRequestParam stores the user ID
 * from LoginService and a fixed size, and getQueryString and getRequestParams both turn those into
 * the same two pairs, user_id and size. When the task finishes, onTaskFinish first calls the base
 * class, then posts a CommonEvent carrying this request's type. isSuc is set to true only when the
 * reply has a success status and a non-null data object.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.GetRequest;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.network.loopj.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * GET Demo
 */
public class demo_get extends GetRequest {

    public final static String CMD = "/demo/get/";

    public demo_get(Context contect, int type) {
        super(contect, null, null, null, type, CMD);
    }

    public demo_get(Context contect, String url, String param, Header[] headers, int type) {
        super(contect, url, param, headers, type, CMD);
    }

    public static class RequestData {
        public String user_id;//"over9000",
        public int size; //10
    }

    public static class ResponseInerData {
        public String user_id;//"over9000",
        public int count;//101
    }

    public static class ResponseData extends BaseResponseData {
        public ResponseInerData data;
    }

    RequestData req = new RequestData();

    public void setRequestParam() {
        req.user_id = LoginService.getInsetense().getUserID();
        // size is always set to 10; when setRequestParam is never called, it stays at the int
        // default of 0.
        req.size = 10;
    }

    @Override
    public String printRequest() {
        if (req != null) {
            return JSON.toJSONString(req);
        }
        return null;
    }

    @Override
    public List<Pair<String, String>> getQueryString() {
        List<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        // The "" + concatenation turns a null user_id into the text "null", and a size of 10 into
        // "10".
        params.add(new Pair<String, String>("user_id", "" + req.user_id));
        params.add(new Pair<String, String>("size", "" + req.size));
        return params;
    }

    @Override
    public RequestParams getRequestParams() {
        // When req is null the result is null, not an empty RequestParams.
        RequestParams params = null;
        if (req != null) {
            params = new RequestParams();
            params.add("user_id", "" + req.user_id);
            params.add("size", "" + req.size);
        }
        return params;
    }

    @Override
    public Class<? extends BaseResponseData> getResponseClass() {
        // Names ResponseData as this request's reply type, the type onTaskFinish checks for.
        return ResponseData.class;
    }

    @Override
    public void onTaskFinish(final BaseResponseData model) {
        super.onTaskFinish(model);
        CommonEvent ev = new CommonEvent(type);
        BaseResponseData resp = model;
        // With no reply, a blank ResponseData stands in. Its null status makes isSuc false and its
        // null msg keeps the retry message set here, so the event reports failure with that text.
        if (model == null) {
            resp = new ResponseData();
            ev.msg = "请求失败，请重试";
        }
        // A reply that is not a ResponseData skips this block, so neither isSuc nor msg is set
        // here.
        if (resp instanceof ResponseData) {
            ResponseData temp = (ResponseData) resp;
            if (temp.isSuc() && temp.data != null) {
                ev.isSuc = true;
            } else {
                ev.isSuc = false;
                if (!TextUtils.isEmpty(resp.msg)) {
                    ev.msg = model.msg;
                }
            }
        }
        // Posted on every path, success or failure, after the base onTaskFinish call.
        EventBus.getDefault().post(ev);
    }
}
