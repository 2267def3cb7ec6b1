/*
 * Bridges the app's screens and its backends: public methods queue server requests or cloud data
 * queries on the shared network thread, and onEvent handlers pick the finished requests off the
 * EventBus, parse their JSON with fastjson and post CommonEvent, EventUsers or other result
 * objects back on the bus. Each outgoing request carries a type code, and its handler ignores any
 * delivery whose type differs or whose result is still null. Login, profile and logout state lives
 * in LoginService and LocalConfig, which several handlers update before posting. A logged-in check
 * gates geo, membership, VIP-list and share uploads. A Retrofit API object is also built here for
 * direct calls.
 */
package com.peltenia.business;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.easemob.chat.EMChatManager;
import com.upyun.api.utils.PlatformInfor;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.BaseRequest;
import com.peltenia.base.BaseResult;
import com.peltenia.business.model.CardInfo;
import com.peltenia.business.model.CommentWebsite;
import com.peltenia.business.request.BaseResponseData;
import com.peltenia.business.request.LoginRequest;
import com.peltenia.business.request.service_system_report_user;
import com.peltenia.business.request.service_system_user_geo;
import com.peltenia.business.request.service_user_been_favored;
import com.peltenia.business.request.service_user_been_visited;
import com.peltenia.business.request.service_user_been_visited_clear;
import com.peltenia.business.request.service_user_device_installation;
import com.peltenia.business.request.service_user_favor_delete_new;
import com.peltenia.business.request.service_user_favor_mine;
import com.peltenia.business.request.service_user_favor_set;
import com.peltenia.business.request.service_user_homepage;
import com.peltenia.business.request.service_user_info;
import com.peltenia.business.request.service_user_member_statistics;
import com.peltenia.business.request.service_user_member_vip_recently_list;
import com.peltenia.business.request.service_user_profile;
import com.peltenia.business.request.service_user_random_chat;
import com.peltenia.business.request.service_user_random_chat_cancel;
import com.peltenia.business.request.service_user_statistics_share;
import com.peltenia.business.request.service_user_visited;
import com.peltenia.business.request.service_user_visited_clear;
import com.peltenia.event.CommonEvent;
import com.peltenia.event.CommonType;
import com.peltenia.event.EventUsers;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.location.LocationService;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.network.NetworkService;
import com.peltenia.passwd.model.SignUpModel;
import com.peltenia.promise.PromisedCount;
import com.peltenia.promise.SimpleUserInfo;
import com.peltenia.protocal.ZOZOAPI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import retrofit.ErrorHandler;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Handlers are selected by EventBus from the parameter type, so one instance receives every
 * request class named below plus location fixes and CommonEvents, including the CommonEvents it
 * posts itself.
 */
public class CommonService implements CommonType {
	public static final String SERVER_TEST = "http://203.0.113.10:88";
    /**
     * Adds the device-info User-Agent header to every call made through radioApi; it is declared
     * above radioApi so that field initializers, which run in source order, see it already built.
     */
    RequestInterceptor requestInterceptor = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            request.addHeader("User-Agent", PlatformInfor.g().getDeviceInfor());
        }
    };
    
	/**
	 * Registration happens on construction, so the instance receives bus events from then on;
	 * callers normally reach the shared instance through getInsetense rather than constructing
	 * one.
	 */
	public CommonService() {
		init();
	}
	
	private void init(){
		EventBus.getDefault().register(this);
	}
	
	/**
	 * Returns the instance held by ZOZOBusinessService, not a new one.
	 */
	public static CommonService getInsetense(){
		return ZOZOBusinessService.getInstance().getCommonService();
	}
 
	/**
	 * Handles the home-page request sent by getHomepageInfo and always answers with a type 129
	 * CommonEvent, except when parsing yields null, in which case nothing is posted.
	 */
	public void onEvent(service_user_homepage request){
		if(request.result == null){
			return;
		}
		// The same request class could be posted with other type codes, so only the one created
		// with 129 is handled here.
		if(request.type != 129 ){
			return;
		}
		CommonEvent ev = new CommonEvent(129);
		BaseResult result = request.result;
		service_user_homepage.ResponseData model;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			model = new service_user_homepage.ResponseData();
			try {
				// If parsing throws, model stays the empty ResponseData made above, and the branch
				// below then follows whatever isSuc() reports for an empty instance.
				model = JSON.parseObject(result.jsonResult.toString(), service_user_homepage.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				ev.isSuc = true;
				// Storing the data before posting lets listeners of the 129 event read it from
				// HomePageService straight away.
				HomePageService.getInsetense().setHomePageData(model.data);
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
			}
		}else{
			ev.isSuc = false;
			LogUtil.d("wtf", "failed");
		}
		// Server rejections and transport failures both reach here with isSuc false; only a server
		// message produces a toast.
		EventBus.getDefault().post(ev);
	}
	
	//响应本地服务
	public void onEvent(LocationService.ZOZOLocation location){
		if(location !=null){
			updateGEO(location.longtitude,location.latitude, location.city);			
		}
	}
	
	//获得通用数据
	public void onEvent(service_user_visited request){
		// Visitor list for type 131: on success posts EventUsers with the users and no lastID; on
		// rejection or transport failure posts an empty EventUsers so the screen stops loading.
		if(request.result == null){
			return;
		}
		if(request.type != 131 ){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			service_user_visited.ResponseData model = new service_user_visited.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_visited.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				EventUsers throwEvent = new EventUsers();
				throwEvent.type = 131;
				// Unlike the favour lists, the visit lists carry no last_id, so listeners cannot
				// page them.
				throwEvent.users =  model.data.users;
				EventBus.getDefault().post(throwEvent);
			}else{
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
				postNoUsers(131);
			}
		}else{
			LogUtil.d("wtf", "failed");
			postNoUsers(131);
		}
	}
	
	//获得通用数据
	public void onEvent(service_user_favor_mine request){
		// Favour list for type 134, paged by getUserFavorMine's startID; the server's last_id is
		// forwarded so the next call can continue from it.
		if(request.result == null){
			return;
		}
		if(request.type != 134 ){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			service_user_favor_mine.ResponseData model = new service_user_favor_mine.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_favor_mine.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				EventUsers throwEvent = new EventUsers();
				throwEvent.type = 134;
				throwEvent.users =  model.data.users;
				// Listeners pass this value back as startID to request the following page.
				throwEvent.lastID = model.data.last_id;
				EventBus.getDefault().post(throwEvent);
			}else{
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
				postNoUsers(134);
			}
		}else{
			LogUtil.d("wtf", "failed");
			postNoUsers(134);
		}
	}

	//取消收藏
	public void onEvent(service_user_favor_delete_new request){
		// Handles the removal started by unfavorUser and answers with a type 136 CommonEvent;
		// success also shows a fixed toast.
		if(request.result == null){
			return;
		}
		if(request.type != 136 ){
			return;
		}
		CommonEvent ev = new CommonEvent(136);
		BaseResult result = request.result;
		service_user_favor_delete_new.ResponseData model;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			model = new service_user_favor_delete_new.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_favor_delete_new.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				// The toast is shown before the event is posted.
				ToastUtil.showShort(App.getInstance().getApplicationContext(),"取消收藏成功");
				ev.isSuc = true;
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
			}
		}else{
			ev.isSuc = false;
			LogUtil.d("wtf", "failed");
		}
		EventBus.getDefault().post(ev);
	}


	//清空被访问记录
	public void onEvent(service_user_been_visited_clear request){
		// Handles clearing of the been-visited list (type 143); any failure ends with a generic
		// failure toast after the server's own message toast, so the user may see two.
		if(request.result == null){
			return;
		}
		if(request.type != 143 ){
			return;
		}
		CommonEvent ev = new CommonEvent(143);
		BaseResult result = request.result;
		service_user_been_visited_clear.ResponseData model;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			model = new service_user_been_visited_clear.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_been_visited_clear.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				ev.isSuc = true;
				ToastUtil.showShort(App.getInstance().getApplicationContext(),"清空访问记录成功");
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
					ev.msg  = model.msg;
				}
			}
		}else{
			LogUtil.d("wtf", "failed");
			ev.msg = "操作失败";
		}
		// On transport failure isSuc is never assigned above, so this toast depends on the value
		// CommonEvent starts with.
		if(!ev.isSuc){
			ToastUtil.showShort(App.getInstance().getApplicationContext(),"清空访问记录失败");
		}
		EventBus.getDefault().post(ev);
	}

	//清空访问记录
	public void onEvent(service_user_visited_clear request){
		// Same flow as the type 143 handler but for clearVisted's type 142 request; both show
		// identical success and failure toasts.
		if(request.result == null){
			return;
		}
		if(request.type != 142 ){
			return;
		}
		CommonEvent ev = new CommonEvent(142);
		BaseResult result = request.result;
		service_user_visited_clear.ResponseData model;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			model = new service_user_visited_clear.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_visited_clear.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				ev.isSuc = true;
				ToastUtil.showShort(App.getInstance().getApplicationContext(),"清空访问记录成功");
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
					ev.msg  = model.msg;
				}
			}
		}else{
			LogUtil.d("wtf", "failed");
			ev.msg = "操作失败";
		}
		if(!ev.isSuc){
			ToastUtil.showShort(App.getInstance().getApplicationContext(),"清空访问记录失败");
		}
		EventBus.getDefault().post(ev);
	}

	//获得通用数据
	public void onEvent(service_user_been_favored request){
		// Users who favoured the current user (type 135); like the type 134 list it forwards
		// last_id for paging, and failures post an empty EventUsers.
		if(request.result == null){
			return;
		}
		if(request.type != 135 ){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			service_user_been_favored.ResponseData model = new service_user_been_favored.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_been_favored.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				EventUsers throwEvent = new EventUsers();
				throwEvent.type = 135;
				throwEvent.users =  model.data.users;
				throwEvent.lastID = model.data.last_id;
				EventBus.getDefault().post(throwEvent);
			}else{
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
				postNoUsers(135);
			}
		}else{
			LogUtil.d("wtf", "failed");
			postNoUsers(135);
		}
	}
	
	//获得通用数据
	public void onEvent(service_user_been_visited request){
		// Users who visited the current user (type 132); no last_id is forwarded, and failures
		// post an empty EventUsers.
		if(request.result == null){
			return;
		}
		if(request.type != 132 ){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			service_user_been_visited.ResponseData model = new service_user_been_visited.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_been_visited.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				EventUsers throwEvent = new EventUsers();
				throwEvent.type = 132;
				throwEvent.users =  model.data.users;
				EventBus.getDefault().post(throwEvent);
			}else{
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
				postNoUsers(132);
			}
		}else{
			LogUtil.d("wtf", "failed");
			postNoUsers(132);
		}
	}
	
	// A list that is refused or cannot be fetched still ends its screen's loading: an EventUsers
	// without users.
	private void postNoUsers(int type){
		EventUsers throwEvent = new EventUsers();
		throwEvent.type = type;
		EventBus.getDefault().post(throwEvent);
	}

	public void likeUser(String userid){
		
	}
	
	//获得主页信息
	public void getHomepageInfo(final String user_id){
		// The request is built and sent on the network thread; the reply arrives later through the
		// type 129 handler. Concatenating with "" turns a null user_id into the text "null".
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_homepage request = new service_user_homepage(App.getInstance().getApplicationContext(),129);
				request.setRequestParam(""+user_id);
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}
	
	//获得用户详细信息
	private void getUserProfile(String user_id,String object_id){
		// Runs on whichever thread calls it; updateUserProfile calls it from inside its
		// network-thread runnable. The reply is handled by onRequestReturn with type 130.
		service_user_profile request = new service_user_profile(App.getInstance().getApplicationContext(),130);
		request.setRequestParam(user_id, object_id);
		ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
	}
	
	/**
	 * Profile replies go through the shared onRequestReturn path instead of posting events here.
	 */
	public void onEvent(service_user_profile request){
		onRequestReturn(request,130);
	}
    
	/**
	 * Shared reply path: checks the type, parses the JSON into the class the request reports from
	 * getResponseClass, and hands the result back to the request itself.
	 */
	public void onRequestReturn(BaseRequest request,int type){
		if(request.result == null){
			return;
		}
		if(request.type != type){
			return;
		}
		BaseResult result = request.result;
		BaseResponseData model = null;
		if(result.isSuc){
			try {
				model = JSON.parseObject(result.jsonResult.toString(), request.getResponseClass());
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
		}else{
			LogUtil.d("wtf", "failed");
		}
		// model is null after a transport failure or a parse exception, so onTaskFinish must cope
		// with null.
		request.onTaskFinish(model);
	}
	
	//获得通用数据
	public void onEvent(service_user_favor_set request){
		// Handles fovorUser's type 133 request; each outcome except a null parse result posts a
		// type 14 event, and success also shows a fixed toast.
		if(request.result == null){
			return;
		}
		if(request.type != 133 ){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			service_user_favor_set.ResponseData model = new service_user_favor_set.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_favor_set.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				// Success, server rejection and a transport failure are all posted as type 14, not
				// the request's 133.
				CommonEvent ev = new CommonEvent(14);
				ev.isSuc = true;
				EventBus.getDefault().post(ev);
				ToastUtil.showShort(App.getInstance().getApplicationContext(),"收藏成功");
			}else{
				CommonEvent ev = new CommonEvent(14);
				ev.isSuc = false;
				EventBus.getDefault().post(ev);
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
			}
		}else{
			LogUtil.d("wtf", "failed");
			// This event leaves isSuc at whatever CommonEvent starts with, rather than setting it.
			EventBus.getDefault().post(new CommonEvent(14));
		}
	}
	
	//宣告地理位置
	public void onEvent(service_system_user_geo request){
		// Geo upload result (type 140); every outcome except a null parse result posts a type 140
		// event, with no toast in any case.
		if(request.result == null){
			return;
		}
		if(request.type != 140){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			service_system_user_geo.ResponseData model = new service_system_user_geo.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_system_user_geo.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				CommonEvent ev = new CommonEvent(140);
				ev.isSuc = true;
				EventBus.getDefault().post(ev);
			}else{
				CommonEvent ev = new CommonEvent(140);
				ev.isSuc = false;
				EventBus.getDefault().post(ev);
			}
		}else{
			LogUtil.d("wtf", "failed");
			CommonEvent ev = new CommonEvent(140);
			ev.isSuc = false;
			ev.msg = "操作失败";
			EventBus.getDefault().post(ev);
		}
	}	
	
	//获得通用数据
	public void onEvent(service_user_device_installation request){
		// Push-id upload result (type 151) from uploadPush; success and rejection post the event
		// before any toast, and a transport failure adds a fixed error message.
		if(request.result == null){
			return;
		}
		if(request.type != 151 ){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			service_user_device_installation.ResponseData model = new service_user_device_installation.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_device_installation.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				CommonEvent ev = new CommonEvent(151);
				ev.isSuc = true;
				EventBus.getDefault().post(ev);
			}else{
				CommonEvent ev = new CommonEvent(151);
				ev.isSuc = false;
				EventBus.getDefault().post(ev);
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
			}
		}else{
			LogUtil.d("wtf", "failed");
			CommonEvent ev = new CommonEvent(151);
			ev.isSuc = false;
			ev.msg = "操作失败";
			EventBus.getDefault().post(ev);
		}
	}
	
	//获得通用数据
	public void onEvent(service_system_report_user request){
		// Report result (type 139) from reportUser; same pattern as the type 151 handler but with
		// a success toast.
		if(request.result == null){
			return;
		}
		if(request.type != 139 ){
			return;
		}
		BaseResult result = request.result;
		if(result.isSuc){
			service_system_report_user.ResponseData model = new service_system_report_user.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_system_report_user.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				CommonEvent ev = new CommonEvent(139);
				ev.isSuc = true;
				EventBus.getDefault().post(ev);
				ToastUtil.showShort(App.getInstance().getApplicationContext(),"举报成功");
			}else{
				CommonEvent ev = new CommonEvent(139);
				ev.isSuc = false;
				EventBus.getDefault().post(ev);
				if(!TextUtils.isEmpty(model.msg)){
					ToastUtil.showShort(App.getInstance().getApplicationContext(),model.msg);
				}
			}
		}else{
			LogUtil.d("wtf", "failed");
			CommonEvent ev = new CommonEvent(139);
			ev.isSuc = false;
			ev.msg = "操作失败";
			EventBus.getDefault().post(ev);
		}
	}
	
	//更新用户详细信息
	public void updateUserProfile(final String user_id){
		// The first parameter sent is the logged-in user's own id, the second the profile to
		// fetch, so for a current user 42 and target "7" getUserProfile receives ("42", "7").
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {

			@Override
			public void run() {
				// The id is read on the network thread, at run time, not when this method is
				// called.
				String uid = ""+LoginService.getInsetense().getUserID();
				getUserProfile(uid,user_id);
			}
		});
	}
	
	public void getUserVisitedHistory(final String user_id){
		// Queues the type 131 request; its answer arrives as EventUsers from the type 131 handler.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {

			@Override
			public void run() {
				service_user_visited request = new service_user_visited(App.getInstance().getApplicationContext(),131);
				request.setRequestParam(""+user_id);
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}
	

	public void getUserBeenVisitedHistory(final String user_id){
		// Queues the type 132 request; its answer arrives as EventUsers from the type 132 handler.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {

			@Override
			public void run() {
				service_user_been_visited request = new service_user_been_visited(App.getInstance().getApplicationContext(),132);
				request.setRequestParam(""+user_id);
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}
	
	
	public void getUserFavorMine(final String user_id,final int startID){
		// startID selects the page; callers pass the lastID from the previous type 134 EventUsers
		// to continue.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_favor_mine request = new service_user_favor_mine(App.getInstance().getApplicationContext(),134);
				request.setRequestParam(""+user_id,startID);
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}
	
	
	//删除不感兴趣的ID
	public void unfavorUser(final String unfavorID){
		// Uses the network service's deleteRequestNew, unlike the two clear calls below which use
		// deleteRequest; the result comes back as a type 136 CommonEvent.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_favor_delete_new  request = new service_user_favor_delete_new(App.getInstance().getApplicationContext(),136);
				request.setRequestParam(""+unfavorID);
				ZOZOBusinessService.getInstance().getNetworkService().deleteRequestNew(request);
			}
		});		
	}

	public void clearVisted(){
		// Takes no user id; the type 142 request's own parameters decide whose history is cleared.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_visited_clear  request = new service_user_visited_clear(App.getInstance().getApplicationContext(),142);
				request.setRequestParam();
				ZOZOBusinessService.getInstance().getNetworkService().deleteRequest(request);
			}
		});
	}

	public void clearBeenVisted(){
		// Clears the been-visited history through the type 143 request; the outcome arrives as a
		// type 143 CommonEvent.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_been_visited_clear  request = new service_user_been_visited_clear(App.getInstance().getApplicationContext(),143);
				request.setRequestParam();
				ZOZOBusinessService.getInstance().getNetworkService().deleteRequest(request);
			}
		});
	}

	public void getUserBeenFavor(final String user_id,final int startID){
		// Same paging scheme as getUserFavorMine, for the type 135 list of users who favoured this
		// one.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_been_favored request = new service_user_been_favored(App.getInstance().getApplicationContext(),135);
				request.setRequestParam(""+user_id,startID);
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}

	
	public void fovorUser(final String targetUserID){
		// The request takes a list of targets; this wraps the single id in a one-element list. The
		// outcome is posted as type 14.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_favor_set request = new service_user_favor_set(App.getInstance().getApplicationContext(),133);
				ArrayList<String> target = new ArrayList<String>();
				target.add(targetUserID);
				request.setRequestParam(target);
				ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
			}
		});
		
	}
	
	
	public void reportUser(final String object_id){
		// object_id is sent as given; the outcome arrives as a type 139 CommonEvent.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_system_report_user request = new service_system_report_user(App.getInstance().getApplicationContext(),139);
				request.setRequestParam(object_id);
				ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
			}
		});
	}
	
	
	public void updateGEO(final String longitude,final String latitude,final String city){
		// The login check runs inside the runnable, so a user who logs out before the network
		// thread gets to it sends nothing.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				if(LoginService.getInsetense().isLogin()){
					service_system_user_geo  request = new service_system_user_geo(App.getInstance().getApplicationContext(),140);
					request.setRequestParam(longitude,latitude,city);
					ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
				}
			}
		});
		
	}
    
	public void onEvent(LoginRequest request){
		// Handles dologin's type 137 request: success saves the login, marks first login and
		// starts fetching the current user's info; the posted event is type 15 on success and type
		// 138 on failure.
		if(request.result == null){
			return;
		}
		if(request.type != 137 ){
			return;
		}
		// Built as type 15 and retyped to 138 below when the login fails.
		CommonEvent ev = new CommonEvent(15);
		BaseResult result = request.result;
		SignUpModel model;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			model = new SignUpModel();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), SignUpModel.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			// Both isSuc and a non-null data are needed, because data.user_id is read below.
			if(model.isSuc() && model.data!=null){
				//保存数据
				ZOZOBusinessService.getInstance().getLoginService().handleLoginRequest(model);
				LocalConfig.setFirstLogin(true);
				ev.isSuc = true;
				// The user-info reply later posts its own type 138 event, so a type 138 listener
				// sees both login failures and user-info results.
				getCurrentUserInfo(model.data.user_id);
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ev.msg = model.msg;
				}
			}
		}else{
			ev.isSuc = false;
			ev.msg = "请求失败，请重试";
			LogUtil.d("wtf", "failed");
		}
		// Example: a wrong password answered by the server with a message posts type 138 with
		// isSuc false and that message; no toast is shown.
		if(!ev.isSuc){
			ev.type = 138;
		}
		EventBus.getDefault().post(ev);
	}

	//获得通用数据
	public void onEvent(service_user_member_statistics request){
		onRequestReturn(request,152);
	}

	public void onEvent(service_user_random_chat request){
		// Random-chat match and cancel replies (162 and 163) both go through onRequestReturn.
		onRequestReturn(request,162);
	}

	public void onEvent(service_user_random_chat_cancel request){
		onRequestReturn(request,163);
	}


	public void onEvent(service_user_statistics_share request){
		// Share statistics result (type 153); a null parse is replaced by an empty ResponseData,
		// so unlike most handlers this one always posts.
		if(request.result == null){
			return;
		}
		if(request.type != 153 ){
			return;
		}
		CommonEvent ev = new CommonEvent(153);
		BaseResult result = request.result;
		service_user_statistics_share.ResponseData model = null;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_statistics_share.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			// This substitution keeps the failure path below reachable and guarantees the event is
			// posted.
			if(model == null){
				model = new service_user_statistics_share.ResponseData();
			}
			if(model.isSuc() && model.data!=null){
				ev.isSuc = true;
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ev.msg = model.msg;
				}
			}
		}else{
			ev.isSuc = false;
			ev.msg = "请求失败，请重试";
			LogUtil.d("wtf", "failed");
		}
		EventBus.getDefault().post(ev);
	}
    
	public void onEvent(service_user_member_vip_recently_list request){
		// Recent VIP list (type 154); as with the share handler a null parse still produces an
		// event, and on success the list data rides in ev.data.
		if(request.result == null){
			return;
		}
		if(request.type != 154 ){
			return;
		}
		CommonEvent ev = new CommonEvent(154);
		BaseResult result = request.result;
		service_user_member_vip_recently_list.ResponseData model = null;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_member_vip_recently_list.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null){
				model = new service_user_member_vip_recently_list.ResponseData();
			}
			if(model.isSuc() && model.data!=null){
				ev.isSuc = true;
				// Listeners get the parsed data object, not the raw JSON.
				ev.data = model.data;
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ev.msg = model.msg;
				}
			}
		}else{
			ev.isSuc = false;
			ev.msg = "请求失败，请重试";
			LogUtil.d("wtf", "failed");
		}
		EventBus.getDefault().post(ev);
	}
    
	
	public void onEvent(service_user_info request){
		// Current-user info (type 138), requested after login by getCurrentUserInfo; success hands
		// both the raw JSON text and the parsed model to LoginService.
		if(request.result == null){
			return;
		}
		if(request.type != 138 ){
			return;
		}
		CommonEvent ev = new CommonEvent(138);
		BaseResult result = request.result;
		service_user_info.ResponseData model;
		if(result.isSuc){
			LogUtil.d("wtf", "activity"+result.jsonResult.toString());
			model = new service_user_info.ResponseData();
			try {
				model = JSON.parseObject(result.jsonResult.toString(), service_user_info.ResponseData.class);
			} catch (Exception e) {
				LogUtil.d("wtf", "error");
				e.printStackTrace();
			}
			if(model == null)
				return;
			if(model.isSuc()){
				// The raw string is passed alongside the model so LoginService can keep the
				// server's text as received.
				LoginService.getInsetense().updateUserInfo(result.jsonResult.toString(),model);
				ev.isSuc = true;
			}else{
				ev.isSuc = false;
				if(!TextUtils.isEmpty(model.msg)){
					ev.msg = model.msg;
				}
				// A rejection with code 2 logs the user out using the context the request was
				// built with; the event is still posted afterwards.
				if(model.code == 2){
					ActivityUtil.logout(request.context);
				}
			}
		}else{
			ev.isSuc = false;
			ev.msg = "请求失败，请重试";
			LogUtil.d("wtf", "failed");
		}
		EventBus.getDefault().post(ev);
	}
	
	//登陆操作
	public void dologin(final String user, final String passwd){
		// An empty user name or password returns without a request or any event, so callers get no
		// reply for it.
		if(TextUtils.isEmpty(user) ||TextUtils.isEmpty(passwd)){
			return;
		}
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				LoginRequest request = new LoginRequest(App.getInstance().getApplicationContext(),null,null,null, 137);
				request.setRequestParam(user,passwd);
				ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
			}
		});
	}
	

	public void getUserMember(){
		// The login check happens on the caller's thread at call time; when logged out nothing is
		// queued and no event follows.
		if(LoginService.getInsetense().isLogin()){
			LogUtil.onTest("vip 请求vip发request1");
			ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
				@Override
				public void run() {
					LogUtil.onTest("vip 请求vip发request2");
					service_user_member_statistics request = new service_user_member_statistics(App.getInstance().getApplicationContext(), 152);
					request.setRequestParam();
					ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
				}
			});
		}else{
			LogUtil.onTest("vip 未登录不发请求");
		}	
	}

	public void getUserVipList(){
		// Only queued while logged in; the result arrives as the type 154 CommonEvent with the
		// list in ev.data.
		if(LoginService.getInsetense().isLogin()){
			ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
				@Override
				public void run() {

					service_user_member_vip_recently_list request = new service_user_member_vip_recently_list(App.getInstance().getApplicationContext(), 154);
					request.setRequestParam();
					ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
				}
			});
		}
	}
	
	//获得当前用户信息
	public void getCurrentUserInfo(final String userID){
		// Triggered after a successful login; the reply is handled by the type 138 onEvent.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_info request = new service_user_info(App.getInstance().getApplicationContext(),null,null,null, 138);
				request.setRequestParam(userID);
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}
	
	//登出操作
	public void onEvent(CommonEvent ev){
		// Only type 13 starts logout; every other CommonEvent, including the ones this class
		// posts, is ignored here. The work moves to the network thread so the poster's thread is
		// not held up.
		if(ev.type  == 13){
			ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {

				@Override
				public void run() {
					onLogout();
				}
			});
		}
	}

	//登出操作
	private void onLogout(){
		//清空已保存数据
		//断开聊天
		RamdonTalkService.g().resetLocal();
		// Logout order: local chat state is reset, the account is switched, the app's other
		// services and screens are closed, then the chat session is ended and the saved
		// first-login flag and current user are cleared last.
		LoginService.getInsetense().changeAccount();	
		//关闭其它的服务和界面
		App.getInstance().exit();
		//退出环信
		String currentuser = null;
		// If getCurrentUser throws, currentuser stays null and the chat logout below is skipped.
		try {
			currentuser =  EMChatManager.getInstance().getCurrentUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The chat logout is attempted only when there is a current chat user and the connection
		// is up.
		if(currentuser!=null){
			if(EMChatManager.getInstance().isConnected()){
				EMChatManager.getInstance().logout();
			}
		}
		// Saving empty strings as the current user drops the stored login.
		LocalConfig.setFirstLogin(false);
		LocalConfig.saveCurrentUser("", "");
	}
	
	//上传推送ID
	public void uploadPush(final String cid){
		// An empty push id is dropped before anything is queued; otherwise the result comes back
		// as a type 151 CommonEvent.
		if(TextUtils.isEmpty(cid)){
			return;
		}
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_device_installation request = new service_user_device_installation(App.getInstance().getApplicationContext(),151);
				request.setRequestParam(cid);
				ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
			}
		});
	}
	
	
	//上传统计信息
	public void doShare(){
		// Only sent while logged in; the result arrives as the type 153 CommonEvent.
		if(LoginService.getInsetense().isLogin()){
			ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {

				@Override
				public void run() {
					service_user_statistics_share  request = new service_user_statistics_share(App.getInstance().getApplicationContext(),153);
					request.setRequestParam();
					ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
				}
			});
		}
	}
	
	//获得最新文章
	public void getLatestArtical(){
		// Fetches the single newest OFFICIAL_ARTICAL record by creation time and posts it as a
		// CardInfo in a type 159 event.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				CommonEvent ev = new CommonEvent(159);
				AVQuery<AVObject> query = new AVQuery<AVObject>("OFFICIAL_ARTICAL");
				query.setLimit(1);
				query.orderByDescending("createdAt");
				List<AVObject> avObjects = null;
				try {
					avObjects = query.find();
				} catch (AVException e) {
					Log.d("失败", "查询错误: " + e.getMessage());
				}
				// A query error and an empty table both end as isSuc false with no data.
				if(avObjects !=null && avObjects.size()>0){
					ev.isSuc = true;
					AVObject av = avObjects.get(0);
					CardInfo artical = new CardInfo();
					artical.content = av.getString("content");
					artical.imageURL = av.getString("imageURL");
					artical.title  = av.getString("title");
					artical.jumpURL = av.getString("jumpURL");
					artical.userCount = av.getInt("userCount");
					ev.data = artical;
				}else{
					ev.isSuc = false;
				}
				EventBus.getDefault().post(ev);
			}
		});
	}
	
	public void testSaveArtical(){
		// Saves ten DiscoverCard_Local records one after another on the network thread, with index
		// 0 to 9 appended to the text.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				for(int i = 0;i<10;i++){
					saveOneCard("本地 王石：我每天都强迫自己做的一件事 index："+i);
				}
			}
		});
	}
	
	//保存一个
	public void saveOneCard(String content){
		// Blocks on the save in the calling thread; a failed save is only printed, and the caller
		// is not told.
		AVObject record = new AVObject("DiscoverCard_Local");
		record.put("title", content);
		record.put("imageURL", "http://images.example/zozoImage/demo1.jpg");
		record.put("location", "广东 深圳");
		record.put("content", "搞笑 王石：我每天都强迫自己做的一件事"+content);
		record.put("jumpURL", "http://articles.example/s?id=demo#rd");
		try {
			record.save();
		} catch (AVException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cloud table names for the two promise lists; USER_DONATE is treated specially by
	 * getPromiseStatus.
	 */
	public static String USER_PROMISE = "UserPromise";
	public static String USER_DONATE = "UserDonate";
	
	public void saveDonate(final String user_id,final String status,final String donateMoney){
		// Stores one Money_Donate record with the three given strings; the save result is not
		// reported to anyone.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				AVObject record = new AVObject("Money_Donate");
				record.put("user_id", user_id);
				record.put("status", status);
				record.put("donateMoney", donateMoney);
				try {
					record.save();
				} catch (AVException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
	public void joinPromise(String userid,String avator){
	}
	
	public void saveComment(final String artical_id,final String comment){
		// The comment is saved with isShow true, which is what getMoreComment and getCommentCount
		// filter on, so it shows up in both.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				AVObject record = new AVObject("CommentWeb");
				record.put("user_id", LoginService.getInsetense().getUserID());
				record.put("nickname", LoginService.getInsetense().getUserAlias());
				record.put("content", comment);
				record.put("artical_id", artical_id);
				record.put("isShow", true);
				record.put("userAvator", LoginService.getInsetense().getUserAvator());
				try {
					record.save();
				} catch (AVException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void addToPromise(final String userID,final String type){
		// An empty userID returns at once without any event.
		if(TextUtils.isEmpty(userID))
			return;
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				// A failed count reads as "not joined", so a query error leads to a new record
				// being saved.
				boolean promiseStatus = getPromiseStatus(userID,type);
				if(!promiseStatus ){
					AVObject record = new AVObject(type);
					record.put("user_id", LoginService.getInsetense().getUserID());
					record.put("nickname", LoginService.getInsetense().getUserAlias());
					record.put("isShow", true);
					record.put("userAvator", LoginService.getInsetense().getUserAvator());
					try {
						record.save();
					} catch (AVException e) {
						e.printStackTrace();
					}
					// Type 172 is posted whenever a record was attempted, even if the save failed.
					EventBus.getDefault().post(new CommonEvent(172));
				}
			}
		});
	}
	
	
	
	public void updateLike(final String artical_id,final boolean likestatus){
		// likestatus is the wanted "can like" state: true removes this user's likes of the
		// article, false adds one. Nothing happens and no event is posted when the current state
		// already matches.
		if(TextUtils.isEmpty(artical_id))
			return;
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				CommonEvent ev = new CommonEvent(170);
				boolean likeStatus = getLikeStatus(artical_id,null);				
				//不一样才操作
				if(likeStatus!=likestatus){
					//更新喜欢的状态
					if(likestatus){
						//删除记录
						AVQuery<AVObject> query = new AVQuery<AVObject>("UserLike");
						// Deletes the matching UserLike rows for this user and article through
						// deleteAll on the query.
						query.setLimit(10);
						query.whereEqualTo("isShow", true);
						query.whereEqualTo("user_id", LoginService.getInsetense().getUserID());
						query.whereEqualTo("artical_id", artical_id);
						ev.isSuc = true;
						try {
							query.deleteAll();
						} catch (AVException e) {
							Log.d("失败", "查询错误: " + e.getMessage());
							ev.isSuc = false;
						}
					}else{
						//增加记录
						AVObject record = new AVObject("UserLike");
						record.put("user_id", LoginService.getInsetense().getUserID());
						record.put("nickname", LoginService.getInsetense().getUserAlias());
						record.put("artical_id", artical_id);
						record.put("isShow", true);
						record.put("userAvator", LoginService.getInsetense().getUserAvator());
						ev.isSuc = true;
						try {
							record.save();
						} catch (AVException e) {
							e.printStackTrace();
							ev.isSuc = false;
						}
					}
					// The type 170 event is posted only on the branch where a change was
					// attempted.
					EventBus.getDefault().post(ev);
				}
			}
		});
	}
	
	public void countLike(final String artical_id,final LikeHelper helper){
		// A null helper returns without querying or posting.
		if(helper == null){
			return;
		}
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				CommonEvent ev = new CommonEvent(170);
				AVQuery<AVObject> query = new AVQuery<AVObject>("UserLike");
				query.setLimit(10);
				query.whereEqualTo("isShow", true);
				query.whereEqualTo("artical_id", artical_id);
				int count = 0;
				ev.isSuc = true;
				try {
					count = query.count();
				} catch (AVException e) {
					Log.d("失败", "查询错误: " + e.getMessage());
					ev.isSuc = false;
				}
				// The stored figure is three times the server count: 4 matching likes give
				// helper.count 12; a failed count gives 0.
				helper.count = count*3;
				// This second blocking query sets helper.canLike before the type 170 event is
				// posted.
				getLikeStatus(artical_id, helper);
				EventBus.getDefault().post(ev);
			}
		});
	}
	
	public void countPromise(final String type){
		// Posts a PromisedCount with the number of visible rows in the given table; a query error
		// is swallowed and reported as 0.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				AVQuery<AVObject> query = new AVQuery<AVObject>(type);
				query.whereEqualTo("isShow", true);
				int count = 0;
				try {
					count = query.count();
				} catch (AVException e) {
				}
				PromisedCount pc = new PromisedCount();
				pc.count = count;
				EventBus.getDefault().post(pc);
			}
		});
	}
	
	public boolean getPromiseStatus(String userid,String type){
		// Returns true when the user has at least one visible row in the table; an empty userid or
		// the donate table always gives false, and a query error counts as 0 rows.
		if(TextUtils.isEmpty(userid) ||type.equals(USER_DONATE) )
			return false;
		boolean status = false;
		CommonEvent ev = new CommonEvent(171);
		AVQuery<AVObject> query = new AVQuery<AVObject>(type);
		query.setLimit(10);
		query.whereEqualTo("isShow", true);
		query.whereEqualTo("user_id", userid);
		int count = 0;
		ev.isSuc = true;
		try {
			count = query.count();
		} catch (AVException e) {
			Log.d("失败", "查询错误: " + e.getMessage());
			ev.isSuc = false;
		}
		if(count>0){
			status = true;
		}else{
			status = false;
		}
		return status;
	}
	
	protected boolean getLikeStatus(String artical_id,LikeHelper helper){
		// Returns true when the current user has no visible like on the article, so true means
		// "can like"; when a helper is given its canLike is set to the same value. A query error
		// counts as zero likes.
		boolean status = false;
		CommonEvent ev = new CommonEvent(168);
		AVQuery<AVObject> query = new AVQuery<AVObject>("UserLike");
		query.setLimit(10);
		query.whereEqualTo("isShow", true);
		query.whereEqualTo("user_id", LoginService.getInsetense().getUserID());
		query.whereEqualTo("artical_id", artical_id);
		int count = 0;
		ev.isSuc = true;
		try {
			count = query.count();
		} catch (AVException e) {
			Log.d("失败", "查询错误: " + e.getMessage());
			ev.isSuc = false;
		}
		if(helper!=null){
			if(count>0){
				helper.canLike = false;
			}else{
				helper.canLike = true;
			}
			status = helper.canLike;
		}else{
			if(count>0){
				status = false;
			}else{
				status = true;
			}
		}
		return status;
	}
	
	//获得本地文章
	public void getLocalArtical(){
		// Runs its query on the calling thread; getMoreArtical calls it from the network thread
		// during a reload. Users without a stored origin get no local cards.
		String from = LoginService.getInsetense().getUserFrom();
		if(TextUtils.isEmpty(from)){
			return;
		}
		AVQuery<AVObject> query = new AVQuery<AVObject>("DiscoverCard_Local");
		query.setLimit(10);
		query.whereEqualTo("isShow", true);
		query.orderByDescending("createdAt");
		query.whereEqualTo("location", from);
		List<AVObject> avObjects = null;
		try {
			avObjects = query.find();
		} catch (AVException e) {
			Log.d("失败", "查询错误: " + e.getMessage());
		}
		if(avObjects !=null && avObjects.size()>0){
			// The query returns newest first, so walking backwards adds them oldest first: results
			// A, B, C (newest to oldest) are added as C, B, A.
			for(int i = avObjects.size()-1;i>=0;i--){
				AVObject av = avObjects.get(i);
				CardInfo artical = new CardInfo();
				artical.content = av.getString("content");
				artical.imageURL = av.getString("imageURL");
				artical.title  = av.getString("title");
				artical.jumpURL = av.getString("jumpURL");
				CardService.g().addLocalAD(artical);
			}
		}
	}

	public void getMatchChat(){
		// The match reply is handled by onRequestReturn with type 162.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_random_chat  request = new service_user_random_chat(App.getInstance().getApplicationContext(),162);
				request.setRequestParam();
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}
	
	public void cancelMatchChat(){
		// The cancel reply is handled by onRequestReturn with type 163.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				service_user_random_chat_cancel  request = new service_user_random_chat_cancel(App.getInstance().getApplicationContext(),163);
				request.setRequestParam();
				ZOZOBusinessService.getInstance().getNetworkService().getRequest(request);
			}
		});
	}
	
	
	public void getMoreComment(final boolean isReload,final String artical_id,final CardCommentHelper commentHelper, final boolean needNotice){
		// Pages visible comments of one article, oldest first, into the helper and posts a type
		// 166 event; the helper is read and changed on the network thread.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				if(isReload){
					commentHelper.removeAllCardComment();
				}
				CommonEvent ev = new CommonEvent(166);
				AVQuery<AVObject> query = new AVQuery<AVObject>("CommentWeb");
				query.whereEqualTo("isShow", true);
				query.whereEqualTo("artical_id", artical_id);
				query.orderByAscending("createdAt");
				// The offset is the number of comments the helper already holds, so after a reload
				// it starts from 0.
				query.skip(commentHelper.getNowSize());
				List<AVObject> avObjects = null;
				try {
					avObjects = query.find();
				} catch (AVException e) {
					Log.d("失败", "查询错误: " + e.getMessage());
				}
				// Three outcomes: new rows give isSuc true; an empty list gives isSuc true with a
				// no-more message; a query error leaves the list null and gives isSuc false with a
				// load-failed message.
				if(avObjects !=null && avObjects.size()>0){
					ev.isSuc = true;
					for(int i = 0;i<avObjects.size();i++){
						AVObject av = avObjects.get(i);
						CommentWebsite comment = new CommentWebsite();
						comment.user_id = av.getString("user_id");
						comment.nickname = av.getString("nickname");
						comment.time = av.getCreatedAt();
						comment.content = av.getString("content");
						comment.userAvator = av.getString("userAvator");
						comment.artical_id = av.getString("artical_id");
						commentHelper.addCardComment(comment);
					}
				}else if(avObjects !=null){
					ev.isSuc = true;
					ev.msg = "呃...没有更多评论了";
				}else{
					ev.isSuc = false;
					ev.msg = "加载失败";
				}
				// Without needNotice the message is blanked, so listeners can stay silent while
				// keeping isSuc.
				if(!needNotice){
					ev.msg = "";
				}
				EventBus.getDefault().post(ev);
			}
		});
	}
	
	
	public void getCommentCount(final String artical_id){
		// Posts a type 167 event with the visible comment count in ev.data, 0 with isSuc false
		// when the query fails.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				CommonEvent ev = new CommonEvent(167);
				AVQuery<AVObject> query = new AVQuery<AVObject>("CommentWeb");
				query.setLimit(10);
				query.whereEqualTo("isShow", true);
				query.whereEqualTo("artical_id", artical_id);
				int count = 0;
				ev.isSuc = true;
				try {
					count = query.count();
				} catch (AVException e) {
					Log.d("失败", "查询错误: " + e.getMessage());
					ev.isSuc = false;
				}
				ev.data = count;
				EventBus.getDefault().post(ev);
			}
		});
	}
	
	public void getMoreArtical(final boolean reload,final boolean notice){
		// Pages visible DiscoverCard records by descending score into CardService and posts a type
		// 160 event using the same three outcomes as getMoreComment.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				CommonEvent ev = new CommonEvent(160);
				// A reload empties the card list and adds the local cards before the remote page
				// is fetched, so the offset below is read after the local ones are in.
				if(reload){
					CardService.g().removeAllAD();
					getLocalArtical();
				}
				AVQuery<AVObject> query = new AVQuery<AVObject>("DiscoverCard");
				query.setLimit(10);
				query.whereEqualTo("isShow", true);
				query.orderByDescending("score");
				query.skip(CardService.g().getNowSize());
				LoginService.getInsetense().getUserFrom();
				List<AVObject> avObjects = null;
				try {
					avObjects = query.find();
				} catch (AVException e) {
					Log.d("失败", "查询错误: " + e.getMessage());
				}
				if(avObjects !=null && avObjects.size()>0){
					ev.isSuc = true;
					for(int i = 0;i<avObjects.size();i++){
						AVObject av = avObjects.get(i);
						CardInfo artical = new CardInfo();
						artical.content = av.getString("content");
						artical.imageURL = av.getString("imageURL");
						artical.title  = av.getString("title");
						artical.jumpURL = av.getString("jumpURL");
						artical.card_id = av.getObjectId();
						CardService.g().addAD(artical);
					}
				}else if(avObjects !=null){
					ev.isSuc = true;
					ev.msg = "呃...没有更多文章了";
				}else{
					ev.isSuc = false;
					ev.msg = "加载失败";
				}
				// After a reload isSuc is forced to true even if the remote query failed, while
				// the failure message is kept unless notice is false.
				if(reload){
					ev.isSuc = true;
				}
				if(!notice){
					ev.msg = "";
				}
				EventBus.getDefault().post(ev);
			}
		});
	}
	
	public void getPromiseFriends(final String type){
		// Posts up to the 30 newest visible rows of the given table as one SimpleUserInfo tagged
		// with the table name; nothing is posted on error or when the table is empty.
		ZozoHandlerThreadFactory.getNetworkThread().post(new Runnable() {
			@Override
			public void run() {
				AVQuery<AVObject> query = new AVQuery<AVObject>(type);
				query.setLimit(30);
				query.whereEqualTo("isShow", true);
				query.orderByDescending("createdAt");
				List<AVObject> avObjects = null;
				try {
					avObjects = query.find();
				} catch (AVException e) {
					Log.d("失败", "查询错误: " + e.getMessage());
				}
				if(avObjects !=null && avObjects.size()>0){
					SimpleUserInfo info = new SimpleUserInfo();
					info.type = type;
					for(int i = 0;i<avObjects.size();i++){
						SimpleUserInfo.InnerInfo innerInfo = new SimpleUserInfo.InnerInfo();
						AVObject av = avObjects.get(i);
						innerInfo.userAvator = av.getString("userAvator");
						innerInfo.userId  = av.getString("user_id");
						innerInfo.userName = av.getString("nickname");
						info.users.add(innerInfo);
					}
					if(info.users.size()>0){
						EventBus.getDefault().post(info);
					}
				}
			}
		});
	}
	
	

	
	/**
	 * Hands every RetrofitError back unchanged, so callers of radioApi see the original error.
	 */
	public class MyErrorHandler implements ErrorHandler{

		@Override
		public Throwable handleError(RetrofitError cause) {
		     Response r = cause.getResponse();
		     if (r != null && r.getStatus() == 401) {
		     }
		     return cause;
		}
	}
	
	/**
	 * Gives callers the Retrofit API built when this instance was created.
	 */
	public ZOZOAPI getRadioAPI(){
		return radioApi;
	}
	
    /**
     * Built once per instance with full request logging; the endpoint is read from ConfigService
     * at that moment, so a later change of server address does not reach this object.
     */
    ZOZOAPI radioApi = new RestAdapter.Builder().setEndpoint(ConfigService.g().getServerIP()).setErrorHandler(new MyErrorHandler()).setRequestInterceptor(requestInterceptor).setLogLevel(RestAdapter.LogLevel.FULL).build().create(ZOZOAPI.class);

}
