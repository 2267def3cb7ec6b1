/*
 * Asks for a random chat match with a GET to /service/user/random/chat/. It sends the logged-in
 * user's id and the last match id held by RamdonTalkService. setRequestParam must run first to
 * fill req from those two services. onTaskFinish turns the reply into a CommonEvent with code 162
 * and posts it on EventBus on every path. It saves a new match through RamdonTalkService only when
 * the server reports one.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.base.GetRequest;
import com.peltenia.business.LoginService;
import com.peltenia.event.CommonEvent;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.network.loopj.RequestParams;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class service_user_random_chat extends GetRequest {
	public static final String CMD = "/service/user/random/chat/";

	RequestData req = new RequestData();

	public service_user_random_chat(Context contect, int type) {
		super(contect, null, null, null, type,CMD);
	}

	public service_user_random_chat(Context contect, String PostUrl, String reqStr, Header[] head, int type) {
		super(contect, PostUrl, reqStr, head, type,CMD);
	}

	/**
	 * Both values are read when this is called, so it must run before the parameters are built;
	 * without it both go out as the text "null".
	 */
	public void setRequestParam() {
		req.user_id = LoginService.getInsetense().getUserID();
		req.last_matched_id = RamdonTalkService.g().getLastMatchid();
	}
	
	@Override
    public String printRequest() {
        return req!=null?JSON.toJSONString(req):null;
    }
	
    @Override
    public List<Pair<String, String>> getQueryString() {
        List<Pair<String, String>> nvps = new ArrayList<Pair<String, String>>();
        nvps.add(new Pair<String, String>("user_id", ""+req.user_id));
        nvps.add(new Pair<String, String>("last_matched_id",""+req.last_matched_id));

        return nvps;
    }
	
	@Override
    public RequestParams getRequestParams(){
        RequestParams  nvps = null;
        if(req != null){
            nvps = new RequestParams();
            nvps.add("user_id", ""+req.user_id);
            nvps.add("last_matched_id", ""+req.last_matched_id);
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
	    // The event is built before the reply is checked, so every branch below, a null reply
	    // included, fills it and reaches the single post at the end.
	    CommonEvent ev = new CommonEvent(162);

		// A null model gets the fixed failure text and an empty ResponseData. If that falls to the
		// failure branch, the text stays unless the model carries its own msg.
		if(model == null){
			model = new ResponseData();
			ev.msg = "请求失败，请重试";
		}
		
		if(model instanceof ResponseData){
		    ResponseData responseData = (ResponseData)model;
		    if(responseData.isSuc() && responseData.data != null){
		        // A match counts only when match_id is not "0" and status is "success". For
		        // example, match_id "57" with status "success" saves the match and posts isSuc
		        // true. match_id "0" posts isSuc false even though the reply itself succeeded.
		        if(!responseData.data.match_id.equals("0") 
		                && responseData.data.status.equals("success")){
                    ev.isSuc = true;
                    
                    // The match is saved with fixed display text and image before the event is
                    // posted, so it is already stored when listeners receive the event.
                    RamdonTalkService.g().saveMatch(responseData.data.match_id, 
                            "随机聊天·告别无趣", "http://images.example/demo/demo1.jpg_avatar");
		        }else{
                    ev.isSuc = false;
		        }
		    }else{
		        ev.isSuc = false;
		        // The server's msg replaces the default text only when it is not empty.
		        if(!TextUtils.isEmpty(responseData.msg)){
		            ev.msg = model.msg;
		        }
		    }
		}
		
		EventBus.getDefault().post(ev);
	}

	/**
	 * Field names match the query keys user_id and last_matched_id.
	 */
	public static class RequestData {
	    public String user_id;
		public String last_matched_id;
	}
	
	/**
	 * onTaskFinish reads a match_id of "0" as no match.
	 */
	public static class ResponseInerData {
	    public String match_id;
	    public String status;
	}

	public static class ResponseData extends BaseResponseData{
		public ResponseInerData data;
	}
}
