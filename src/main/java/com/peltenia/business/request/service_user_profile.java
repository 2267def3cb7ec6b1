/*
 * Fetches one user's profile with a GET to /service/user/profile/, sending user_id and object_id
 * from req. Callers fill both ids with setRequestParam before the request runs. getQueryString and
 * getRequestParams read the same req, and getResponseClass names UserDetailInfo as the reply type.
 * onTaskFinish then acts on the reply. On success it stores the user's vip status and the reply
 * through VipService and UserService. On failure it posts an event on EventBus and may show a
 * toast. ResponseInerData holds the profile fields, and most of its String getters turn null into
 * an empty string.
 */
package com.peltenia.business.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.alibaba.fastjson.JSON;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.app.App;
import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.GetRequest;
import com.peltenia.business.VipService;
import com.peltenia.network.loopj.RequestParams;
import com.peltenia.passwd.service.UserService;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class service_user_profile extends GetRequest {
	public static final String CMD = "/service/user/profile/";

	/**
	 * Public and mutable; setRequestParam writes it, and isCurrentUser and both parameter builders
	 * read it.
	 */
	public RequestData req = new RequestData();

	public service_user_profile(Context contect, int type) {
		super(contect, null, null, null, type, CMD);
	}

	public service_user_profile(Context contect, String PostUrl, String reqStr, Header[] head, int type) {
		super(contect, PostUrl, reqStr, head, type, CMD);
	}
	
	/**
	 * True when both ids match, e.g. user_id "12" and object_id "12". TextUtils.equals counts two
	 * nulls as equal, so this is also true before setRequestParam has set either id.
	 */
	public boolean isCurrentUser(){
	    return req != null && TextUtils.equals(req.user_id, req.object_id);
	}

	/**
	 * Both ids are stored unchanged with no check; each is read again when the parameters are
	 * built, so later calls overwrite earlier ones.
	 */
	public void setRequestParam(String user_id, String object_id) {
		req.user_id = user_id;
		req.object_id = object_id;
	}

	@Override
	public String printRequest() {
		return req != null?JSON.toJSONString(req):null;
	}
		
    @Override
    public List<Pair<String, String>> getQueryString() {
        List<Pair<String, String>> nvps = new ArrayList<Pair<String, String>>();
        // Concatenating with "" turns a null id into the text "null" rather than leaving the pair
        // out.
        nvps.add(new Pair<String, String>("user_id", ""+req.user_id));
        nvps.add(new Pair<String, String>("object_id", ""+req.object_id));
        return nvps;
    }
	
	@Override
    public RequestParams getRequestParams(){
        // Returns null only when req is null; otherwise it sends the same two keys as
        // getQueryString.
        RequestParams  nvps = null;
        if(req != null){
            nvps = new RequestParams();
            nvps.add("user_id", ""+req.user_id);
            nvps.add("object_id", ""+req.object_id);
        }
        return nvps;
    }

	@Override
	public Class<? extends BaseResponseData> getResponseClass() {
		// onTaskFinish acts only on a model of this type; any other type passes through it
		// untouched.
		return UserDetailInfo.class;
	}
	
	@Override
	public void onTaskFinish(BaseResponseData model) {
		// The inherited handling runs first, before this request looks at the reply.
		super.onTaskFinish(model);
		
		// A missing model becomes an empty UserDetailInfo so it passes the instanceof test and
		// goes through the same isSuc check as a parsed reply.
		if(model == null){
			model = new UserDetailInfo();
		}
		
		if(model instanceof UserDetailInfo){
		    UserDetailInfo userDetail = (UserDetailInfo)model;
		    if(userDetail.isSuc()){
		        
		        	// Both writes key on the user_id inside the reply's data, not on the ids in
		        	// req.
		        	VipService.g().saveUserVip(userDetail.data.user_id, userDetail.data.vip_status);
		        // UserService gets both the raw reply text from the inherited result and the
		        // parsed object.
		        UserService.g().saveUser(userDetail.data.user_id, result.jsonResult.toString(), userDetail);
		    }else{
		        // Every failure, a failed transfer too, posts the failure event, so the page that
		        // asked ends its loading; the toast comes only when the server sent a message.
                    UserHomeActivity.EventUserProfile ev = new UserHomeActivity.EventUserProfile();
                    // type -1 marks a failed load. userid carries the profile's object_id, which
                    // the page that asked for it matches.
                    ev.type = -1;
                    ev.userid = req.object_id;
                    EventBus.getDefault().post(ev);
                    
                    // The toast uses the application context rather than the request's own
                    // context.
                    if(!TextUtils.isEmpty(model.msg)) ToastUtil.showShort(App.getInstance().getApplicationContext(), model.msg);
		    }
		}
	}

	/**
	 * Field names match the query keys user_id and object_id.
	 */
	public static class RequestData {
		public String user_id;
		public String object_id;
	}
	
	@SuppressWarnings("unused")
	public static class ResponseInerData {
        public String user_id;
        public String useralias;
        public String avatar_url;
        public String age;
        public int vip_status;
        public String vip_due;
        public String weight;
        public String height;
        public String position;
        public String diploma;
        public String sexual_orientation;
        public String soliloquy;
        public String constellation;
        public String native_place;
        public String open_closet;
        public String cars;
        public String houses;
        public String interesting;
        public String graduation_school;
        public String company;
        public String salary;
        public String blood_type;
        public String industry;
        public String residence;
        public String cover_url;
        public String require_residence;
        public String require_age;
        public String marriage;
        public String require_diploma;
        public String require_height;
        public String require_salary_range;
        public int favored;
        public List<String> images;

        /**
         * Getters written this way return "" for a null field, so callers can display or join the
         * value without a null check.
         */
        public String getAvatar_url(){
            return avatar_url==null?"":avatar_url;
        }

        public String getHeight(){
            return height==null?"":height;
        }
        
        public String getDiploma(){
            return diploma==null?"":diploma;
        }
        public String getAge(){
            return age==null?"":age;
        }
        public String getPosition(){
            return position==null?"":position;
        }

        public String getUser_id() {
            return user_id==null?"":user_id;
        }
        public String getUseralias() {
            return useralias==null?"":useralias;
        }
        public String getSoliloquy() {
            return soliloquy==null?"":soliloquy;
        }
        public int getVip_status(){
        	return vip_status;
        }
        public String getVip_due(){
        	return vip_due==null?"":vip_due;
        }
        public String getWeight(){
        	return weight==null?"":weight;
        }
        public String getSexual_orientation(){
        	return sexual_orientation==null?"":sexual_orientation;
        }
        public String getConstellation(){
        	return constellation==null?"":constellation;
        }
        public String getNative_place(){
        	return native_place==null?"":native_place;
        }
        /**
         * This getter returns the field as is, and so do getSalary, getBlood_type, getResidence
         * and getImages, so each of them can return null.
         */
        public String getOpenCloset(){
            return open_closet;
        }
        public String getCars(){
        	return cars==null?"":cars;
        }
        public String getHouses(){
        	return houses==null?"":houses;
        }
        public String getInteresting(){
            return interesting==null?"":interesting;
        }
        public String getGraduation_school() {
            return graduation_school==null?"":graduation_school;
        }
        public String getCompany() {
        	return company==null?"":company;
        }
        public String getSalary(){
            return salary;
        }
        public String getBlood_type() {
            return blood_type;
        }
        public String getIndustry() {
        	return industry==null?"":industry;
        }
        public String getResidence() {
            return residence;
        }
        public String getCover_url(){
            return cover_url==null?"":cover_url;
        }
        public String getRequire_residence(){
            return require_residence==null?"":require_residence;
        }
        public String getRequire_age(){
            return require_age==null?"":require_age;
        }
        public String getMarriage(){
        	return marriage==null?"":marriage;
        }

        public String getRequire_diploma(){
            return require_diploma==null?"":require_diploma;
        }
        public String getRequire_height(){
            return require_height==null?"":require_height;
        }
        public String getRequire_salary_range(){
        	return require_salary_range==null?"":require_salary_range;
        }
        public List<String> getImages() {
            return images;
        }
        
        /**
         * Any positive value counts, e.g. 1 or 3; 0 and negative values do not.
         */
        public boolean isFovored(){
            return favored > 0;
        }

        /**
         * Same rule as isFovored: any vip_status above 0 is treated as vip.
         */
        public boolean isVip(){
            return vip_status > 0;
        }

        /**
         * Joins height, DateUtil.getAgeFromBirth applied to the raw age field, weight and sexual
         * orientation with single spaces. For example, height "180", weight "70" and an empty
         * orientation give "180 ", the age part, then " 70 " with a trailing space.
         */
        public String getDesp(){
            return getHeight()+" "+ DateUtil.getAgeFromBirth(this.age)+" "+getWeight()+" "+this.getSexual_orientation();
        }
    }

    /**
     * Reply wrapper; onTaskFinish reads data only when isSuc is true.
     */
    public static class UserDetailInfo extends BaseResponseData{
    	public ResponseInerData data;
    }
    
    /**
     * A smaller user record. It holds a subset of the profile fields plus introduction,
     * can_view_details and can_send_message.
     */
    static public class innerUser{
        public String user_id;
        public String useralias;
        public String avatar_url;
        public String age;
        public int vip_status;
        public int can_view_details;
        public int can_send_message;
        public String vip_due;
        public String introduction;
        public String weight;
        public String height;
        public String position;
        public String diploma;
        public String sexual_orientation;
    }
}
