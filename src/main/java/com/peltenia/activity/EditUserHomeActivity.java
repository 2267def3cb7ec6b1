/*
 * Lets the signed-in user edit their profile: photos, avatar, basic attributes and the
 * self-introduction text. The screen is a PullToZoomListView whose MyAdapter has one row, and the
 * first getView call wires the header and content views and fills them from the cached user via
 * initData and initUI. Each edit returns through onActivityResult or an upload callback, updates
 * the shown rows, and records the server key and new value in modifyMap. The confirm button sends
 * modifyMap as JSON with service_user_profile_mod, and the reply arrives on the main thread
 * through EventBus in onEventMainThread, which saves the user and closes the screen. EventBus is
 * registered in onCreate and unregistered in onDestroy, so replies only reach a live activity.
 */
package com.peltenia.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.toolbox.NetworkImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.upyun.api.ImageUploadService;
import com.peltenia.activity.UserHomeActivity.ProfileData;
import com.peltenia.activity.adapter.UserHomePhotoAdapter;
import com.peltenia.activity.adapter.UserHomeProfileEditAdapter;
import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.StringUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.app.util.ViewUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.base.BaseResult;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.VipService;
import com.peltenia.business.ZOZOBusinessService;
import com.peltenia.business.request.ImageUploadRequest;
import com.peltenia.business.request.service_user_profile;
import com.peltenia.business.request.service_user_profile_mod;
import com.peltenia.event.EventUpdateAlpha;
import com.peltenia.image.FastBlur;
import com.peltenia.image.activity.PhotoListActivity;
import com.peltenia.location.LocationService;
import com.peltenia.mobile.R;
import com.peltenia.passwd.service.UserService;
import com.peltenia.profile.edit.NormalProfileEdit;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ExtendGridView;
import com.peltenia.widget.LinearLayoutForListView;
import com.peltenia.widget.ProgressWheel;
import com.peltenia.widget.PullToZoomListView;
import com.peltenia.widget.round.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EditUserHomeActivity extends BaseActivity {

    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. For NORMAL_REQ,
     * DETAIL_REQ and LOVER_REQ the resultCode carries the 1-based row that was edited.
     */
    public static final int NORMAL_REQ = 101;

    public static final int DETAIL_REQ = 102;

    public static final int LOVER_REQ = 103;

    /**
     * Used by layout_edit_talking; the returned text goes to handleSoulText.
     */
    public static final int EDIT_REQ = 104;

    /**
     * Avatar picks from the avatar sheet come back under this code and go to updateUserAvator.
     */
    public static final int SELECT_AVATOR = 112;
    
    /**
     * Compared with the "type" intent extra. When they match, confirm needs both alias and avatar
     * in modifyMap, the GPS address prefills residence, and a successful save opens
     * MainHomeActivity.
     */
    public static final int TYPE_INIT_PROFILE = 1212;
    
    public static final int EXTRA_INTO_MAIN = 1213;

    protected ExtendGridView viewGridView;

    protected LinearLayoutForListView baseDataList;

    protected LinearLayoutForListView detailList;

    protected LinearLayoutForListView dreamList;

    private RoundedImageView blur_before;

    private ImageView blur_after;

    private NetworkImageView avatorImage;

	/**
	 * Found in initHeaderStub and null if the header stub is missing, so writers check for null.
	 * gay_status shows "height age weight orientation".
	 */
	TextView name, gay_status;

    private ImageView vip_logo;

	/**
	 * Shows the self-introduction; its text seeds EditActivity, and handleSoulText only records an
	 * edit while it exists.
	 */
	TextView heart_text;

	/**
	 * Upload progress wheel for avatar uploads; its progress is set in degrees, not percent.
	 */
	ProgressWheel pw_two;

	private UserHomePhotoAdapter photoAdapter;

	private UserHomeProfileEditAdapter normalAdapter, detailAdapter, loverAdapter;

	protected static final int GRID_COLUMN_COUNT = 4;

	/**
	 * Grid photos in display order; entries are http URLs or local paths still waiting for upload.
	 * initData replaces this instance, so it must run before initUI hands it to the adapter.
	 */
	private ArrayList<String> mPhotoList = new ArrayList<String>();

	/**
	 * Basic rows in the fixed order built by initUserBaseData (0 alias, 1 age, 2 height, 3 weight,
	 * 4 residence, 5 orientation, …); updateNormalIndex relies on these positions.
	 */
	private ArrayList<ProfileData> userBaseData = new ArrayList<ProfileData>();

	private ArrayList<ProfileData> userDetailData = new ArrayList<ProfileData>();

	private ArrayList<ProfileData> userDreamData = new ArrayList<ProfileData>();

	/**
	 * Avatar URL from the cached profile; "_small" is appended when loading a thumbnail.
	 */
	private String userAvatorUrl = "";

	RelativeLayout user_photopannel;

	ActionSheet photoClickActionSheet;

	ActionSheet mExitEditProfile;

	RelativeLayout	layout_edit_talking;

	/**
	 * Current user id as a string, set in initData before the cached user is looked up.
	 */
	String uid;
	
	private TextView click_back;

	private TextView click_right;
	
	/**
	 * Single-row list hosting the whole profile view; titlebar_bg fades in with the scroll events
	 * handled by onEventMainThread(EventUpdateAlpha).
	 */
	PullToZoomListView listPull;
	MyAdapter adapter;
	View titlebar_bg;
	
	public static final int EXTRA_ADD = 1;
	public static final int EXTRA_MODIFY = 2;
	
	/**
	 * Launch mode from the "type" extra; missing extras leave 0, which matches no mode constant.
	 */
	private int type = 0;
	
	private int extra_into_main = 0;
	
	/**
	 * EventBus is registered before anything can send a request, so the profile reply is always
	 * delivered. Content views do not exist yet: they are built lazily when the list first asks
	 * MyAdapter for its row.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.userhome_edit_new);
		EventBus.getDefault().register(this);
		parseIntent();
		findViews();
	}
	
	@Override
	public boolean isNeedHideStatus() {
		return false;
	}
	
	private void parseIntent(){
		Intent it = getIntent();
		type = it.getIntExtra("type", 0);
		extra_into_main = it.getIntExtra("intomain", 0);
	}
	
	/**
	 * setOnClickListener replaces the confirm handler set just before in initHeaderStub. In init
	 * mode, confirm only sends when alias and avatar_url were both put in modifyMap in this
	 * session, even if the cached profile already has them.
	 */
	private void doInitProfile(){
		if(type == TYPE_INIT_PROFILE || LoginService.getInsetense().needEditUserProfile()){
			click_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(modifyMap.containsKey("useralias") && modifyMap.containsKey("avatar_url")){
						doModify();
					}else{
						showAlert("只有设置了头像跟昵称才能继续哦~");
					}
				}
			});
		}
	}

	/**
	 * Only attaches the one-row adapter here; field lookups happen in buildContentView once the
	 * row is inflated.
	 */
	private void findViews() {
		listPull = (PullToZoomListView) findViewById(R.id.listPull);
		titlebar_bg = findViewById(R.id.titlebar_bg);
		adapter = new MyAdapter(this);
		listPull.setAdapter(adapter);
		listPull.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
	}


	/**
	 * Loads avatar + "_small" into blur_before with Fresco. After the final image is set, it waits
	 * for the next pre-draw, builds the drawing cache, and 100 ms later blurs that bitmap with
	 * FastBlur into the photo panel background before fading blur_after in.
	 */
	private void blurBG(String avator) {
		ControllerListener controllerListener = new BaseControllerListener<ImageInfo>() {
			@Override
			public void onFinalImageSet(
					String id,
					@Nullable final ImageInfo imageInfo,
					@Nullable Animatable anim) {
				// No image info means nothing was decoded, so there is nothing to blur.
				if (imageInfo == null) {
					return;
				}

				blur_before.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// The listener removes itself first so the blur runs once per image load
						// and not on every frame.
						blur_before.getViewTreeObserver().removeOnPreDrawListener(this);
						blur_before.buildDrawingCache();
						blur_before.postDelayed(new Runnable() {
							@Override
							public void run() {
								Bitmap bmp = blur_before.getDrawingCache();
								BitmapDrawable bm = FastBlur.blur(bmp, blur_after,
										getThisActivity().getResources());
								if (bm != null) {
									user_photopannel.setBackgroundDrawable(bm);

								}

								ViewUtil.viewFadeIn(blur_after);
							}
						}, 100);
						// Returning true lets the pending draw pass go ahead.
						return true;
					}
				});
			}

			@Override
			public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
			}

			@Override
			public void onFailure(String id, Throwable throwable) {
			}
		};
		Uri uri = Uri.parse(avator + "_small");

		DraweeController controller = Fresco.newDraweeControllerBuilder()
				.setControllerListener(controllerListener)
				.setUri(uri)
				.build();
		blur_before.setController(controller);
	}


	/**
	 * CLEAR_TOP plus EDIT_REQ means the edited text returns through onActivityResult to
	 * handleSoulText, capped at 250 characters by the "limit" extra.
	 */
	void layout_edit_talking() {
		StatisticsUtil.onEvent(context, "modify_describe");
		Intent it = new Intent();
		it.setClass(this, EditActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		String content = "";
		if (heart_text != null) {
			content = heart_text.getText().toString();
		}
		it.putExtra("content", content);
		it.putExtra("limit", 250);
		startActivityForResult(it, EDIT_REQ);
	}

    /**
     * Fades a view from transparent to opaque over the given duration.
     */
    public static AlphaAnimation getInAlphaAnimation (long durationMillis) {
        AlphaAnimation inAlphaAnimation = new AlphaAnimation (0, 1);
        inAlphaAnimation.setDuration (durationMillis);
        return inAlphaAnimation;
    }

	/**
	 * Runs once from buildContentView after initData, so the adapters receive lists already filled
	 * from the cache. The grid's extra cell adds a photo, and tapping an existing photo opens
	 * showPicActionSheet.
	 */
	private void initUI(View convertView) {
		
		viewGridView = (ExtendGridView) convertView.findViewById(R.id.photo_post_select_grid);
		
		if(avatorImage != null && !TextUtils.isEmpty(userAvatorUrl)){
			avatorImage.setImageUriPath(userAvatorUrl + "_small");
		}
		
		avatorImage.setOnClickListener(this);
		
		viewGridView.setNumColumns(GRID_COLUMN_COUNT);
		viewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onClickGridViewItem(position);
			}

		});
		viewGridView.setPenetrateTouch(true);

		photoAdapter = new UserHomePhotoAdapter(this, viewGridView);
		photoAdapter.setExtraAdd(true);
		photoAdapter.setPicListener(new UserHomePhotoAdapter.onPicItemClickListener() {

			@Override
			public void onClick(View v, int pos) {
				StatisticsUtil.onEvent(context, "modify_pictures");
				showPicActionSheet(pos);
			}

			@Override
			public void onAddClick(View v) {
				// STATE 1 tells handleNormalPic to append the picked photo; STATE 2, set by "修改",
				// inserts it at changePos instead.
				STATE = 1;
				StatisticsUtil.onEvent(context, "modify_add_pic");
				goSelectPhoto(SELECT_NORMAL_PIC);
			}
		});
		photoAdapter.setList(mPhotoList);
		viewGridView.setAdapter(photoAdapter);

		//基本属性
		baseDataList = (LinearLayoutForListView) convertView.findViewById(R.id.normal_profile_list);
		normalAdapter = new UserHomeProfileEditAdapter(this, new NormalProfileEdit(this,this));
		normalAdapter.setList(userBaseData);
		baseDataList.setAdapter(normalAdapter);
		baseDataList.bindLinearLayout();

		//详细属性
		detailList = (LinearLayoutForListView) convertView.findViewById(R.id.list2);
		// Only the basic rows are shown; the detail list stays hidden.
		detailList.setVisibility(View.GONE);
	}

	protected void onClickGridViewItem(int position) {
	}

	/**
	 * uid must be set first because both init readers look up the cached user by it.
	 * initUserBaseData also writes header views, which is why initHeaderStub runs before this.
	 */
	private void initData() {
		uid = ""+LoginService.getInsetense().getUserID();
		mPhotoList = initImageUrlList();
		userBaseData = initUserBaseData();
		userDetailData.clear();
	}

	/**
	 * Adds user_id and token to modifyMap itself, then posts the whole map as JSON. The reply is
	 * matched by TYPE_MOD_PROFILE in onEventMainThread. With nothing changed, it closes the screen
	 * without a request.
	 */
	protected void doModify(){
		if(modifyMap != null && modifyMap.size() > 0){
			modifyMap.put("user_id", ""+ LoginService.getInsetense().getUserID());
            modifyMap.put("token", LoginService.getInsetense().getToken());
			service_user_profile_mod request = new service_user_profile_mod(this, null, null, null, TYPE_MOD_PROFILE);
			request.setRequestParam(JSON.toJSONString(modifyMap));
			ZOZOBusinessService.getInstance().getNetworkService().postRequest(request);
			showLoading("请稍候");
		}else{
			finish();
		}
	}

	/**
	 * A missing cached user, missing inner data or null image list all give an empty list.
	 * Returning a new list means grid edits do not touch the cached object's list.
	 */
	private ArrayList<String> initImageUrlList() {

	    ArrayList<String> imageUrlList = new ArrayList<String>();
		
	    service_user_profile.UserDetailInfo data = UserService.g().getUser(uid);
	    if(data == null){
	    	data = new service_user_profile.UserDetailInfo();
	    }
		
		service_user_profile.ResponseInerData innerdata = data.data;
		
		if(innerdata == null){
			innerdata = new service_user_profile.ResponseInerData();
		}
		
	    List<String> imageUrlList2 = innerdata.getImages();
	    if(imageUrlList2 == null){
	    	imageUrlList2 = new ArrayList<String>();	    
	    }
	    
	    return new ArrayList<String>(imageUrlList2);
	}

	/**
	 * Builds 13 rows of ProfileData(label, shown value, server key, 1-based position) from the
	 * cached user, falling back to empty objects. It also fills the header (text, name, VIP logo,
	 * status line), saves VIP status and starts the avatar blur.
	 */
	private ArrayList<ProfileData> initUserBaseData() {

		ArrayList<ProfileData> imageUrlList = new ArrayList<ProfileData>();
		
	    service_user_profile.UserDetailInfo data = UserService.g().getUser(uid);
		if(data == null){
	    	data = new service_user_profile.UserDetailInfo();
	    }
		
		service_user_profile.ResponseInerData innerdata = data.data;
		
		if(innerdata == null){
			innerdata = new service_user_profile.ResponseInerData();
		}	
	    
	    imageUrlList.add(new ProfileData("昵称", innerdata.getUseralias(), "useralias",1));
	    //2 age
	    String age = DateUtil.getAgeCollor(innerdata.getAge());
	    ProfileData ageDetail = new ProfileData("年龄/星座", age, "age",2);
        ageDetail.original = innerdata.getAge();
        imageUrlList.add(ageDetail);
	    imageUrlList.add(new ProfileData("身高", innerdata.getHeight(), "height",3));
	    imageUrlList.add(new ProfileData("体重", innerdata.getWeight(), "weight",4));
	    String gpsAddress = LocationService.g().getAddresss();
        // In init mode a known GPS address wins and is queued for sending. Otherwise GPS only
        // fills an empty residence: cached "" with GPS "X" shows X and puts residence in
        // modifyMap. That queued value then makes onBackPressed ask before leaving.
        if (type == TYPE_INIT_PROFILE) {
            if (!TextUtils.isEmpty(gpsAddress)) {
                imageUrlList.add(new ProfileData("居住地", gpsAddress, "residence", 5));
                modifyMap.put("residence", gpsAddress);
            } else {
                imageUrlList.add(new ProfileData("居住地", innerdata.getResidence(), "residence", 5));
            }
        } else {
            String oldAddress = innerdata.getResidence();
            if (TextUtils.isEmpty(oldAddress) && !TextUtils.isEmpty(gpsAddress)) {
                oldAddress = gpsAddress;
                modifyMap.put("residence", gpsAddress);
            }
            imageUrlList.add(new ProfileData("居住地", oldAddress, "residence", 5));
        }
	    imageUrlList.add(new ProfileData("恋爱角色", innerdata.getSexual_orientation(), "sexual_orientation", 6));
		imageUrlList.add(new ProfileData("gone出柜情况", innerdata.getOpenCloset(),"open_closet",7));
		imageUrlList.add(new ProfileData("gone月收入", innerdata.getSalary(),"salary", 8));
		imageUrlList.add(new ProfileData("行业", innerdata.getIndustry(),"industry", 9));
		imageUrlList.add(new ProfileData("gone单位", innerdata.getCompany(),"company",10));
		imageUrlList.add(new ProfileData("gone职业", innerdata.getPosition(),"position",11));
		imageUrlList.add(new ProfileData("gone当前状态", innerdata.getMarriage(),"marriage",12));
		if(heart_text != null){
			heart_text.setText(innerdata.getSoliloquy());
		}
		if(name != null){
			name.setText(innerdata.getUseralias());
		}
		if(innerdata.isVip()) {
			vip_logo.setVisibility(View.VISIBLE);
		}else{
			vip_logo.setVisibility(View.GONE);
		}
		VipService.g().saveUserVip(innerdata.user_id, innerdata.vip_status);

		if(gay_status != null){
			gay_status.setText(innerdata.getHeight()+" "+ DateUtil.calAge(age)+" "+innerdata.getWeight()+" "+innerdata.getSexual_orientation());
		}

		userAvatorUrl = innerdata.getAvatar_url();
		blurBG(userAvatorUrl);
		
		return imageUrlList;
	}

	/**
	 * Same lookup and fallbacks as initUserBaseData, giving seven detail rows numbered 1 to 7.
	 */
	private ArrayList<ProfileData> initUserDetailData() {

		ArrayList<ProfileData> imageUrlList = new ArrayList<ProfileData>();
		
	    service_user_profile.UserDetailInfo data = UserService.g().getUser(uid);
		if(data == null){
	    	data = new service_user_profile.UserDetailInfo();
	    }
		
		service_user_profile.ResponseInerData innerdata = data.data;
		
		if(innerdata == null){
			innerdata = new service_user_profile.ResponseInerData();
		}	    

	    imageUrlList.add(new ProfileData("住房情况", innerdata.getHouses(), "houses", 1));
	    imageUrlList.add(new ProfileData("购车情况", innerdata.getCars(), "cars", 2));
	    imageUrlList.add(new ProfileData("籍贯",  innerdata.getNative_place(), "native_place", 3));
	    imageUrlList.add(new ProfileData("血型",  innerdata.getBlood_type(), "blood_type", 4));
	    imageUrlList.add(new ProfileData("学历",  innerdata.getDiploma(), "diploma", 5));
	    imageUrlList.add(new ProfileData("毕业院校",  innerdata.getGraduation_school(), "graduation_school", 6));
	    imageUrlList.add(new ProfileData("兴趣爱好", innerdata.getInteresting(), "interesting", 7));

		return imageUrlList;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * The activity is the avatar's click listener (see initUI); only that id is handled.
	 */
	@Override
	public void onClick(View v) {

		if (v != null) {
			switch (v.getId()) {
			case R.id.avator: // 头像选择
				showAvatorActionSheet();
				break;
			}
		}
	}

	///////////////////////////////////////////
	// ///--------act op 回掉-------------////
	///////////////////////////////////////////

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When "修改" removed a photo and the picker returns no path, the removed photo is put back
		// at its old position. changePhoto is then always cleared so a later cancel cannot insert
		// it again.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_NORMAL_PIC && STATE == 2 && changePhoto != null
				&& (data == null || TextUtils.isEmpty(data.getStringExtra("result")))) {
			// No replacement was picked: the photo goes back where it was.
			mPhotoList.add(changePos, changePhoto);
			photoAdapter.setList(mPhotoList);
			photoAdapter.notifyDataSetChanged();
		}
		changePhoto = null;
		if (data != null) {
			String result = data.getStringExtra("result");
			// Empty text is accepted for EDIT_REQ so the self-introduction can be cleared; every
			// other request needs a non-empty result.
			if (requestCode == EDIT_REQ) {
				handleSoulText(result);
			} else if (!TextUtils.isEmpty(result)) {
				if (requestCode == NORMAL_REQ) {
					handleNormalProfileData(resultCode, result);
				} else if (requestCode == DETAIL_REQ) {
					handleDetailProfileData(resultCode, result);
				} else if (requestCode == LOVER_REQ) {
					handleLoverProfileData(resultCode, result);
				} else if (requestCode == SELECT_NORMAL_PIC) {
					handleNormalPic(result);
				} else if (requestCode == SELECT_AVATOR) {
					updateUserAvator(result);
				}
			}
		}
	}

	/**
	 * Request code for grid photo picks, shared by adding (STATE 1) and replacing (STATE 2).
	 */
	private static final int SELECT_NORMAL_PIC = 113;

	/**
	 * The local path is shown in the grid at once. uploadedUrls later maps that path to the
	 * uploaded URL, and buildUserImages uses it to swap local paths for URLs before "images" is
	 * put in modifyMap.
	 */
	private void handleNormalPic(String result) {
		if (STATE == 1) {
			mPhotoList.add(result);
			photoAdapter.setList(mPhotoList);
			photoAdapter.notifyDataSetChanged();
		} else if (STATE == 2 && changePos >= 0) {
			mPhotoList.add(changePos, result);
			photoAdapter.setList(mPhotoList);
			photoAdapter.notifyDataSetChanged();
		}

		// The upload is keyed by req.path so onSuc can map this local path to its URL in
		// uploadedUrls.
		showLoading("图片上传中");
		final ImageUploadRequest req = new ImageUploadRequest(this, TYPE_UPLOAD_IMAGE);
		req.setPath(result);
		ImageUploadService.uploadImage(req, new ImageUploadService.ImageUplaodCallback() {

			@Override
			public void onSuc(String result) {
				if (uploadedUrls != null) {
					uploadedUrls.put(req.path, result);
				}

				// Rebuilding after every success means "images" in modifyMap tracks the grid, with
				// URLs for finished uploads.
				ArrayList<String> userImages = buildUserImages();
				if (userImages != null) {
					modifyMap.put("images", userImages);
				}

				hideLoading();
			}

			@Override
			public void onProgress(final int persent) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Progress is shown as a percentage in the loading text.
						showLoading("图片已上传: " + persent+"%");
					}
				});
			}

			@Override
			public void onFail(String reason) {
				runOnUiThread(new Runnable() {
					public void run() {
						pw_two.setVisibility(View.GONE);
						ToastUtil.showShort(getThisActivity(), "图片上传失败");
						hideLoading();
					}
				});
			}

		});
	}
	
	/**
	 * Reused by buildUserImages; the list put into modifyMap is this same object.
	 */
	ArrayList<String> currentPic = new ArrayList<String>();

	/**
	 * Each entry not starting with "http" is replaced by its uploaded URL from uploadedUrls. That
	 * entry is null while its upload has not succeeded. The same currentPic list is cleared and
	 * returned on every call, so a list already stored in modifyMap changes with it.
	 */
	protected ArrayList<String> buildUserImages() {

		if (mPhotoList != null) {
			int size = mPhotoList.size();
			currentPic.clear();
			if (size > 0) {
				String userPic = "";
				for (int i = 0; i < size; i++) {
					userPic = mPhotoList.get(i);
					// Example: grid [U1, P] where U1 starts with "http" and uploadedUrls maps P to
					// U2 gives [U1, U2]; if P has not finished uploading it gives [U1, null].
					if (userPic == null || !userPic.startsWith("http")) {
						userPic = uploadedUrls.get(userPic);
					}
					currentPic.add(userPic);
				}
			}
		}
		return currentPic;
	}

	/**
	 * Request type tags; onEventMainThread only handles replies whose type is TYPE_MOD_PROFILE.
	 */
	private static final int TYPE_MOD_PROFILE = 767;
	private static final int TYPE_UPLOAD_IMAGE = 301;

	/**
	 * Every way of closing this screen uses the slide-out animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,
				R.anim.umeng_fb_slide_out_from_right);
	}

	private void handleSoulText(String result) {
		if (heart_text != null) {
			modifyMap.put("soliloquy", result);
			heart_text.setText(result);
		}
	}
	
	/**
	 * EventBus calls this on the main thread for every service_user_profile_mod reply. A parse
	 * error leaves model as an empty UserDetailInfo. On success it caches the user, sets result
	 * 10, opens MainHomeActivity in init mode, refreshes the current user info and finishes.
	 * Otherwise it shows the server message or a generic failure.
	 */
	public void onEventMainThread(service_user_profile_mod request){
		if(request.result != null){
			if(request.type == TYPE_MOD_PROFILE){
				BaseResult result = request.result;
				if(result.isSuc){
					LogUtil.d("wtf", "activity" + result.jsonResult.toString());
					service_user_profile.UserDetailInfo model = new  service_user_profile.UserDetailInfo();
					try{
						model = JSON.parseObject(result.jsonResult.toString(), service_user_profile.UserDetailInfo.class);
					}catch(Exception e){
						LogUtil.d("wtf", "error");
						e.printStackTrace();
					}
					
					if(model != null){
						if(model.isSuc()){
							hideLoading();
							UserService.g().saveUser(model.data.user_id, result.jsonResult.toString(), model);
							setResult(10);
							
							if(type == TYPE_INIT_PROFILE){
								Intent it = new Intent();
								it.setClass(getThisActivity(), MainHomeActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								getThisActivity().startActivity(it);
							}

							CommonService.getInsetense().getCurrentUserInfo(LoginService.getInsetense().getUserID());
							finish();
						}else{
							hideLoading();
							if(!TextUtils.isEmpty(model.msg)){
								showAlert(model.msg);
							}
						}
					}
					
				}else{
					showAlert("请求失败，请重试");
					LogUtil.d("wtf", "failed");
					hideLoading();
				}
			}
		}
	}
	
	/**
	 * Negative values hide the title bar background. Otherwise alpha is the value divided by 400
	 * and capped at 1, so the bar is fully opaque from 400 upward.
	 */
	public void onEventMainThread(EventUpdateAlpha e) {
		if (titlebar_bg != null) {
			if (e.alpha < 0) {
				titlebar_bg.setAlpha(0);
			} else {
				float alpha = e.alpha / 400;
				if (alpha > 1) {
					alpha = 1;
				}
				titlebar_bg.setAlpha(alpha);
			}
		}
	}

	/**
	 * resultCode is the 1-based row, so it is shifted to a list index.
	 */
	private void handleLoverProfileData(int resultCode, String result) {
		updateLoverIndex(resultCode - 1, result);
	}

	private void handleDetailProfileData(int resultCode, String result) {
		updateDetailIndex(resultCode - 1, result);
	}

	/**
	 * 处理用户的基本属性
	 */
	private void handleNormalProfileData(int resultCode, String result) {
		updateNormalIndex(resultCode - 1, result);
	}

	/**
	 * A nickname containing "左左" is rejected with a toast and nothing changes. Other nicknames
	 * lose their blanks and are trimmed. The age row shows the getAgeCollor text while the raw
	 * result is sent. Height, weight, age or orientation edits rebuild the status line from rows
	 * 1, 2, 3 and 5.
	 */
	private void updateNormalIndex(int index, String result) {
		ProfileData profileData = userBaseData.get(index);
		if(index == 0){
			if(!TextUtils.isEmpty(result) && result.contains("左左")){
				ToastUtil.showToast("名字里不能包含左左哦~");
				return;
			}
			result = StringUtil.replaceBlank(result).trim();
			profileData.value = result;
		}else if(index == 1){
            profileData.value = DateUtil.getAgeCollor(result);
            profileData.original = result;
        }else{
			profileData.value = result;
		}
		// The value sent is the cleaned name for index 0 and the raw age for index 1, not the
		// displayed text.
		modifyMap.put(profileData.serverkey, result);
		if(index == 0){
			if(name != null){
				name.setText(result);
			}
		}else if(index == 2 || index == 3 || index == 1 || index == 5){
			//身高，体重， 恋爱角色，年龄需要变动
			if(gay_status != null){
				String age = DateUtil.calAge(userBaseData.get(1).value);
				String height = userBaseData.get(2).value;
				String weight = userBaseData.get(3).value;
				String sexo = userBaseData.get(5).value;
				gay_status.setText(height+" "+age+" "+weight+" "+sexo);
			}
		}
		
		// The list is rebound so the changed row value appears.
		baseDataList.bindLinearLayout();
	}

	/**
	 * Stores the value in the row and in modifyMap under its server key, then refreshes the detail
	 * list.
	 */
	private void updateDetailIndex(int index, String result) {
		ProfileData profileData = userDetailData.get(index);
		profileData.value = result;
		modifyMap.put(profileData.serverkey, profileData.value);
		detailAdapter.notifyDataSetChanged();
		detailList.bindLinearLayout();
	}

	private void updateLoverIndex(int index, String result) {
		ProfileData profileData = userDreamData.get(index);
		profileData.value = result;
		modifyMap.put(profileData.serverkey, profileData.value);
		loverAdapter.notifyDataSetChanged();
		dreamList.bindLinearLayout();
	}
	
	ActionSheet mAvatorActionSheet;

	/**
	 * A second sheet is not opened while one is showing. Button 0 is the first added button,
	 * "修改头像", which opens the picker under SELECT_AVATOR.
	 */
	private void showAvatorActionSheet() {
		if (mAvatorActionSheet == null || !mAvatorActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(this);
			actionSheet.setMainTitle("");
			actionSheet.addButton("修改头像", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {

				@Override
				public void OnClick(View clickedView, int which) {
					switch (which) {
					case 0:
						StatisticsUtil.onEvent(context, "modify_avatar");
						goSelectPhoto(SELECT_AVATOR);

						break;
					}
					actionSheet.superDismiss();
				}
			});
			actionSheet.show();
			mAvatorActionSheet = actionSheet;
		}
	}

	/**
	 * Any pending key, including a residence filled from GPS, triggers the discard prompt. With
	 * nothing pending, MainHomeActivity is started with CLEAR_TOP before the default back
	 * behaviour.
	 */
	@Override
	public void onBackPressed() {
	    if (modifyMap != null && modifyMap.size() > 0) {
            showExitProfile();
        } else {
        	 
            Intent it = new Intent();
			it.setClass(getThisActivity(), MainHomeActivity.class);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getThisActivity().startActivity(it);
            super.onBackPressed();
        }
	}

	/**
	 * "放弃修改" (button 0) drops modifyMap by opening MainHomeActivity and finishing; cancel keeps
	 * the user on the screen.
	 */
	private void showExitProfile() {
		if (mExitEditProfile == null || !mExitEditProfile.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(this);
			actionSheet.setMainTitle("");
			actionSheet.addButton("放弃修改", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {

				@Override
				public void OnClick(View clickedView, int which) {
					switch (which) {
					case 0:
						Intent it = new Intent();
						it.setClass(getThisActivity(), MainHomeActivity.class);
						it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						getThisActivity().startActivity(it);
						finish();
						break;
					}
					actionSheet.superDismiss();
				}
			});
			actionSheet.show();
			mExitEditProfile = actionSheet;
		}
	}

	/**
	 * pos is the grid position. "修改" removes the photo now and inserts the replacement at
	 * changePos when it returns, or the photo itself when none is picked.
	 */
	private void showPicActionSheet(final int pos) {
		if (photoClickActionSheet == null || !photoClickActionSheet.isShowing()) {
			final ActionSheet actionSheet = ActionSheet.create(this);
			actionSheet.setMainTitle("");
			actionSheet.addButton("设为头像", 3);
			actionSheet.addButton("修改", 3);
			actionSheet.addButton("删除", 3);
			actionSheet.addCancelButton(R.string.cancel);
			actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {

				@Override
				public void OnClick(View clickedView, int which) {
					switch (which) {
					case 0:
						// Makes the photo at pos the avatar: a URL is used directly, and a local
						// path is uploaded first by updateUserAvator.
						if (photoAdapter != null && photoAdapter.getCount() > pos) {
							String avatar_url = (String) photoAdapter.getItem(pos);
							updateUserAvator(avatar_url);
						}
						break;
					case 1:
						if (mPhotoList != null && mPhotoList.size() > pos) {
							changePos = pos;
							changePhoto = mPhotoList.remove(pos);

							STATE = 2;
							goSelectPhoto(SELECT_NORMAL_PIC);
						}
						break;
					case 2:
						if (mPhotoList != null && mPhotoList.size() > pos) {
							// The photo is removed from both the built URL list and mPhotoList at
							// the same position, so "images" in modifyMap stays aligned with the
							// grid.
							ArrayList<String> userImages = buildUserImages();
							if (userImages != null && userImages.size() > pos) {
								userImages.remove(pos);
								if (userImages != null) {
									modifyMap.put("images", userImages);
								}
							}
							
							mPhotoList.remove(pos);
							photoAdapter.setList(mPhotoList);
							photoAdapter.notifyDataSetChanged();
						}
						break;
					}
					actionSheet.superDismiss();
				}
			});
			actionSheet.show();
			photoClickActionSheet = actionSheet;
		}
	}

	HashMap<String, ArrayList<String>> images = new HashMap<String, ArrayList<String>>();
	/**
	 * Maps a local photo path to its uploaded URL. Entries live as long as the activity, so
	 * buildUserImages can resolve any path uploaded earlier.
	 */
	HashMap<String, String> uploadedUrls = new HashMap<String, String>();
	
	/**
	 * An http URL is stored as avatar_url and shown at once. A local path is previewed if the file
	 * is non-empty, then uploaded with the progress wheel. On success avatar_url becomes the
	 * uploaded URL, and the URL is appended to the grid only while it holds fewer than 8 photos (7
	 * becomes 8; 8 stays 8).
	 */
	protected void updateUserAvator(final String avatar_url) {
		if (!TextUtils.isEmpty(avatar_url)) {
			if (avatar_url.startsWith("http")) {
				if (modifyMap != null) {
					modifyMap.put("avatar_url", avatar_url);
				}

				if (avatorImage != null) {
					avatorImage.setImageUriPath(avatar_url + "_small");
				}
			} else {
				final ImageUploadRequest req = new ImageUploadRequest(this, TYPE_UPLOAD_IMAGE);
				File f = new File(avatar_url);
				if (f.exists() && f.length() > 0) {
					Uri uri = Uri.fromFile(f);
					avatorImage.setImageURI(uri);
				}
				req.setPath(avatar_url);

				pw_two.resetCount();
				pw_two.setVisibility(View.VISIBLE);
				pw_two.setText("");
				ImageUploadService.uploadImage(req, new ImageUploadService.ImageUplaodCallback() {

					@Override
					public void onSuc(final String result) {
						if (modifyMap != null) {
							modifyMap.put("avatar_url", result);
						}

						EditUserHomeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							}
						});

						if (mPhotoList != null && mPhotoList.size() < 8) {
							EditUserHomeActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mPhotoList.add(result);
									photoAdapter.setList(mPhotoList);
									photoAdapter.notifyDataSetChanged();

									ArrayList<String> userImages = buildUserImages();
									if (userImages != null) {
										modifyMap.put("images", userImages);
									}
								}
							});
						}
					}

					@Override
					public void onProgress(final int persent) {
						// Percent is turned into wheel degrees: 50 gives 180 and 100 gives 360.
						final int curpro = (int) (persent * 3.6f);
						EditUserHomeActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								pw_two.setProgress(curpro);
								pw_two.setText("");

								if(persent == 100){
									pw_two.setVisibility(View.GONE);
									ToastUtil.showShort(getThisActivity(), "图片上传成功");
								}
							}
						});
					}

					@Override
					public void onFail(String reason) {
						EditUserHomeActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										pw_two.setVisibility(View.GONE);
										ToastUtil.showShort(getThisActivity(), "图片上传失败");
									}
								});
					}
				});
			}

		}
	}

	/**
	 * Opens the picker for a single photo and passes the request code both as an extra and as the
	 * result code, so the picked path returns to onActivityResult under that code.
	 */
	private void goSelectPhoto(int requestCode) {
		Intent it = new Intent();
		it.setClass(this, PhotoListActivity.class);
		it.putExtra(PhotoListActivity.MAX_SELECT, 1);
		it.putExtra("requestCode", requestCode);
		startActivityForResult(it, requestCode);
		overridePendingTransition(R.anim.activity_in_bottom, R.anim.activity_pic_out);
	}


	/**
	 * Only marks an inflated row so getView can tell it from a foreign convertView.
	 */
	public class ViewHolder {

		View convertView;

		public ViewHolder(View convertView) {
			this.convertView = convertView;
		}

	}

	/**
	 * STATE picks append (1) or replace (2) for picked photos. changePos and changePhoto remember
	 * the removed slot and photo until the picker returns.
	 */
	private int STATE = 1;
	private int changePos = -1;
	private String changePhoto;
	
	/**
	 * Server key to new value for everything changed in this session. Being non-empty means
	 * unsaved changes; doModify adds user_id and token just before sending.
	 */
	private HashMap<String, Object> modifyMap = new HashMap<String, Object>();
	
	/**
	 * Always one row holding the full profile layout.
	 */
	private class MyAdapter extends BaseAdapter {
		LayoutInflater layoutInf;
		Activity activity;

		public MyAdapter(Activity userHomeActivity) {
			activity = userHomeActivity;
			layoutInf = LayoutInflater.from(activity);
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row unless convertView is tagged with a ViewHolder; the content is
		 * wired on the first call only.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
				convertView = layoutInf.inflate(R.layout.activity_userhome, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			buildContentView(holder);

			return convertView;
		}

	}

	/**
	 * Makes buildContentView wire views and load data only once, however many times getView runs.
	 */
	boolean initMyAdapter = false;

	/**
	 * Order matters: heart_text and the header views must exist before initData, because
	 * initUserBaseData writes into them, and initUI needs the data initData loads.
	 */
	private void buildContentView(ViewHolder holder) {
		if (!initMyAdapter) {
			initMyAdapter = true;
			View convertView = holder.convertView;
			heart_text = (TextView) convertView.findViewById(R.id.heart_text);
			baseDataList = (LinearLayoutForListView) convertView.findViewById(R.id.normal_profile_list);

			layout_edit_talking = (RelativeLayout) convertView.findViewById(R.id.layout_edit_talking);
			layout_edit_talking.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					layout_edit_talking();

				}
			});

			user_photopannel = (RelativeLayout) convertView.findViewById(R.id.user_photopannel);

			initHeaderStub();
			initData();
			initUI(convertView);
		}
	}
	
	/**
	 * Header widgets come from the list's header stub, while the back and confirm buttons are in
	 * the activity layout. doInitProfile runs last so that in init mode it can replace the confirm
	 * handler set here.
	 */
	private void initHeaderStub(){
		final RelativeLayout convertView = listPull.getHeaderStub();
		if(convertView != null){
			pw_two = (ProgressWheel) convertView.findViewById(R.id.progressBarTwo);
			avatorImage = (NetworkImageView) convertView.findViewById(R.id.avator);
			name = (TextView) convertView.findViewById(R.id.name);
			vip_logo = (ImageView) convertView.findViewById(R.id.vip_logo);
			gay_status = (TextView) convertView.findViewById(R.id.gay_status);
			
			blur_before = (RoundedImageView) convertView.findViewById(R.id.blur_before);
			blur_after = (ImageView) convertView.findViewById(R.id.blur_after);

			click_back =  (TextView) findViewById(R.id.click_back);
			click_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			click_right = (TextView) findViewById(R.id.click_right);
			click_right.setText("确定");
			click_right.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {	
					// the token must not end up in the log
					HashMap<String, Object> logMap = new HashMap<String, Object>(modifyMap);
					logMap.remove("token");
					LogUtil.onTest("request:"+JSON.toJSONString(logMap));
					doModify();
				}
			});
			
			doInitProfile();
		}
	}

}
