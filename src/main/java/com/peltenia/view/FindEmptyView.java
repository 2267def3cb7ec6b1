/*
 * Fills a container with one of three layouts chosen by login and VIP state, and wires their
 * buttons to registration, login, the VIP screen or a "recommend me" flow. The "recommend me" flow
 * opens a chat with the official account, or asks the user to log in or finish their profile
 * first. On the non-VIP page the recent-VIP list is requested once. handleVipList stores that list
 * and starts a loop on mHandler that fades a banner in, fades it out after 2 s and shows the next
 * VIP user 3–7 s later. The field type records which page is built, and the banner loop runs only
 * while it is TYPE_USER and the hint layout is not GONE.
 */
package com.peltenia.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.EditUserHomeActivity;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.VipActivity;
import com.peltenia.app.ActivityUtil;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.business.request.service_user_member_vip_recently_list;
import com.peltenia.im.IMService;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheetNegtive;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class FindEmptyView {
    /**
     * Page kinds passed to showPage: guest, logged-in non-VIP, and VIP.
     */
    public static final int TYPE_GUEST = 1;
    public static final int TYPE_USER = 2;
    public static final int TYPE_VIP = 3;

    /**
     * Message codes handled by mHandler: one shows the next VIP banner, the other fades the banner
     * out.
     */
    public static final int TYPE_VIP_HINT = 103;
    public static final int TYPE_HIDE_VIPLAYOUT = 104;

    /**
     * -1 means no page has been built yet, so the first showPage call with any valid type always
     * builds a layout.
     */
    private int type = -1;

    /**
     * Appended to by handleVipList and read in rotation by getCurrentVipUser; show() requests the
     * list only while this is empty.
     */
    private List<CommonUser> users = new ArrayList<CommonUser>();

    RelativeLayout end_container;
    private RelativeLayout find_frind_hint_relativelayout;

    private MainHomeActivity mActivity;
    private LayoutInflater layoutInf;

    /**
     * Assigned only in buildUserView; until then they are null, which the banner code checks
     * before use.
     */
    private LinearLayout layout_vip_list;
    private NetworkImageView vip_list_avator;
    private TextView vip_list_text;

    /**
     * The no-argument Handler uses the looper of the thread that creates this object, so both
     * message kinds are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TYPE_VIP_HINT:
                    showVipList();
                    break;
                case TYPE_HIDE_VIPLAYOUT:
                    // The banner is faded out rather than set to GONE; fill-after keeps it at
                    // alpha 0 until the next fade-in.
                    if (layout_vip_list != null) {
                        setAlphaOut(layout_vip_list);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
        ;
    };

    /**
     * An empty click listener makes the container clickable, so taps on its background are
     * consumed here instead of passing to views behind it. mActivity and layoutInf are set only
     * for a non-null activity.
     */
    public FindEmptyView(MainHomeActivity activity, RelativeLayout end_container, RelativeLayout find_frind_hint_relativelayout) {
        this.end_container = end_container;
        if (this.end_container != null) {
            this.end_container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if (activity != null) {
            mActivity = activity;
            layoutInf = LayoutInflater.from(mActivity);
        }
        this.find_frind_hint_relativelayout = find_frind_hint_relativelayout;
    }


    /**
     * Logged-in VIP gets the VIP page, logged-in non-VIP gets the user page, and anyone else gets
     * the guest page.
     */
    public void show() {
        if (LoginService.getInsetense().isLogin()) {
            if (LoginService.getInsetense().isVip()) {
                showPage(TYPE_VIP);
            } else {
                showPage(TYPE_USER);
                // The VIP list is fetched only while no users are held, so repeated show() calls
                // do not refetch once data has arrived.
                if (users.size() == 0) {
                    CommonService.getInsetense().getUserVipList();
                }
            }
        } else {
            showPage(TYPE_GUEST);
        }
    }

    /**
     * @param target 1:游客，2：用户非VIP，3： VIP 用户
     */
    public void showPage(int target) {
        // Asking for the page already shown does nothing, so the layout is not re-inflated. An
        // unknown value still updates type but builds nothing.
        if (type != target) {
            type = target;
            switch (type) {
            case TYPE_GUEST:
                buildGuestView();
                break;
            case TYPE_USER:
                buildUserView();
                break;
            case TYPE_VIP:
                buildVipView();
                break;
            default:
                break;
            }
        }
    }

    /**
     * VIP page: only the left button is wired, to the recommend flow.
     */
    private void buildVipView() {
        if (end_container != null) {
            end_container.removeAllViews();
            View layout_vip = layoutInf.inflate(R.layout.stub_findfriend_vip, null);
            ViewHolder holder = new ViewHolder(layout_vip);
            holder.leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommandMe();
                }
            });
            end_container.addView(layout_vip);
        }
    }

    /**
     * Non-VIP page: the left button opens the VIP screen with a slide transition, and the right
     * button runs the recommend flow. It also keeps references to the banner views that
     * showVipList fills.
     */
    private void buildUserView() {
        if (end_container != null) {
            end_container.removeAllViews();
            View layout_vip = layoutInf.inflate(R.layout.stub_findfriend_user, null);
            ViewHolder holder = new ViewHolder(layout_vip);
            vip_list_avator = (NetworkImageView) layout_vip.findViewById(R.id.vip_list_avator);
            vip_list_text = (TextView) layout_vip.findViewById(R.id.vip_list_text);
            layout_vip_list = (LinearLayout) layout_vip.findViewById(R.id.layout_vip_list);
            holder.leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.startActivity(getActivity(), VipActivity.class);
                    ActivityUtil.setExitToLeft(getActivity());
                }
            });
            holder.rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recommandMe();
                }
            });
            end_container.addView(layout_vip);
        }
    }

    /**
     * Guest page: the left button opens registration and the right button opens login.
     */
    private void buildGuestView() {
        if (end_container != null) {
            end_container.removeAllViews();
            View layout_vip = layoutInf.inflate(R.layout.stub_findfriend_guest, null);
            ViewHolder holder = new ViewHolder(layout_vip);
            holder.leftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.startActivity(getActivity(), RegisterActivity.class);
                }
            });
            holder.rightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActivityUtil.startActivity(getActivity(), LoginActivity.class);
                }
            });
            end_container.addView(layout_vip);
        }
    }

    /**
     * Logged-out users get the login/register sheet. Logged-in users whose profile needs editing
     * get the profile sheet. Everyone else opens ChatActivityNew with the official account as
     * target and the RECOMMAND_ME action. Each branch logs a statistics event first.
     */
    private void recommandMe() {
        if (LoginService.getInsetense().isLogin()) {

            Intent it = new Intent();

            StatisticsUtil.onEvent(getActivity(), "homepage_recommend", "login already");
            if (LoginService.getInsetense().needEditUserProfile()) {
                showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
            } else {
                it.setClass(getActivity(), ChatActivityNew.class);
                it.putExtra(ChatActivityNew.DATA_EXTRA_SINGLE_DIALOG_TARGET, IMService.ZoZoOfficial.ID);
                it.putExtra("nickname", IMService.ZoZoOfficial.NICKNAME);
                it.putExtra("avator", IMService.ZoZoOfficial.USERAVATOR);
                it.putExtra("action", ChatActivityNew.RECOMMAND_ME);
                // CLEAR_TOP makes an existing ChatActivityNew in the task come forward, and the
                // activities above it are finished instead of a second instance being stacked.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivity(it);
            }
        } else {
            StatisticsUtil.onEvent(getActivity(), "homepage_recommend", "unlogin");
            showActionSheet("咳咳，您还未登录，左左不知道您是谁");
        }

    }

    ActionSheet mLoginAndRegisterActionSheet;

    /**
     * The check stops a second sheet from opening while one is still showing. Button indices
     * follow the addButton order, 0 for login and 1 for register. Any other index, such as cancel,
     * only dismisses the sheet.
     */
    private void showActionSheet(String titleString) {
        if (mLoginAndRegisterActionSheet == null ||
            !mLoginAndRegisterActionSheet.isShowing()) {
            final ActionSheet actionSheet = ActionSheet.create(getActivity());
            actionSheet.setMainTitle(titleString);
            actionSheet.addButton("登录", 3);
            actionSheet.addButton("注册", 3);
            actionSheet.addCancelButton(R.string.cancel);
            actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
                @Override
                public void OnClick(View clickedView, int which) {
                    switch (which) {
                    case 0:
                        ActivityUtil.startActivity(getActivity(), LoginActivity.class);
                        break;
                    case 1:
                        ActivityUtil.startActivity(getActivity(), RegisterActivity.class);
                        break;
                    default:
                        break;
                    }
                    actionSheet.superDismiss();
                }
            });
            actionSheet.show();
            mLoginAndRegisterActionSheet = actionSheet;
        }
    }

    ActionSheetNegtive mSettingActionSheet;

    /**
     * Index 0 opens EditUserHomeActivity in initial-profile mode for the current user's ID; any
     * other button only dismisses the sheet.
     */
    public void showSettingActionSheet(String titleString) {
        if (mSettingActionSheet == null ||
            !mSettingActionSheet.isShowing()) {
            final ActionSheetNegtive actionSheet = ActionSheetNegtive.create(getActivity());
            actionSheet.setMainTitle(titleString);
            actionSheet.addButton("去设置", 3);
            actionSheet.addCancelButton(R.string.cancel);
            actionSheet.setOnButtonClickListener(new ActionSheetNegtive.OnButtonClickListener() {
                @Override
                public void OnClick(View clickedView, int which) {
                    switch (which) {
                    case 0:
                        Intent it = new Intent();
                        it.setClass(getActivity(), EditUserHomeActivity.class);
                        it.putExtra("uin", LoginService.getInsetense().getUserID());
                        it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getActivity().startActivity(it);
                        ActivityUtil.setExitToLeft(getActivity());
                    default:
                        break;
                    }
                    actionSheet.superDismiss();
                }
            });
            actionSheet.show();
            mSettingActionSheet = actionSheet;
        }
    }

    private Activity getActivity() {
        return mActivity;
    }

    /**
     * Each call appends to users rather than replacing it, then schedules the banner loop through
     * fillData. A null argument or a different type is ignored.
     */
    public void handleVipList(Object data) {
        if (data != null && data instanceof service_user_member_vip_recently_list.ResponseInerData) {
            service_user_member_vip_recently_list.ResponseInerData uservip = (service_user_member_vip_recently_list.ResponseInerData)data;
            users.addAll(uservip.users);
            fillData();
        }
    }

    private void setAlphaIn(View v) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    private void setAlphaOut(View v) {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(300);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    /**
     * The banner is started through a handler message rather than a direct call, so showVipList
     * always runs on the handler's thread.
     */
    private void fillData() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(TYPE_VIP_HINT);
            }
        });
    }

    /**
     * vip_user_index is the next list position to show and wraps to 0. erroruser counts
     * consecutive entries skipped for a missing avatar or alias.
     */
    private int vip_user_index = 0;
    private int erroruser = 0;

    /**
     * Pending show and hide messages are cleared first, so only one loop is ever scheduled. If the
     * guard fails, nothing is rescheduled and the loop stops until fillData runs again. Example:
     * nextInt(5) returns 0–4, so i is 3–7; a draw of 2 gives i = 5, so the banner hides at 2000 ms
     * and the next one appears at 5000 ms.
     */
    protected void showVipList() {
        if (type == TYPE_USER && find_frind_hint_relativelayout != null && find_frind_hint_relativelayout.getVisibility() != View.GONE) {
            mHandler.removeMessages(TYPE_VIP_HINT);
            mHandler.removeMessages(TYPE_HIDE_VIPLAYOUT);
            CommonUser user = getCurrentVipUser();
            // A placeholder user is shown when the list is empty or every entry lacks an avatar or
            // alias; its alias includes the current index.
            if (user == null) {
                user = new CommonUser();
                user.avatar_url = "http://images.example/demoImage/demo1.jpg_avatar";
                user.useralias = "用户" + vip_user_index;
            }
            if (layout_vip_list != null) {
                layout_vip_list.setVisibility(View.VISIBLE);
            }
            if (vip_list_avator != null) {
                vip_list_avator.setImageUriPath(user.avatar_url);
            }
            if (vip_list_text != null) {
                vip_list_text.setText(user.useralias + " 刚刚开通了VIP");
            }
            setAlphaIn(layout_vip_list);
            int i = new Random().nextInt(5) + 3;
            mHandler.sendEmptyMessageDelayed(TYPE_HIDE_VIPLAYOUT, 2000);
            mHandler.sendEmptyMessageDelayed(TYPE_VIP_HINT, i * 1000);
        }
    }

    /**
     * Returns the entry at vip_user_index and advances the index. Invalid entries are skipped
     * recursively, and null is returned once erroruser reaches the list size. Example: 3 users
     * where only index 2 is valid and the index is 0. Index 0 and index 1 are skipped, raising
     * erroruser to 1 and then 2. Index 2 is returned, erroruser resets to 0, and the index becomes
     * 3, which wraps to 0 on the next call.
     */
    private CommonUser getCurrentVipUser() {
        CommonUser user = null;
        if (users.size() == 0) {
        } else {
            if (vip_user_index >= users.size()) {
                vip_user_index = 0;
            }
            user = users.get(vip_user_index);
            if (user.avatar_url == null || TextUtils.isEmpty(user.avatar_url) || user.useralias == null || TextUtils.isEmpty(user.useralias)) {
                erroruser++;
                vip_user_index++;
                if (erroruser >= users.size()) {
                    user = null;
                } else {
                    user = getCurrentVipUser();
                }
            } else {
                erroruser = 0;
                vip_user_index++;
            }
        }
        return user;
    }

   /**
    * Looks up left_btn and right_btn in an inflated page; the VIP page wires only leftBtn.
    */
   public class ViewHolder {
        public View leftBtn;
        public View rightBtn;

        public ViewHolder(View convertView) {
            leftBtn = convertView.findViewById(R.id.left_btn);
            rightBtn = convertView.findViewById(R.id.right_btn);
        }
    }

}
