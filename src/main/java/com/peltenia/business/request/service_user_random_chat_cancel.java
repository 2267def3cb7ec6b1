/*
 * Cancels a pending random chat with a GET to /service/user/random/chat_cancel/, sending only the
 * logged-in user's id. setRequestParam fills req from LoginService and must run before the request
 * is sent. onTaskFinish posts a CommonEvent with code 163 on EventBus on every path. The event
 * carries success or failure and, on failure, a message when one is available.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

import de.greenrobot.event.EventBus;

public class service_user_random_chat_cancel extends GetRequest {
	public static final String CMD = "/service/user/random/chat_cancel/";
	RequestData req = new RequestData();

	public service_user_random_chat_cancel(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_random_chat_cancel(Context contect, String PostUrl, String reqStr, Header[] head, int type) {
		super(contect, PostUrl, reqStr, head, type, CMD);
	}

    /**
     * The id is read when this is called; if it is skipped, user_id goes out as the text "null".
     */
    public void setRequestParam() {
        req.user_id = LoginService.getInsetense().getUserID();
    }

	@Override
    public String printRequest() {
        return req!=null?JSON.toJSONString(req):null;
    }
	
    @Override
    public List<Pair<String, String>> getQueryString() {
        List<Pair<String, String>> nvps = new ArrayList<Pair<String, String>>();
        nvps.add(new Pair<String, String>("user_id", ""+req.user_id));

        return nvps;
    }
	
	@Override
    public RequestParams getRequestParams(){
        RequestParams  nvps = null;
        if(req != null){
            nvps = new RequestParams();
            // Same single key as getQueryString; null is returned only when req is null.
            nvps.add("user_id", ""+req.user_id);
        }
        return nvps;
    }

	@Override
	public Class<? extends BaseResponseData> getResponseClass() {
		return ResponseData.class;
	}
	
	@Override
	public void onTaskFinish(BaseResponseData model) {
	    super.onTaskFinish(model);
	    // Event 163 is filled in here the same way as in the random chat request and posted. isSuc
	    // follows the reply's isSuc.
	    CommonEvent ev = new CommonEvent(163);

		// A null reply gets the fixed failure text and an empty ResponseData, so it reaches the
		// same isSuc check below.
		if(model == null){
			model = new ResponseData();
			ev.msg = "请求失败，请重试";
		}
		
		if(model instanceof ResponseData){
		    ResponseData responseData = (ResponseData)model;
		    // Unlike the match request, no data field is checked; isSuc alone decides the outcome.
		    if(responseData.isSuc()){
                ev.isSuc = true;
		    }else{
		        ev.isSuc = false;
		        // On a parsed failure with an empty msg, the event is posted with msg unset.
		        if(!TextUtils.isEmpty(responseData.msg)){
		            ev.msg = model.msg;
		        }
		    }
		}
		EventBus.getDefault().post(ev);
	}

	/**
	 * Field name matches the query key user_id.
	 */
	public static class RequestData {
	    public String user_id;
	}
	
	public static class ResponseInerData {
	}

	public static class ResponseData extends BaseResponseData{
		public ResponseInerData data;
	}
}
