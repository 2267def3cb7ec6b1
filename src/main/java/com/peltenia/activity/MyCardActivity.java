/*
 * Shows a preview of the logged-in user's card, filled from the cached profile, and lets the user
 * open the profile editor or publish the card. On create it registers on EventBus, shows a loading
 * indicator, binds the views, requests a profile update and fills the card from UserService's
 * cache. A later EventUserProfile for the same user may reload the card, and it hides the loading
 * indicator. Publishing runs on a network thread and reposts the create-card result on EventBus,
 * where the main-thread handler acts on it. The check* fields keep the values last shown and
 * decide whether publishing is allowed.
 */
package com.peltenia.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.ImageInfo;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.thread.ThreadManager;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.request.service_user_profile;
import com.peltenia.image.FastBlur;
import com.peltenia.mobile.R;
import com.peltenia.passwd.service.UserService;
import com.peltenia.protocal.Protocal_create_card;
import com.peltenia.widget.round.RoundedImageView;

import de.greenrobot.event.EventBus;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyCardActivity extends CustomTitleActivity
{
    Button btn_edit, btn_publish;
    /**
     * Built in findViews from the activity's own content view; reloadProfile writes into it, so it
     * must exist before the first reload.
     */
    ViewHolder viewHolder;
    /**
     * Promo lines that initData rewrites for recommended users; otherwise they keep the layout's
     * text.
     */
    TextView text1, text2, text3, text4, text5;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered before any request is made so that the profile and card events posted back
        // reach this activity; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_card);
        // The indicator is hidden only in the EventUserProfile handler, and only for an event
        // carrying the logged-in user's id.
        showLoading("加载中");
        // findViews must come before initData, because reloadProfile and the recommended branch
        // write into viewHolder and the text views.
        findViews();
        initData();
    }

    @Override
    public boolean isNeedHideStatus()
    {
        return true;
    }

    private void initData()
    {
        // Asks for a fresh profile, but the reload right after binds whatever UserService holds
        // now; the EventUserProfile handler reloads again when a type 0 event for this user comes
        // in.
        CommonService.getInsetense().updateUserProfile(LoginService.getInsetense().getUserID());
        reloadProfile();

        // For an already recommended user the button and promo texts switch to the refresh
        // wording; the publish request itself is the same in both cases.
        if (LoginService.getInsetense().isRecommend())
        {
            btn_publish.setText("刷新我的卡片");
            text1.setText("每天上来");
            text2.setText("刷新卡片");
            text3.setText("排名更易靠前哦！");
            text4.setText("Refresh your card everyday,");
            text5.setText("So you will more likely meet your Mr.Right!");
        }
    }

    private void findViews()
    {
        viewHolder = new ViewHolder();
        btn_edit = (Button) findViewById(R.id.btn_edit_card);
        // The activity is the listener for both buttons; onClick dispatches on the view id.
        btn_edit.setOnClickListener(this);

        btn_publish = (Button) findViewById(R.id.btn_publish);
        btn_publish.setOnClickListener(this);

        text1 = (TextView) findViewById(R.id.text1);
        text2 = (TextView) findViewById(R.id.text2);
        text3 = (TextView) findViewById(R.id.text3);
        text4 = (TextView) findViewById(R.id.text4);
        text5 = (TextView) findViewById(R.id.text5);
    }

    @Override
    protected void initActionNavBar()
    {
        setpPaddingTitle("我的卡片预览", null);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_edit_card:
                goEditProfile();
                break;
            case R.id.btn_publish:
                doPublish();
                break;
        }
    }

    private void doPublish()
    {
        // Nothing is sent unless every check field is non-empty; otherwise checkCanPub has already
        // shown the incomplete-card toast.
        if (checkCanPub())
            ThreadManager.executeOnNetWorkThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Retrofit's success means a parsed reply arrived, not that the card was made;
                    // the reply is reposted on EventBus and the handler decides by isSuc, so the
                    // success toast can be followed by the failure toast.
                    CommonService.getInsetense().getRadioAPI().creatCard(LoginService.getInsetense().getUserID(), LoginService.getInsetense().getToken(), new retrofit.Callback<Protocal_create_card.Protocal_create_card_cb>()
                    {
                        @Override
                        public void success(Protocal_create_card.Protocal_create_card_cb protocal_create_card_cb, Response response)
                        {
                            ToastUtil.showToast("成功了");
                            EventBus.getDefault().post(protocal_create_card_cb);
                        }

                        @Override
                        public void failure(RetrofitError retrofitError)
                        {
                            ToastUtil.showToast("发布失败");
                        }
                    });
                }
            });
    }

    /**
     * Returns true only when all six check fields are non-empty; TextUtils.isEmpty treats null
     * like "", so before any profile has been bound (all null) it toasts and returns false.
     */
    private boolean checkCanPub()
    {
        boolean result = false;

        if (TextUtils.isEmpty(checkAvator) || TextUtils.isEmpty(checkOrientation) || TextUtils.isEmpty(checkName) || TextUtils.isEmpty(checkProfile) || TextUtils.isEmpty(checkInfo) || TextUtils.isEmpty(checkResidence))
        {
            ToastUtil.showToast("卡片资料不全，请修改卡片完善资料后再试~");

        }
        else
            result = true;

        return result;
    }

    /**
     * Written only in buildHolder, so these reflect the profile last shown and stay null if
     * reloadProfile never found cached data.
     */
    public String checkAvator;// 是否有头像
    public String checkOrientation;// 和 性别
    public String checkName;// 是否有 昵称
    public String checkProfile;// 是否有 tag
    public String checkInfo;// 是否有 我的状态你的小秘密
    public String checkResidence;            // 常住地

    /**
     * Each displayed value is also stored in its check field in the same step, which keeps
     * checkCanPub in line with what the user sees.
     */
    private void buildHolder(final service_user_profile.UserDetailInfo data, final ViewHolder holder)
    {

        checkAvator = data.data.getAvatar_url();
        // The avatar view loads the "_small" variant of the avatar URL rather than the URL itself.
        holder.avator.setImageUriPath(checkAvator + "_small");

        // 把头像模糊
        blurBG2(holder);

        checkName = data.data.getUseralias();
        holder.name.setText(checkName);

        checkOrientation = data.data.getSexual_orientation();
        holder.orientation.setText(checkOrientation);

        // GONE rather than INVISIBLE, so a non-VIP card leaves no empty space for the icon.
        holder.vip_icon.setVisibility(data.data.isVip() ? View.VISIBLE : View.GONE);

        checkResidence = data.data.getResidence();
        checkProfile = data.data.getDesp();
        // Residence and description share one line joined by a space, e.g. "A" and "B" give "A B";
        // both are still checked separately.
        holder.profile.setText(checkResidence+" "+checkProfile);

        checkInfo = data.data.getSoliloquy();
        holder.info.setText(checkInfo);

        // Tapping anywhere on the card opens the editor, the same as the edit button.
        holder.container.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                goEditProfile();
            }
        });
    }

    private void goEditProfile()
    {
        // Request code 1; onActivityResult ignores the code and the result, so any return from the
        // editor re-binds the card.
        ActivityUtil.startActivityForResult(getThisActivity(), EditUserHomeActivity.class, 1);
        overridePendingTransition(R.anim.umeng_fb_slide_in_from_right, R.anim.umeng_fb_slide_out_from_left);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the cache for every result, including a cancelled edit.
        reloadProfile();
    }

    /**
     * Loads the avatar into avatorbg3 through Fresco, and once the final image is set blurs a
     * snapshot of avatorbg3 into avatorbg2.
     */
    private void blurBG2(final ViewHolder holder)
    {
        final ControllerListener controllerListener1 = new BaseControllerListener<ImageInfo>()
        {
            @Override
            public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo)
            {
            }

            @Override
            public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable anim)
            {
                // Without image info there is nothing drawn to blur, so the blur step is skipped.
                if (imageInfo == null)
                {
                    return;
                }
                else
                {
                    // Waits for the next pre-draw so the drawing cache holds the newly set image;
                    // the listener removes itself first, so each final image is blurred once.
                    holder.avatorbg3.getViewTreeObserver().addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener()
                            {
                                @Override
                                public boolean onPreDraw()
                                {
                                    holder.avatorbg3.getViewTreeObserver().removeOnPreDrawListener(this);
                                    holder.avatorbg3.buildDrawingCache();
                                    Bitmap bmp = holder.avatorbg3.getDrawingCache();
                                    FastBlur.blur(bmp, holder.avatorbg2, getResources());

                                    // Returning true lets the pending draw go ahead.
                                    return true;
                                }
                            });
                }

            }

            @Override
            public void onFailure(String id, Throwable throwable)
            {
            }
        };
        // The blur source comes from LoginService's avatar, not from the profile data passed to
        // buildHolder.
        Uri uri = Uri.parse(LoginService.getInsetense().getUserAvator() + "_small");
        DraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener1)
            .setUri(uri).build();
        holder.avatorbg3.setController(controller);
    }


    /**
     * Only events for the logged-in user are handled; type 0 reloads the card, while any matching
     * event, type -1 included, hides the loading indicator.
     */
    public void onEventMainThread(UserHomeActivity.EventUserProfile ev)
    {
        if (!TextUtils.isEmpty(ev.userid) && ev.userid.equals(LoginService.getInsetense().getUserID()))
        {
            if (ev.type == 0)
                reloadProfile();
            else if (ev.type == -1)
            {
            }
            hideLoading();
        }
    }

    /**
     * Receives the create-card reply reposted by doPublish; on success the recommended flag is
     * set, so the next visit shows the refresh texts, and the activity closes.
     */
    public void onEventMainThread(Protocal_create_card.Protocal_create_card_cb cb)
    {
        if (cb.isSuc())
        {
            LoginService.getInsetense().setIsRecommanded(true);
            ToastUtil.showToast("卡片更新了，刷新看看吧");
            finish();
        }
        else
        {
            ToastUtil.showToast("卡片更新失败");
        }
    }

    /**
     * Reads only the local cache; when no profile or no inner data is cached the card and check
     * fields stay as they were.
     */
    private void reloadProfile()
    {
        service_user_profile.UserDetailInfo data = UserService.g().getUser(LoginService.getInsetense().getUserID());
        if (data != null && data.data != null)
        {
            buildHolder(data, viewHolder);
        }

    }

    /**
     * The no-argument constructor looks views up in the activity's content view, the other under a
     * given root; each id lookup returns null if that id is not present.
     */
    public class ViewHolder
    {

        RoundedImageView avator, avatorbg3;
        ImageView avatorbg2;
        TextView go_detail;
        TextView name, orientation;
        TextView profile;
        TextView info;
        ImageView vip_icon;
        RelativeLayout container;

        public ViewHolder()
        {
            avator = (RoundedImageView) findViewById(R.id.avator);
            avatorbg2 = (ImageView) findViewById(R.id.avatorbg2);
            avatorbg3 = (RoundedImageView) findViewById(R.id.avatorbg3);
            go_detail = (TextView) findViewById(R.id.go_detail);
            name = (TextView) findViewById(R.id.name);
            orientation = (TextView) findViewById(R.id.orientation);
            profile = (TextView) findViewById(R.id.profile);
            info = (TextView) findViewById(R.id.info);
            vip_icon = (ImageView) findViewById(R.id.vip_icon);
            container = (RelativeLayout) findViewById(R.id.container);
        }

        public ViewHolder(final View root)
        {
            avator = (RoundedImageView) root.findViewById(R.id.avator);
            avatorbg2 = (ImageView) root.findViewById(R.id.avatorbg2);
            avatorbg3 = (RoundedImageView) root.findViewById(R.id.avatorbg3);
            go_detail = (TextView) root.findViewById(R.id.go_detail);
            name = (TextView) root.findViewById(R.id.name);
            orientation = (TextView) root.findViewById(R.id.orientation);
            profile = (TextView) root.findViewById(R.id.profile);
            info = (TextView) root.findViewById(R.id.info);
            vip_icon = (ImageView) root.findViewById(R.id.vip_icon);
            container = (RelativeLayout) root.findViewById(R.id.container);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


}
