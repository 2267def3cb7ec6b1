/*
 * Runs an anonymous one-to-one chat screen: the user types text or picks a photo, which is
 * uploaded first, and each message is wrapped as a JSON ZoZoChatMessage inside a text EMMessage
 * and handed to RamdonTalkService, after which the list adapter is refreshed. Incoming messages
 * arrive through onMessage while the screen is registered with NewMessageBroadcastReceiver between
 * onResume and onPause. EventBus events can close the screen or show an end-of-talk dialog, and
 * RamdonTalkService.endTalk is checked at startup so a talk that already ended shows that dialog
 * at once. Users who are not logged in, or whose profile is incomplete, are sent to login,
 * register or profile editing before they can type or send images.
 */
package com.peltenia.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.upyun.api.ImageUploadService;
import com.peltenia.activity.adapter.RamdonChatInfoListAdapter;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.HexUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.business.request.ImageUploadRequest;
import com.peltenia.chat.MessageListener;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.event.CommonEvent;
import com.peltenia.event.MessageSendEvent;
import com.peltenia.im.IMService;
import com.peltenia.im.NewMessageBroadcastReceiver;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.image.activity.PhotoListActivity;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheetNegtive;
import com.peltenia.widget.CustomDialog;
import com.peltenia.widget.DialogUtil;
import com.peltenia.widget.MsgListView;

import de.greenrobot.event.EventBus;

public class ChatActivityRamdon extends CustomTitleActivity implements View.OnTouchListener,
        MsgListView.IXListViewListener, MessageListener {
    /**
     * Type code passed to ImageUploadRequest for chat photo uploads.
     */
    private static final int TYPE_UPLOAD_IMAGE = 18;
    static int resendPos;
    MsgListView mMsgListView;
    // 发消息ui
    View line1;

    EditText chat_edit;

    TextView btn_send;
    // 输入法管理器
    private InputMethodManager imm;
    private String targetPeerId = "";
    private String nickname = "";
    RamdonChatInfoListAdapter adapter;
    private boolean isloading;
    private final int pagesize = 20;
    private boolean haveMoreData = true;
    private long lastTime = 0;

    public static final int REQUEST_PHOTO = 15;

    public RelativeLayout chat_layout;

    ImageView add_image;

    String action;
    String targetAvator;
    CommonUser targetUser; // 与ta即chat接着用的字节：ta的uid取targetPeerId，ta的avatar和ta的username用这个
    public static final String DATA_EXTRA_SINGLE_DIALOG_TARGET = "single_target_peerId";
    public static final String RECOMMAND_ME = "ACTION_RECOMMAND_ME";
    ActionSheet mLoginAndRegisterActionSheet;
    ActionSheetNegtive mSettingActionSheet;

    /**
     * Sends the edit box text to targetPeerId. Nothing happens if there is no peer or the text is
     * empty. The box is cleared before the message is built, so the text lives only in the message
     * from then on.
     */
    void btn_send() {
        if (TextUtils.isEmpty(targetPeerId)) {
            return;
        }
        String text = chat_edit.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return;
        } else {
            chat_edit.getEditableText().clear();
        }
        // The payload carries both ends' display data: our avatar and alias from LoginService, and
        // the peer's from targetUser. The receiver can render it without a lookup. targetUser must
        // be non-null here.
        ZoZoChatMessage message = new ZoZoChatMessage();
        message.setMessageContent(text);
        message.setMessageType(IMService.MessageType.Text);
        message.setAvator(LoginService.getInsetense().getUserAvator());
        message.setMessageFrom(LoginService.getInsetense().getUserAlias());
        message.setToAvator(targetUser.getAvatar_url());
        message.setToName(targetUser.getUseralias());
        if (message == null) {
            return;
        }
        if (!TextUtils.isEmpty(targetPeerId) && !TextUtils.isEmpty(message.getMessageContent())) {
            // Every chat message travels as a TXT EMMessage with the "version" and "anonymous"
            // attributes. The real content and type are inside the body, as the JSON of
            // ZoZoChatMessage run through HexUtil.String2HexString.
            EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
            msg.setReceipt(targetPeerId);
            msg.setAttribute("version", "v1");
            msg.setAttribute("anonymous", 1);
            // 文字message
            TextMessageBody body = new TextMessageBody(HexUtil.String2HexString(JSON.toJSONString(message)));
            LogUtil.onTest("发送消息：" + HexUtil.String2HexString(JSON.toJSONString(message)));
            LogUtil.onTest("发送消息：" + JSON.toJSONString(message));
            msg.addBody(body);
            // 把message加入conversation先
            RamdonTalkService.g().addMessage(msg);
            adapter.notifyDataSetChanged();
            // Scrolling is posted so it runs after the list has laid out the new row count.
            // Selecting the count puts the view on the last row.
            mMsgListView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        mMsgListView.setSelection(adapter.getCount());
                    }
                }
            });
        }

    }

    /**
     * Saves the peer data so restoreData can rebuild the chat after the activity is recreated. For
     * the avatar, targetUser's URL wins over the one from the intent, and each key is written only
     * when it is non-empty.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (targetUser != null && !TextUtils.isEmpty(targetUser.getAvatar_url())) {
            outState.putString("avatar", targetUser.getAvatar_url());
        } else if (!TextUtils.isEmpty(targetAvator)) {
            outState.putString("avatar", targetAvator);
        }
        if (!TextUtils.isEmpty(targetPeerId)) {
            outState.putString("targetPeerId", targetPeerId);
        }
        if (targetUser != null && !TextUtils.isEmpty(targetUser.getUseralias())) {
            outState.putString("nickname", targetUser.getUseralias());
        }

    }

    /**
     * Fills only the fields still empty after parseIntent, so intent values win over saved ones.
     * targetPeerId is always overwritten, even with null when it was not saved. This must run
     * after parseIntent, because it dereferences targetUser.
     */
    private void restoreData(Bundle inState) {
        if (TextUtils.isEmpty(targetUser.getAvatar_url())) {
            targetUser.avatar_url = inState.getString("avatar");
        }
        targetPeerId = inState.getString("targetPeerId");
        if (TextUtils.isEmpty(targetUser.getUseralias())) {
            targetUser.useralias = inState.getString("nickname");
        }
    }

    /**
     * Sends an uploaded image URL the same way btn_send sends text. Only the JSON messageType
     * (Image) tells the two apart, since the EMMessage is still TXT. The edit box is cleared here
     * too.
     */
    private void sendPhoto(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (TextUtils.isEmpty(targetPeerId)) {
            return;
        }
        chat_edit.getEditableText().clear();
        ZoZoChatMessage message = new ZoZoChatMessage();
        message.setMessageContent(url);
        message.setMessageType(IMService.MessageType.Image);
        message.setAvator(LoginService.getInsetense().getUserAvator());
        message.setMessageFrom(LoginService.getInsetense().getUserAlias());
        message.setToAvator(targetUser.getAvatar_url());
        message.setToName(targetUser.getUseralias());
        if (message == null) {
            return;
        }
        if (!TextUtils.isEmpty(targetPeerId) && !TextUtils.isEmpty(message.getMessageContent())) {
            EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
            msg.setReceipt(targetPeerId);
            msg.setAttribute("version", "v1");
            msg.setAttribute("anonymous", 1);
            // 图片地址也作为文字message发送
            TextMessageBody body = new TextMessageBody(HexUtil.String2HexString(JSON.toJSONString(message)));

            msg.addBody(body);
            // 把message加入conversation先
            RamdonTalkService.g().addMessage(msg);
            adapter.notifyDataSetChanged();
            mMsgListView.post(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        mMsgListView.setSelection(adapter.getCount());
                    }

                }
            });
        }

    }

    /**
     * Opens the photo picker for a single image. It first applies the same login and profile gates
     * as touching the edit box. The result comes back through onActivityResult with REQUEST_PHOTO.
     */
    void add_image() {
        if (!LoginService.getInsetense().isLogin()) {
            showActionSheet("检测到您还未登陆，请先登陆再发言吧~");
            return;
        }
        if (LoginService.getInsetense().needEditUserProfile()) {
            showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
            return;
        }
        Intent it = new Intent();
        it.setClass(this, PhotoListActivity.class);
        it.putExtra(PhotoListActivity.MAX_SELECT, 1);
        it.putExtra("requestCode", REQUEST_PHOTO);
        startActivityForResult(it, REQUEST_PHOTO);
        this.overridePendingTransition(R.anim.activity_in_bottom, R.anim.activity_pic_out);
    }

    void initEditView() {
        if (chat_edit != null) {
            chat_edit.setOnTouchListener(this);
        }
    }

    /**
     * resultCode is not checked. A cancelled pick is skipped only because data is null or its
     * "result" extra is empty.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        String result = data.getStringExtra("result");
        if (TextUtils.isEmpty(result)) {
            return;
        }
        if (requestCode == REQUEST_PHOTO) {
            handleNormalPic(result);
        }
    }

    /**
     * Uploads the picked file path and sends the returned URL as an image message. onSuc hops to
     * the UI thread before sendPhoto, because sendPhoto touches views. Progress is ignored, and a
     * failure only shows a toast.
     */
    private void handleNormalPic(String result) {
        ImageUploadRequest req = new ImageUploadRequest(this, TYPE_UPLOAD_IMAGE);
        req.setPath(result);

        ImageUploadService.uploadImage(req, new ImageUploadService.ImageUplaodCallback() {

            @Override
            public void onSuc(final String result) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        sendPhoto(result);
                    }
                });
            }

            @Override
            public void onProgress(int persent) {

            }

            @Override
            public void onFail(String reason) {
                ToastUtil.showShort(getThisActivity(), "图片上传失败");
            }
        });

    }

    /**
     * Toggles the selected look of the edit box and the line under it, to show whether input is
     * active.
     */
    protected void setSelected(boolean isSelected) {
        chat_edit.setSelected(isSelected);
        line1.setSelected(isSelected);
    }

    /**
     * The order matters. Views must exist before parseIntent sets the title. parseIntent creates
     * targetUser, which restoreData needs. initView may show the end dialog only after the list is
     * set up. Unread counts are cleared on entry. registerChat is posted through the database
     * thread and then back to the UI thread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        EventBus.getDefault().register(this);

        findViews();
        parseIntent();
        if (savedInstanceState != null) {
            restoreData(savedInstanceState);
        }
        initUI();
        initView();
        RamdonTalkService.g().clearUnread();
        ZozoHandlerThreadFactory.getDataBaseThread().post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        App.getInstance().registerChat();
                    }
                });
            }
        });

    }

    /**
     * Unregisters from EventBus to match the register call in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the adapter can be refreshed directly whenever a send event
     * is posted.
     */
    public void onEventMainThread(MessageSendEvent ev) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * onEvent is delivered on the posting thread, so the dialog work below is moved to the UI
     * thread. Types 141 and 145 close the screen, 157 shows the end-of-talk dialog, and 158 closes
     * that dialog if it is open.
     */
    public void onEvent(CommonEvent event) {
        if (event.type == 141) {
            finish();
        } else if (event.type == 145) {
            finish();
        } else if (event.type == 157) {//展示匿名结束dialog
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showEndDialog();
                }
            });
        } else if (event.type == 158) {//已经结束的
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null) {
                        RamdonTalkService.endTalk = false;
                        // The no-op listener replaces the one set in showEndDialog, so dismissing
                        // here neither resets the talk nor finishes the activity. endTalk is also
                        // cleared.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog1) {

                            }
                        });
                        dialog.dismiss();
                        dialog = null;
                    }
                }
            });
        }
    }

    /**
     * End-of-talk dialog, built lazily by showEndDialog and reused. It is set to null when a type
     * 158 event dismisses it.
     */
    CustomDialog dialog;

    /**
     * Reuses an existing dialog by showing it again. The dismiss listener is attached only when
     * the dialog is first created. Once attached, dismissing it by any path resets
     * RamdonTalkService and closes the screen.
     */
    private void showEndDialog() {
        if (dialog != null) {
            dialog.show();
        } else {
            dialog = DialogUtil.createCustomDialog(getThisActivity(), 230, null,
                    getResources().getString(R.string.end_talk_tips), null, "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatisticsUtil.onEvent(getThisActivity(), "register_confirm");
                        }
                    }, null);
            dialog.setCanceledOnTouchOutside(false); // 对话框以外的地方不可点击啊。
            dialog.show();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    RamdonTalkService.g().reset();
                    ChatActivityRamdon.this.finish();
                }
            });
        }

    }

    @SuppressWarnings("unused")
    private void testConversation() {
    }

    /**
     * Reads the peer id, avatar, action and nickname from the launch intent. targetUser is created
     * only if it does not exist yet. The title prefers the intent nickname, then targetUser's
     * alias, then the default.
     */
    private void parseIntent() {
        Intent it = this.getIntent();
        if (it != null) {
            targetPeerId = this.getIntent().getStringExtra(DATA_EXTRA_SINGLE_DIALOG_TARGET);
            String avator = this.getIntent().getStringExtra("avator");
            targetAvator = avator;
            action = this.getIntent().getStringExtra("action");
            if (targetUser == null) {
                targetUser = new CommonUser();
                if (!TextUtils.isEmpty(avator)) {
                    targetUser.avatar_url = avator; // 头像传过来就直接用了。
                }
            }
            nickname = it.getStringExtra("nickname");
            if (!TextUtils.isEmpty(nickname)) {
                this.setpPaddingTitle(nickname, null);
                targetUser.useralias = nickname;
            } else if (targetUser != null && !TextUtils.isEmpty(targetUser.getUseralias())) {
                this.setpPaddingTitle(targetUser.getUseralias(), null);
            } else {
                this.setpPaddingTitle("聊天", null);
            }


            IMService.g().clearNotify("3028", this);
            final boolean sayHello = it.getBooleanExtra("needSayHello", false);
            final boolean needHandShake = it.getBooleanExtra("needHandShake", false);
            // With needSayHello set, ramdomHim is posted to the handler rather than called here.
            // It therefore runs after parseIntent returns, and it gets the needHandShake flag.
            if (sayHello) {
                getHandler().post(new Runnable() {

                    @Override
                    public void run() {
                        RamdonTalkService.g().ramdomHim(targetPeerId, targetAvator, nickname, needHandShake);
                    }
                });
            }
        }
    }

    /**
     * Binds the input row and wires the send and image buttons. initEditView attaches the touch
     * gate to the edit box.
     */
    private void findViews() {
        add_image = (ImageView) this.findViewById(R.id.add_image);
        btn_send = (TextView) this.findViewById(R.id.btn_send);
        chat_edit = (EditText) this.findViewById(R.id.chat_edit);
        line1 = this.findViewById(R.id.line1);
        btn_send.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btn_send();
            }
        });
        add_image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                add_image();
            }
        });
        initEditView();
    }

    /**
     * Shows a login/register sheet unless one is already showing. Button index 0 opens login and
     * index 1 opens register. Any click, cancel included, dismisses the sheet.
     */
    private void showActionSheet(String titleString) {
        if (null != mLoginAndRegisterActionSheet && mLoginAndRegisterActionSheet.isShowing()) {
            return;
        }
        final ActionSheet actionSheet = ActionSheet.create(getThisActivity());
        actionSheet.setMainTitle(titleString);
        actionSheet.addButton("登录", 3);
        actionSheet.addButton("注册", 3);
        actionSheet.addCancelButton(R.string.cancel);
        actionSheet.setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {
            @Override
            public void OnClick(View clickedView, int which) {
                switch (which) {
                    case 0:// 登录
                        ActivityUtil.startActivity(getThisActivity(), LoginActivity.class);
                        break;
                    case 1:// 注册
                        ActivityUtil.startActivity(getThisActivity(), RegisterActivity.class);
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

    /**
     * If RamdonTalkService.endTalk is already set when the screen opens, the end dialog is shown
     * at once.
     */
    private void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (RamdonTalkService.endTalk) {
            showEndDialog();
        }
    }

    /**
     * Sets up the message list: the activity handles touches (to hide the keyboard) and refresh,
     * pull-to-load-more is off, and the list starts at the last row.
     */
    private void initUI() {
        mMsgListView = (MsgListView) this.findViewById(R.id.list_chat);
        adapter = new RamdonChatInfoListAdapter(this);
        mMsgListView.setAdapter(adapter);
        mMsgListView.setOnScrollListener(new ListScrollListener());
        mMsgListView.setOnTouchListener(this);
        mMsgListView.setPullLoadEnable(false);
        mMsgListView.setXListViewListener(this);
        mMsgListView.setSelection(adapter.getCount());
    }

    /**
     * After a configuration change, the list is scrolled by its own height to keep the newest rows
     * in view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mMsgListView != null)
            mMsgListView.scrollTo(0, mMsgListView.getHeight());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Marks the chat as visible through RamdonTalkService.isChat. It registers this activity as
     * the session listener for targetPeerId so onMessage receives that peer's messages. onPause
     * undoes both.
     */
    @Override
    public void onResume() {
        super.onResume();
        RamdonTalkService.isChat=true;
        ZozoHandlerThreadFactory.getDataBaseThread().post(new Runnable() {
            @Override
            public void run() {
                App.getInstance().registerChat();
            }
        });
        NewMessageBroadcastReceiver.registerSessionListener(this.targetPeerId, this);
    }

    @Override
    public void onPause() {
        super.onPause();
        RamdonTalkService.isChat=false;
        NewMessageBroadcastReceiver.unregisterSessionListener(this.targetPeerId);
    }

    /**
     * The right title button opens the peer's profile only when RamdonTalkService allows it.
     * Otherwise preventSeeProfile handles the refusal. A peer id is needed to open the profile.
     */
    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("聊天", null);
        setpRightImage(R.drawable.ic_profile, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转用户详情页
                if(!RamdonTalkService.g().canShowProfile()){
                    RamdonTalkService.g().preventSeeProfile(getThisActivity());
                }else if (!TextUtils.isEmpty(targetPeerId)) {
                    Intent it = new Intent();
                    it.setClass(ChatActivityRamdon.this, UserHomeActivity.class);
                    it.putExtra("uid", targetPeerId);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    ActivityUtil.setExitToLeft(getThisActivity());
                }
            }
        });
    }

    /**
     * On ACTION_DOWN in the edit box, a logged-out user or one with an incomplete profile gets the
     * matching sheet. Returning true then consumes the touch, so the box does not take focus.
     * Otherwise the keyboard is shown and the list jumps to the bottom. Touching the list hides
     * the keyboard. Returning false lets normal touch handling go on.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.chat_edit:
                if (!LoginService.getInsetense().isLogin() && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                    showActionSheet("检测到您还未登陆，请先登陆再发言吧~");
                    return true;
                }
                if (LoginService.getInsetense().needEditUserProfile() && (event.getAction() == MotionEvent.ACTION_DOWN)) {
                    showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
                    return true;
                }
                setSelected(true);
                imm.showSoftInput(chat_edit, 0);
                mMsgListView.setSelection(adapter.getCount());
                break;
            case R.id.list_chat:
                setSelected(false);
                imm.hideSoftInputFromWindow(chat_edit.getWindowToken(), 0);
                break;
            default:
                break;
        }
        return false;
    }

    private class ListScrollListener implements AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }

    }

    /**
     * Pull-to-refresh loads nothing here. It only stops the refresh indicator after one second.
     */
    @Override
    public void onRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMsgListView.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Called for each incoming message on this session. The bottom check uses the row count from
     * before the refresh. For example, with count 10 and last visible position 10, the list was at
     * the bottom, so after notifyDataSetChanged it moves to the new last row. If the user had
     * scrolled up, the position is left alone.
     */
    @Override
    public void onMessage(ZoZoChatMessage message,EMMessage emMessage) {
        if (message != null) {
            boolean needtobottom = false;
            // 判断是否需要下拉
            LogUtil.onTest("mMsgListView.getLastVisiblePosition():" + mMsgListView.getLastVisiblePosition());
            if (adapter != null && mMsgListView.getLastVisiblePosition() == adapter.getCount()) {
                needtobottom = true;
            }
            adapter.notifyDataSetChanged();
            if (needtobottom) {
                mMsgListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            mMsgListView.setSelection(adapter.getCount());
                        }
                    }
                });
            }
        }
    }

    /**
     * Shows the "set up profile" sheet unless one is already showing. Index 0 opens
     * EditUserHomeActivity in initial-profile mode for the current user. Any click dismisses the
     * sheet.
     */
    private void showSettingActionSheet(String titleString) {
        if (null != mSettingActionSheet && mSettingActionSheet.isShowing()) {
            return;
        }
        final ActionSheetNegtive actionSheet = ActionSheetNegtive.create(getThisActivity());
        actionSheet.setMainTitle(titleString);
        actionSheet.addButton("去设置", 3);
        actionSheet.addCancelButton(R.string.cancel);
        actionSheet.setOnButtonClickListener(new ActionSheetNegtive.OnButtonClickListener() {
            @Override
            public void OnClick(View clickedView, int which) {
                switch (which) {
                    case 0:// 去设置
                        Intent it = new Intent();
                        it.setClass(getThisActivity(), EditUserHomeActivity.class);
                        it.putExtra("uin", LoginService.getInsetense().getUserID());
                        it.putExtra("type", EditUserHomeActivity.TYPE_INIT_PROFILE);
                        it.putExtra("intomain", EditUserHomeActivity.EXTRA_INTO_MAIN);
                        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        getThisActivity().startActivity(it);
                        ActivityUtil.setExitToLeft(getThisActivity());
                        break;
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
