/*
 * Shows one user's profile page: a pull-to-zoom list whose header holds the avatar, name, VIP mark
 * and a blurred copy of the avatar, and whose single row holds the photo grid, the base profile
 * list and the action bar. onCreate sets the adapter, and the row's getView drives setup: header
 * views are bound, then initData reads the uid from the intent, asks CommonService to refresh that
 * profile and fills the shared lists from UserService's stored copy, then initUI builds the
 * adapters. EventBus events drive later work: EventUserProfile reloads the profile, CommonEvent
 * ends a favor or unfavor request, and EventUpdateAlpha fades the title bar. uid, mPhotoList and
 * the two ProfileData lists are shared by the loaders, adapters and click handlers.
 */
package com.peltenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.peltenia.activity.adapter.UserHomePhotoAdapter;
import com.peltenia.activity.adapter.UserHomeProfileAdapter;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.DateUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ViewUtil;
import com.peltenia.base.BaseActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.VipService;
import com.peltenia.business.request.service_user_profile;
import com.peltenia.event.CommonEvent;
import com.peltenia.event.EventUpdateAlpha;
import com.peltenia.im.IMService;
import com.peltenia.image.FastBlur;
import com.peltenia.image.preview.PictureViewerActivity;
import com.peltenia.mobile.R;
import com.peltenia.passwd.service.UserService;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ExtendGridView;
import com.peltenia.widget.LinearLayoutForListView;
import com.peltenia.widget.PullToZoomListView;
import com.peltenia.widget.round.RoundedImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class UserHomeActivity extends BaseActivity{
    /**
     * Photo URLs shown in the grid and handed to the picture viewer; replaced, not edited, on each
     * reload, so handlers read the field at click time to get the current list.
     */
    private ArrayList<String> mPhotoList = new ArrayList<String>();
    protected static final int GRID_COLUMN_COUNT = 4;
    private UserHomeProfileAdapter profileAdapter;

    /**
     * Rows for the base profile list; kept as the same instance and cleared and refilled in place
     * on each load.
     */
    private ArrayList<ProfileData> userBaseData = new ArrayList<ProfileData>();
    /**
     * Rows for the detail list; only ever cleared here, and the list is hidden after each load.
     */
    private ArrayList<ProfileData> userDetailData = new ArrayList<ProfileData>();
    private UserHomeProfileAdapter profileDetailAdapter;

    PullToZoomListView  listPull;
    View                titlebar_bg;                //标题栏背景
    private NetworkImageView avatorImage;
    String              uid;
    private RoundedImageView blur_before;
    private ImageView blur_after;
    private String userAvatorUrl = "";
    protected LinearLayoutForListView baseDataList;
    RelativeLayout    detail_layout1;
    protected LinearLayoutForListView detailList;
    RelativeLayout    mail_he_text;
    RelativeLayout		 rss_he_text;
    RelativeLayout		 user_home_more_text;
    TextView          rss_he_textview;
    TextView          click_right;
    TextView 		  click_back;
    TextView heart_text;
    RelativeLayout bottom_layout;
    RelativeLayout main_container;
    TextView name;
    TextView gay_status;
    RelativeLayout user_photopannel;
    private View content_top;
    private ImageView vip_logo;

    /**
     * Built with no looper argument, so it handles messages on the thread that creates the
     * activity; code 121 runs upateBaseList from a later pass of that queue.
     */
    Handler mhandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 121)
            {
                upateBaseList();
            }
        }
    };
    MyAdapter adapter;
    protected ExtendGridView viewGridView;
    private UserHomePhotoAdapter photoAdapter;

    ActionSheet moreActionSheet;
    public String nickName = "";
    int lastpos = 0;

    /**
     * requestWindowFeature must come before setContentView, as Android requires, and registering
     * on EventBus here pairs with the unregister in onDestroy.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        EventBus.getDefault().register(this);
        setContentView(R.layout.userhome_new);
        findViews();
    }

    @Override
    public boolean isNeedHideStatus()
    {
        return false;
    }

    @Override
    public void finish()
    {
        super.finish();
        // Plays a slide-out from the right on every close, whatever path calls finish.
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_left,R.anim.umeng_fb_slide_out_from_right);
    }

    /**
     * Only the list and its one-row adapter are set up here; the rest of the page is built when
     * the list first asks that adapter for its row.
     */
    private void findViews() {
        listPull=(PullToZoomListView)findViewById(R.id.listPull);
        titlebar_bg = findViewById(R.id.titlebar_bg);
          adapter=new MyAdapter(this);
        listPull.setAdapter(adapter);
        //头部图片
        listPull.getHeaderView().setScaleType(ImageView.ScaleType.CENTER_CROP);
    }

    /**
     * Returns a fade-in from fully clear to fully opaque over the given number of milliseconds.
     */
    public  static AlphaAnimation getInAlphaAnimation(long durationMillis) {
        AlphaAnimation mInAlphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        mInAlphaAnimation.setDuration(durationMillis);
        return mInAlphaAnimation;
    }

    /**
     * Rebuilds the page from UserService's stored profile after an EventUserProfile of type 0 or a
     * return from another activity; it relies on initUI having already created photoAdapter and
     * profileAdapter.
     */
    private void reloadProfile() {
        mPhotoList = initImageUrlList();
        photoAdapter.setList(mPhotoList);
        photoAdapter.notifyDataSetChanged();

        userBaseData.clear();
        userBaseData.addAll(initUserBaseData());
        userDetailData.clear();
        profileAdapter.setList(userBaseData);
        profileAdapter.notifyDataSetChanged();
        // The base list is rebound through the handler rather than inline, so the rebinding runs
        // after this method returns.
        doUpateBaseList();
        detailList.setVisibility(View.GONE);
    }



    /**
     * Loads the small avatar into blur_before through Fresco and, once the final image is set,
     * blurs what that view drew and uses it as the photo panel background; intermediate images and
     * failures are ignored.
     */
    private void blurBG(String avator){      
        
        ControllerListener aListener  = new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(
                    String id,
                    @Nullable ImageInfo imageInfo,
                    @Nullable Animatable anim) {
                if (imageInfo == null) {
                    return;
                }
                
                // Waits for the next draw pass so the drawing cache holds the new image rather
                // than the old one.
                blur_before.getViewTreeObserver().addOnPreDrawListener(
                        new ViewTreeObserver.OnPreDrawListener() {
                      
                      public boolean onPreDraw() {
                        // The listener removes itself first, so the blur runs once per loaded
                        // image and not on every redraw.
                        blur_before.getViewTreeObserver().removeOnPreDrawListener(this);
                        blur_before.buildDrawingCache();
                        
                        // 再次之后，延时再去做模糊处理
                        blur_before.postDelayed(new Runnable() {  
                            public void run() {                    
                                // Taken 100 ms after the draw pass; a null result from FastBlur
                                // leaves the panel background unchanged, but blur_after is faded
                                // in either way.
                                Bitmap bmp = blur_before.getDrawingCache();   
                                BitmapDrawable bm=FastBlur.blur(bmp, blur_after, getThisActivity().getResources());
                                if(bm!=null){
                                    user_photopannel.setBackgroundDrawable(bm);
                                }
                                ViewUtil.viewFadeIn(blur_after);
                            }  
                        }, 100);  
                        
                        return true;
                      
                    }
                });
            }

            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {}
            
            @Override
            public void onFailure(String id, Throwable throwable) {}
        };

        // Asks for the URL with "_small" added, the same form the header avatar uses.
        Uri uri =  Uri.parse(avator + "_small");
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setControllerListener(aListener)
                .setUri(uri)
                .build();
        blur_before.setController(controller);
    }

    /**
     * Builds the grid, both profile adapters and the action bar inside the inflated row; it runs
     * after initData, so mPhotoList and userBaseData are already filled when handed to the
     * adapters.
     */
    private void initUI(View convertView){
        viewGridView = (ExtendGridView)convertView.findViewById(R.id.photo_post_select_grid);
        // initData may already have set the avatar; this sets it again from the same URL.
        if(avatorImage != null && !TextUtils.isEmpty(userAvatorUrl))
        {
            avatorImage.setImageUriPath(userAvatorUrl + "_small");
        }

        viewGridView.setNumColumns(GRID_COLUMN_COUNT);
        viewGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                StatisticsUtil.onEvent(getThisActivity(), "personal_pictures");
                onClickGridViewItem(position);
            }
        });

        //所有GridView点击事件由父View来处理滚动事件
        viewGridView.setPenetrateTouch(true);

        photoAdapter = new UserHomePhotoAdapter(this,viewGridView);
        photoAdapter.setPicListener(new UserHomePhotoAdapter.onPicItemClickListener() {
            @Override
            public void onClick(View v, int pos) {
                Intent it = new Intent();
                // The viewer gets the tapped position plus the whole current photo list, so it can
                // open at that photo and page through the rest.
                it.setClass(UserHomeActivity.this, PictureViewerActivity.class);
                Bundle b = new Bundle();
                b.putInt("position",pos);
                it.putExtras(b);
                it.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", mPhotoList);
                startActivity(it);
            }

            @Override
            public void onAddClick(View v) {

            }
        });
        photoAdapter.setList(mPhotoList);
        viewGridView.setAdapter(photoAdapter);

        profileAdapter = new UserHomeProfileAdapter(this);
        profileAdapter.setList(userBaseData);
        // The base list is bound through the handler, which gives baseDataList a null check before
        // use.
        doUpateBaseList();

        detailList = (LinearLayoutForListView)convertView.findViewById(R.id.list2);
        profileDetailAdapter = new UserHomeProfileAdapter(this);
        profileDetailAdapter.setList(userDetailData);
        detailList.setAdapter(profileDetailAdapter);
        // Detail rows are bound once here; since userDetailData stays empty, this list shows
        // nothing.
        detailList.bindLinearLayout();

        mail_he_text = (RelativeLayout)findViewById(R.id.userhome_mail);     //    1  --   发信息

        rss_he_textview = (TextView)findViewById(R.id.rss_he_textview);
        rss_he_text = (RelativeLayout)findViewById(R.id.userhome_collect);   //2   --  收藏
        user_home_more_text = (RelativeLayout)findViewById(R.id.userhome_more);
        
        mail_he_text.setOnClickListener(this);
        rss_he_text.setOnClickListener(this);
        user_home_more_text.setOnClickListener(this);

        // 非本人，显示下边栏
        if(uid != null && !uid.equals("" + LoginService.getInsetense().getUserID())){
            bottom_layout.setVisibility(View.VISIBLE);
            click_right.setText("");
            click_right.setOnClickListener(null);
        }
        else{
            bottom_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Empty hook for grid taps, called after the statistics event; a subclass may override it.
     */
    protected void onClickGridViewItem(int position)
    {

    }

    private void doUpateBaseList(){
        mhandler.sendEmptyMessage(121);
    }

    /**
     * Re-attaching the adapter and calling bindLinearLayout is how the linear layout takes up new
     * rows; nothing happens while the row has not been inflated.
     */
    private void upateBaseList()
    {
        if(baseDataList != null)
        {
            baseDataList.setAdapter(profileAdapter);
            baseDataList.bindLinearLayout();
            profileAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Order matters: parseIntent sets uid first, since every loader below looks the user up by it.
     */
    private void initData()
    {
        parseIntent();

        mPhotoList = initImageUrlList();

        userBaseData.clear();
        userBaseData.addAll(initUserBaseData());
        userDetailData.clear();

        if(detailList != null)
        {
            detailList.setVisibility(View.GONE);
        }
    }

    private void parseIntent()
    {
        uid = getIntent().getStringExtra("uid");
        // Starts a refresh of this user's profile; its result is expected back as an
        // EventUserProfile, which onEvent checks against this uid.
        CommonService.getInsetense().updateUserProfile(uid);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code, so returning from the edit screen or from
        // the picture viewer both redraw the profile.
        reloadProfile();
    }

    //初始化用户照片信息
    private ArrayList<String> initImageUrlList(){
        List<String> imageUrlList = new ArrayList<String>();
        service_user_profile.UserDetailInfo data = UserService.g().getUser(uid);
        // No stored profile yet: the content is hidden behind a loading indicator and an empty
        // profile object is used so the code below still runs; the later EventUserProfile reload
        // or a type -1 event clears the indicator.
        if(data == null)
        {
            main_container.setVisibility(View.GONE);
            showLoading("加载中");

            data = new service_user_profile.UserDetailInfo();
        }
        else
        {
            main_container.setVisibility(View.VISIBLE);
            hideLoading();
        }

        service_user_profile.ResponseInerData innerdata = data.data;
        if(innerdata == null)
        {
            innerdata = new service_user_profile.ResponseInerData();
        }

        // Copies the image list so the returned list is not the profile object's own list; for
        // example images [a, b] give [a, b], while an empty or null list gives [avatar URL].
        if (innerdata.getImages() != null)
            imageUrlList = new ArrayList<String>(innerdata.getImages());
        //如果照片为空，则以头像展示
        if (imageUrlList.size() == 0)
            imageUrlList.add(innerdata.getAvatar_url());
        return new ArrayList<String>(imageUrlList);
    }


    /**
     * One labelled row in a profile list: Key is the shown label, value the user's value,
     * serverkey the profile field it came from, and type a row index set by the caller; original
     * is not set by this constructor.
     */
    public static class ProfileData{
        public ProfileData(String key,String v,String serverkey,int t){
            Key = key;
            value = v;
            this.serverkey = serverkey;
            type = t;
        }
        public String Key;
        public String value;
        public String original;
        public String serverkey;
        public int type;

    }

    //初始化基本数据栏
    private ArrayList<ProfileData> initUserBaseData(){
        ArrayList<ProfileData> imageUrlList = new ArrayList<ProfileData>();

        service_user_profile.UserDetailInfo data = UserService.g().getUser(uid);
        if(data == null)
        {
            data = new service_user_profile.UserDetailInfo();
        }

        service_user_profile.ResponseInerData innerdata = data.data;
        if(innerdata == null)
        {
            innerdata = new service_user_profile.ResponseInerData();
        }

        imageUrlList.add(new ProfileData("昵称",innerdata.getUseralias(), "useralias", 1));
        // The formatted age string is used both as a row value and, through DateUtil.calAge,
        // inside the status line below.
        String age = DateUtil.getAgeCollor(innerdata.getAge());
        imageUrlList.add(new ProfileData("年龄/星座",age, "age", 2));
        imageUrlList.add(new ProfileData("身高",innerdata.getHeight(), "height", 3));
        imageUrlList.add(new ProfileData("体重",innerdata.getWeight(),"weight",4));
        imageUrlList.add(new ProfileData("居住地",innerdata.getResidence(),"residence",5));
        imageUrlList.add(new ProfileData("恋爱角色",innerdata.getSexual_orientation(), "sexual_orientation", 6));
        imageUrlList.add(new ProfileData("行业",innerdata.getIndustry(), "industry", 9));
        
        //个人心情
        if (heart_text!=null && innerdata.getSoliloquy()!=null) {
            heart_text.setText(innerdata.getSoliloquy().trim());
        }
        //昵称
        if (name!=null) {
            nickName = innerdata.getUseralias();
            name.setText(innerdata.getUseralias());
        }
        //性取向装填
        if(gay_status!=null)
        {
            // Joins height, computed age, weight and role with single spaces into one status line.
            gay_status.setText(innerdata.getHeight() + " " + DateUtil.calAge(age) + " " + innerdata.getWeight() + " " + innerdata.getSexual_orientation());
        }

		//收藏状态显示
        if(innerdata.isFovored() && rss_he_textview != null){
            rss_he_textview.setText("取消收藏");
        }

        //vip
        if(innerdata.isVip())
        {
            vip_logo.setVisibility(View.VISIBLE);
        }
        else
        {
            vip_logo.setVisibility(View.GONE);
        }
        // Stores this user's VIP status through VipService each time the profile is read.
        VipService.g().saveUserVip(innerdata.user_id,innerdata.vip_status);

        userAvatorUrl = innerdata.getAvatar_url();

        // With an avatar URL present, each call reloads the avatar, restarts the blur and replaces
        // the click handler, which opens the full avatar alone in the picture viewer.
        if(avatorImage != null && !TextUtils.isEmpty(userAvatorUrl))
        {
            avatorImage.setImageUriPath(userAvatorUrl + "_small");
            blurBG(userAvatorUrl);
            avatorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(getThisActivity(), "personal_avatar");

                    Intent intent = new Intent();
                    ArrayList<String> data = new ArrayList<String>();
                    data.add(userAvatorUrl);
                    intent.putStringArrayListExtra("PhotoConst.PHOTO_PATHS", data);
                    intent.setClass(getThisActivity(), PictureViewerActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getThisActivity().startActivity(intent);
                }
            });
        }
        
        return imageUrlList;
    }

    //初始化详细资料栏
    private ArrayList<ProfileData> initUserDetailData(){
        ArrayList<ProfileData> imageUrlList = new ArrayList<ProfileData>();

        service_user_profile.UserDetailInfo data = UserService.g().getUser(uid);
        if(data == null)
        {
            data = new service_user_profile.UserDetailInfo();
        }

        service_user_profile.ResponseInerData innerdata = data.data;
        if(innerdata == null)
        {
            innerdata = new service_user_profile.ResponseInerData();
        }

        imageUrlList.add(new ProfileData("住房情况",innerdata.getHouses(), "houses", 1));
        imageUrlList.add(new ProfileData("购车情况",innerdata.getCars(), "cars", 2));
        imageUrlList.add(new ProfileData("籍贯",innerdata.getNative_place(), "native_place", 3));
        imageUrlList.add(new ProfileData("血型",innerdata.getBlood_type(),"blood_type", 4));
        imageUrlList.add(new ProfileData("学历",innerdata.getDiploma(),"diploma", 5));
        imageUrlList.add(new ProfileData("毕业院校",innerdata.getGraduation_school(),"graduation_school", 6));
        imageUrlList.add(new ProfileData("兴趣爱好",innerdata.getInteresting(),"interesting", 7));
        return imageUrlList;
    }
    
    /**
     * Unregisters so EventBus stops delivering events to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        if(v == null)
        {
            return;
        }
        switch (v.getId()) {
            case R.id.userhome_mail://私信信息
                if(!TextUtils.isEmpty(uid))
                {
                    StatisticsUtil.onEvent(getThisActivity(), "personal_send_message");

                    Intent it = new Intent();
                    it.setClass(this,ChatActivityNew.class);
                    it.putExtra(ChatActivityNew.DATA_EXTRA_SINGLE_DIALOG_TARGET, uid);
                    it.putExtra("nickname", nickName);
                    it.putExtra("avator", userAvatorUrl);
                    // CLEAR_TOP means an existing chat screen already in the back stack is brought
                    // forward rather than stacked again.
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                }
                break;
            case R.id.userhome_collect://收藏/取消收藏
                StatisticsUtil.onEvent(getThisActivity(), "personal_collection");
                // The button's current label decides the action, so the label doubles as the favor
                // state.
                String k = rss_he_textview.getText().toString();
                if (k.equals("收藏")) {
                    if (!TextUtils.isEmpty(uid))
                    {
                        CommonService.getInsetense().fovorUser(uid);

                        // The IM call runs on the business thread rather than the UI thread.
                        ZozoHandlerThreadFactory.getBusinessThread().post(new Runnable() {
                            @Override
                            public void run() {
                                IMService.g().favorHim(uid,userAvatorUrl,nickName);
                            }
                        });

                        // The label is flipped at once and the button disabled until CommonEvent
                        // type 14 or 136 reports the outcome and re-enables it.
                        rss_he_text.setClickable(false);
                        LogUtil.onTest("favor onclick false");

                        rss_he_textview.setText("取消收藏");
                    }
                }
                else{
                    if (!TextUtils.isEmpty(uid))
                    {
                        CommonService.getInsetense().unfavorUser(uid);
                        rss_he_text.setClickable(false);
                        rss_he_textview.setText("收藏");
                    }
                }
                break;
            case R.id.userhome_more://更多
                StatisticsUtil.onEvent(getThisActivity(), "personal_more");
                showMoreActionSheet();
                break;
        }
    }


    /**
     * Profile refresh result: userid names the profile, type 0 means data is ready and -1 means
     * the load ended without data; object is not read here.
     */
    public static class EventUserProfile
    {
        public int type;

        public String userid;
        public Object object;
    }

    /**
     * 映射到列表滑动的回调里
     */
    public void onEventMainThread(EventUpdateAlpha event)
    {
        if(titlebar_bg != null)
        {
            if(event.alpha < 0)
            {
                titlebar_bg.setAlpha(0);
            }
            else
            {
                float nAlpha = event.alpha / 400f;
                if(nAlpha > 1.0f)
                {
                    nAlpha = 1.0f;
                }

                titlebar_bg.setAlpha(nAlpha);
            }
        }
    }

    /**
     * May be delivered off the UI thread, so the work is moved onto it; events for other users or
     * with an empty userid are ignored.
     */
    public void onEvent(EventUserProfile event)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!TextUtils.isEmpty(event.userid))
                {
                    if(event.userid.equals(uid))
                    {
                        if(event.type == 0)
                        {
                            reloadProfile();
                        }
                        else if(event.type == -1)
                        {
                            hideLoading();
                        }
                    }
                }
            }
        });

    }

    /**
     * 为view设置Alpha
     * @param v
     * @param alpha
     */
    private void setAlphaForView(View v, float alpha) {
        AlphaAnimation anim = new AlphaAnimation(alpha, alpha);

        ScaleAnimation animationset = new ScaleAnimation(1.0f, alpha, 1.0f, alpha, 100.0f,100.0f);
        animationset.setDuration(0);
        animationset.setFillAfter(true);	//动画完成后保持完成的状态
        v.startAnimation(animationset);
    }

    /**
     * Ends a pending favor (type 14) or unfavor (type 136): the button is enabled again and, on
     * failure, the label is set back to its state before the tap.
     */
    public void onEvent(CommonEvent ev) {
        //收藏接口
        if (ev.type == 14)
        {
            rss_he_text.setClickable(true);
            LogUtil.onTest("favor onclick true");
            if (!ev.isSuc) {
                if(rss_he_textview!=null){
                    rss_he_textview.setText("收藏");
                }
            }
        }

        //取消收藏接口
        if (ev.type == 136)
        {
            rss_he_text.setClickable(true);
            LogUtil.onTest("favor onclick true");
            if (!ev.isSuc) {
                if(rss_he_textview!=null){
                    rss_he_textview.setText("取消收藏");
                }
            }
        }
    }

    
    
    /**
     * Builds a new sheet only when none exists or the last one is closed, so repeated taps do not
     * stack sheets.
     */
    private void showMoreActionSheet() {
        if (moreActionSheet == null || !moreActionSheet.isShowing()) {
            final ActionSheet actionSheet = ActionSheet.create(this);
            actionSheet.setMainTitle("");
            actionSheet.addButton("举报", 3);
            actionSheet.addCancelButton(R.string.cancel);
            
            actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                @Override
                public void OnClick(View clickedView, int which) {
                    switch (which) {

                        // Reports the user when the sheet passes 0; every button press then
                        // dismisses the sheet.
                        case 0:
                        {
                            if(!TextUtils.isEmpty(uid))
                            {
                                CommonService.getInsetense().reportUser(uid);
                            }
                        }
                        break;

                        default:
                            break;
                    }

                    actionSheet.superDismiss();
                }
            });
            
            actionSheet.show();
            
            moreActionSheet = actionSheet;
        }
    }


    /**
     * Supplies the single row below the zoom header.
     */
    private class MyAdapter extends BaseAdapter{
    	UserHomeActivity activity;
       	LayoutInflater layoutInf;
        	  public MyAdapter(UserHomeActivity userHomeActivity) {
        		this.activity=userHomeActivity;
        		this.layoutInf=LayoutInflater.from(this.activity);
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

	        @Override
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	   // Each call ignores convertView and inflates a new row, so the whole setup in
	        	   // buildContentView, including the profile refresh request, runs again.
	        	   convertView=layoutInf.inflate(R.layout.activity_userhome,null);
	        	 	buildContentView(convertView);
	        	 	return convertView;
	        }
    }

    /**
     * Binds the row's views, then runs header binding, data loading and UI setup in that order:
     * initData writes into header views and content views, and initUI reads the data initData
     * loaded.
     */
    private void buildContentView(View convertView){
        heart_text = (TextView)convertView.findViewById(R.id.heart_text);
        baseDataList = (LinearLayoutForListView)convertView.findViewById(R.id.normal_profile_list);
        bottom_layout = (RelativeLayout)findViewById(R.id.bottom_layout);
        content_top= (View)(findViewById(R.id.content_top));
        main_container = (RelativeLayout)convertView.findViewById(R.id.main_container);
        user_photopannel=(RelativeLayout)convertView.findViewById(R.id.user_photopannel);
        // The content starts hidden; initImageUrlList shows it once a stored profile exists.
        main_container.setVisibility(View.INVISIBLE);
        detail_layout1 = (RelativeLayout) convertView.findViewById(R.id.detail_layout1);
        initHeaderStub();
        initData();
        initUI(convertView);

    }
    
    /**
     * Binds the header and title bar views from the list's header stub; if the stub is null none
     * of them are bound.
     */
    private void initHeaderStub(){
        RelativeLayout convertView=listPull.getHeaderStub();
        if(null!=convertView){
            avatorImage = (NetworkImageView)convertView.findViewById(R.id.avator);
            name = (TextView)convertView.findViewById(R.id.name);
            vip_logo = (ImageView)convertView.findViewById(R.id.vip_logo);
            gay_status = (TextView)convertView.findViewById(R.id.gay_status);

            click_back = (TextView)findViewById(R.id.click_back);
            click_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            click_right = (TextView)findViewById(R.id.click_right);
            click_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsUtil.onEvent(context, "personal_modify");

                    // Opens the edit screen with request code 1; its return lands in
                    // onActivityResult, which reloads the profile.
                    ActivityUtil.startActivityForResult(UserHomeActivity.this, EditUserHomeActivity.class, 1);

                    overridePendingTransition(R.anim.umeng_fb_slide_in_from_right,R.anim.umeng_fb_slide_out_from_left);
                }
            });

            blur_before = (RoundedImageView)convertView.findViewById(R.id.blur_before);
            blur_after = (ImageView)convertView.findViewById(R.id.blur_after);
         }

    }
    
}
