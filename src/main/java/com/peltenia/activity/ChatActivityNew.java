/*
 * Runs a one-to-one chat screen with a single peer whose id comes from an intent extra. onCreate
 * must call findViews, then parseIntent, then restoreData and initUI, because parseIntent picks
 * the peer, the conversation and the target user that the later steps read. Typed text, or the URL
 * of an uploaded image, is wrapped in a ZoZoChatMessage, serialized to JSON, hex-encoded and added
 * to the shared conversation as a text message, and then the list adapter is refreshed. Incoming
 * messages reach onMessage only between onResume and onPause. Pull-to-refresh pages older history
 * out of the local store. Login and profile checks gate all input through action sheets.
 */
package com.peltenia.activity;

import android.content.Context;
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
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.upyun.api.ImageUploadService;
import com.peltenia.activity.adapter.ChatInfoListAdapterNew;
import com.peltenia.app.ActivityUtil;
import com.peltenia.app.App;
import com.peltenia.app.thread.ZozoHandlerThreadFactory;
import com.peltenia.app.util.HexUtil;
import com.peltenia.app.util.LogUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.base.CustomTitleActivity;
import com.peltenia.business.CommonService;
import com.peltenia.business.LoginService;
import com.peltenia.business.model.CommonUser;
import com.peltenia.business.request.ImageUploadRequest;
import com.peltenia.chat.MessageListener;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.event.CommonEvent;
import com.peltenia.event.MessageSendEvent;
import com.peltenia.im.IMService;
import com.peltenia.im.NewMessageBroadcastReceiver;
import com.peltenia.image.activity.PhotoListActivity;
import com.peltenia.mobile.R;
import com.peltenia.passwd.activity.LoginActivity;
import com.peltenia.passwd.activity.RegisterActivity;
import com.peltenia.passwd.service.UserBriefService;
import com.peltenia.statistics.StatisticsUtil;
import com.peltenia.widget.ActionSheet;
import com.peltenia.widget.ActionSheetNegtive;
import com.peltenia.widget.MsgListView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ChatActivityNew extends CustomTitleActivity implements View.OnTouchListener,
        MsgListView.IXListViewListener, MessageListener {

    /**
     * Passed as the request type to ImageUploadRequest when a picked photo is uploaded in
     * handleNormalPic.
     */
    private final static int TYPE_UPLOAD_IMAGE = 18;
    /**
     * Used both as the startActivityForResult code and as the "requestCode" extra for the photo
     * picker; onActivityResult dispatches on it.
     */
    public final static int REQUEST_PHOTO = 15;
    /**
     * Intent extra key that parseIntent reads to get the peer id of this chat.
     */
    public static final String DATA_EXTRA_SINGLE_DIALOG_TARGET = "single_target_peerId";

    static int resendPos;

    MsgListView mMsgListView;

    ImageView add_image;
    TextView btn_send;
    EditText chat_edit;
    View line1;

    /**
     * Every send path and onSaveInstanceState test this with TextUtils.isEmpty, which also treats
     * null as empty, so an absent peer id simply disables sending.
     */
    private String targetPeerId="";
    private String nickname="";
    // 只是用于编辑无状态的要查看的用户头像
    String targetAvator;

    /**
     * parseIntent replaces a failed lookup with a fresh CommonUser, so btn_send, sendPhoto and
     * restoreData can read its avatar and alias without a null check.
     */
    CommonUser targetUser;

    ChatInfoListAdapterNew adapter;

    private InputMethodManager imm;

    public RelativeLayout chat_layout;

    /**
     * Stays null when no peer id was supplied; initUI still hands it to the adapter, and onRefresh
     * dereferences it.
     */
    private EMConversation conversation;

    /**
     * Number of older messages requested per pull-to-refresh; a page shorter than this marks the
     * end of history.
     */
    private final int pagesize = 20;

    private boolean isloading;
    /**
     * Cleared by onRefresh once the store returns a short or empty page, after which further pulls
     * load nothing.
     */
    private boolean haveMoreData = true;

    private long lastTime = 0;

    private void testConversation() {
    }

    /**
     * The edit box is cleared before the message is built, so the text is gone even if
     * sendTextMessage later skips it. Sender avatar and alias come from LoginService and receiver
     * details come from targetUser. Whitespace-only text is not empty to TextUtils and is still
     * sent.
     */
    void btn_send() {
        if (!TextUtils.isEmpty(targetPeerId)) {
            String text = chat_edit.getText().toString();
            if (!TextUtils.isEmpty(text)) {
                chat_edit.getEditableText().clear();
                final ZoZoChatMessage message = new ZoZoChatMessage();
                message.setMessageContent(text);
                message.setMessageType(IMService.MessageType.Text);
                message.setAvator(LoginService.getInsetense().getUserAvator());
                message.setMessageFrom(LoginService.getInsetense()
                        .getUserAlias());
                message.setToAvator(targetUser.getAvatar_url());
                message.setToName(targetUser.getUseralias());
                LogUtil.onTest("发送消息：" + HexUtil.String2HexString(JSON.toJSONString(message)));
                LogUtil.onTest("发送消息：" + JSON.toJSONString(message));
                sendTextMessage(message);
                StatisticsUtil.onEvent(getThisActivity(), "text_msg_send");
            }
        }
    }

    /**
     * The saved avatar prefers the looked-up user's URL and falls back to the one passed in the
     * intent. The keys "avatar", "targetPeerId" and "nickname" must match the ones restoreData
     * reads.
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
     * Runs after parseIntent, so targetUser is already non-null. Avatar and alias are filled only
     * when missing, so values from the intent or the user cache win. The peer id is overwritten
     * unconditionally, and Bundle.getString gives null for a key that was never saved.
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
     * The payload is the message's JSON, hex-encoded into a TXT body tagged with version "v1" and
     * addressed to the peer id. Adding it to the conversation and notifying the adapter shows the
     * row at once. The scroll is posted so it runs after the list has taken the new count: with 20
     * rows, the count becomes 21 and setSelection(21) lands on the end.
     */
    private void sendTextMessage(final ZoZoChatMessage message) {
        if (message != null && !TextUtils.isEmpty(targetPeerId)
                && !TextUtils.isEmpty(message.getMessageContent())) {
            EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
            msg.setReceipt(targetPeerId);
            msg.setAttribute("version", "v1");
            TextMessageBody body = new TextMessageBody(HexUtil
                    .String2HexString(JSON.toJSONString(message)));
            msg.addBody(body);
            conversation.addMessage(msg);
            adapter.notifyDataSetChanged();
            mMsgListView.post(new Runnable() {
                public void run() {
                    if (adapter != null) {
                        mMsgListView.setSelection(adapter.getCount());
                    }
                }
            });

        }
    }

    ActionSheet mLoginAndRegisterActionSheet;

    ActionSheetNegtive mSettingActionSheet;

    /**
     * Follows the same path as a text message, but the content is the uploaded image URL and the
     * type is Image. The edit box is also cleared, which drops any half-typed text.
     */
    private void sendPhoto(String url) {
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(targetPeerId)) {
            chat_edit.getEditableText().clear();
            final ZoZoChatMessage message = new ZoZoChatMessage();
            message.setMessageContent(url);
            message.setMessageType(IMService.MessageType.Image);
            message.setAvator(LoginService.getInsetense().getUserAvator());
            message.setMessageFrom(LoginService.getInsetense()
                    .getUserAlias());
            message.setToAvator(targetUser.getAvatar_url());
            message.setToName(targetUser.getUseralias());
            sendTextMessage(message);
            StatisticsUtil.onEvent(getThisActivity(), "pic_msg_send");
        }
    }

    /**
     * Checks run in a fixed order: login first, then the profile requirement, and only then the
     * photo picker, limited to a single selection.
     */
    void add_image() {
        if (!LoginService.getInsetense().isLogin()) {
            showActionSheet("检测到您还未登陆，请先登陆再发言吧~");
        } else if (LoginService.getInsetense().needEditUserProfile()) {
            showSettingActionSheet("没有头像怎么能见人呢？需要先设置头像和昵称才能进行互动哦");
        } else {
            Intent it = new Intent();
            it.setClass(this, PhotoListActivity.class);
            it.putExtra(PhotoListActivity.MAX_SELECT, 1);
            it.putExtra("requestCode", REQUEST_PHOTO);
            startActivityForResult(it, REQUEST_PHOTO);
            overridePendingTransition(R.anim.activity_in_bottom,
                    R.anim.activity_pic_out);
        }

    }

    void initEditView() {
        if (chat_edit != null) {
            chat_edit.setOnTouchListener(this);
        }
    }

    /**
     * resultCode is not examined; a missing intent or an empty "result" extra is the only thing
     * that ends handling early.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker typically returns no data, so this early return covers cancellation.
        if (data == null)
            return;
        String result = data.getStringExtra("result");
        if (TextUtils.isEmpty(result))
            return;
        // Only the photo request is handled; any other request code with a result is ignored.
        switch (requestCode) {
            case REQUEST_PHOTO:
                handleNormalPic(result);
                break;
        }
    }

    /**
     * Uploads the local file path returned by the picker. The result passed to sendPhoto is the
     * callback's own parameter, which shadows the local path, so the message carries the upload
     * result rather than the file path.
     */
    private void handleNormalPic(String result) {

        ImageUploadRequest req = new ImageUploadRequest(this, TYPE_UPLOAD_IMAGE);
        req.setPath(result);
        ImageUploadService.uploadImage(req, new ImageUploadService.ImageUplaodCallback() {

            public void onSuc(String result) {
                // sendPhoto touches views, so it is hopped onto the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendPhoto(result);
                    }
                });

            }

            // Upload progress is not shown.
            public void onProgress(int persent) {

            }

            // A failed upload only shows a toast; no message is added to the conversation.
            public void onFail(String reason) {
                ToastUtil.showShort(getThisActivity(), "图片上传失败");
            }
        });

    }

    /**
     * Keeps the edit box and its underline in the same selected state, so the highlight switches
     * as one.
     */
    protected void setSelected(boolean isSelected) {
        chat_edit.setSelected(isSelected);
        line1.setSelected(isSelected);
    }

    /**
     * parseIntent must precede restoreData and initUI: the first needs targetUser to exist, and
     * the second builds the adapter over the conversation. On the database thread, chat
     * registration is bounced back to the UI thread while the peer's profile update stays on the
     * background thread.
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
        ZozoHandlerThreadFactory.getDataBaseThread().post(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 注册发送消息的监听
                        App.getInstance().registerChat();
                    }
                });

                // 更新本地用户信息
                CommonService.getInsetense().updateUserProfile(targetPeerId);
            }
        });
    }

    /**
     * Pairs with the EventBus registration in onCreate so events stop reaching a destroyed screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Redraws the rows when a send event arrives, for example to reflect a changed send state;
     * EventBus delivers this on the main thread.
     */
    public void onEventMainThread(MessageSendEvent ev) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Either of two specific event types closes this chat; other types are ignored.
     */
    public void onEvent(CommonEvent event) {
        if (event.type == 141) {
            finish();
        } else if (event.type == 145) {
            finish();
        }
    }

    /**
     * Value of the "action" extra that triggers the recommendation exchange in parseIntent.
     */
    public static final String RECOMMAND_ME = "ACTION_RECOMMAND_ME";
    String action;

    /**
     * Reads the peer id, the cached user, the intent avatar and the action. It sets the title from
     * the nickname extra first, then the cached alias, then a default. A nickname extra also
     * overwrites the cached alias.
     */
    private void parseIntent() {
        Intent it = getIntent();
        if (it != null) {
            targetPeerId = getIntent().getStringExtra(DATA_EXTRA_SINGLE_DIALOG_TARGET);
            targetUser = UserBriefService.g().getUser(targetPeerId);
            String avator = getIntent().getStringExtra("avator");
            targetAvator = avator;
            action = getIntent().getStringExtra("action");
            if (targetUser == null) {
                targetUser = new CommonUser();
                if (!TextUtils.isEmpty(avator)) {
                    targetUser.avatar_url = avator;
                }
            }

            nickname = it.getStringExtra("nickname");
            if (!TextUtils.isEmpty(nickname)) {
                setpPaddingTitle(nickname, null);
                targetUser.useralias = nickname;
            } else if (targetUser != null
                    && !TextUtils.isEmpty(targetUser.getUseralias())) {
                setpPaddingTitle(targetUser.getUseralias(), null);
            } else {
                setpPaddingTitle("聊天", null);
            }

            // Only a known peer clears its notification, opens the conversation and resets the
            // unread count.
            if (!TextUtils.isEmpty(targetPeerId)) {
                IMService.g().clearNotify(targetPeerId,this);
                conversation = EMChatManager.getInstance().getConversation(targetPeerId);
                conversation.resetUnsetMsgCount();
            }

            // For the recommendation action, recommandMe runs on the next handler turn. Two
            // seconds later the reply is added and the adapter refreshed; by then initUI has
            // created the adapter.
            if (conversation != null && action != null && action.equals(RECOMMAND_ME)) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        IMService.g().recommandMe(conversation);
                        getHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                IMService.g().fakeRecommandReply(conversation);
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }, 2000);
                    }
                });

            }
        }
    }

    /**
     * Wires both buttons and the edit box's touch listener; onCreate runs this before parseIntent.
     */
    private void findViews() {
        add_image = (ImageView) findViewById(R.id.add_image);
        btn_send = (TextView) findViewById(R.id.btn_send);
        chat_edit = (EditText) findViewById(R.id.chat_edit);
        line1 = findViewById(R.id.line1);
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
     * Skips creation while a login sheet is still showing, so repeated taps do not stack sheets.
     * Button 0 opens login and button 1 opens registration. Any button dismisses the sheet, and
     * the reference is kept for the next isShowing check.
     */
    private void showActionSheet(String titleString) {
        if (mLoginAndRegisterActionSheet == null
                || !mLoginAndRegisterActionSheet.isShowing()) {
            final ActionSheet actionSheet = ActionSheet
                    .create(getThisActivity());
            actionSheet.setMainTitle(titleString);
            String[] items = new String[]{"登录", "注册"};
            actionSheet.addButton(items[0], 3);
            actionSheet.addButton(items[1], 3);
            actionSheet.addCancelButton(R.string.cancel);
            actionSheet
                    .setOnButtonClickListener(new ActionSheet.OnButtonClickListener() {

                        public void OnClick(View clickedView, int which) {
                            switch (which) {
                                case 0:
                                    ActivityUtil.startActivity(getThisActivity(),
                                            LoginActivity.class);
                                    break;
                                case 1:
                                    ActivityUtil.startActivity(getThisActivity(),
                                            RegisterActivity.class);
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

    /**
     * onTouch uses this service to show and hide the soft keyboard.
     */
    private void initView() {
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Loading at the bottom is disabled, so only pull-to-refresh at the top, handled by onRefresh,
     * fetches history. The initial selection jumps to the newest row.
     */
    private void initUI() {
        mMsgListView = (MsgListView) findViewById(R.id.list_chat);
        adapter = new ChatInfoListAdapterNew(this, conversation);

        mMsgListView.setAdapter(adapter);
        mMsgListView.setOnScrollListener(new ListScrollListener());
        mMsgListView.setOnTouchListener(this);
        mMsgListView.setPullLoadEnable(false);
        mMsgListView.setXListViewListener(this);
        mMsgListView.setSelection(adapter.getCount());
    }

    /**
     * After a rotation or other configuration change, the list is scrolled down by its own height
     * to keep recent messages in view.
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
     * Registers this screen as the session listener for the peer, so onMessage fires only while it
     * is in the foreground. Chat registration is posted to the database thread again.
     */
    @Override
    public void onResume() {
        super.onResume();
        //恢复的时候注册一下
        ZozoHandlerThreadFactory.getDataBaseThread().post(new Runnable() {
            @Override
            public void run() {
                App.getInstance().registerChat();
            }
        });
        NewMessageBroadcastReceiver.registerSessionListener(targetPeerId,this);
    }

    @Override
    public void onPause() {
        super.onPause();
        //停止的时候取消注册，不管在哪里都会被相应，可以统一的管理各个监听的回调
        NewMessageBroadcastReceiver.unregisterSessionListener(targetPeerId);
    }

    /**
     * Scroll callbacks are received but ignored.
     */
    private class ListScrollListener implements
            android.widget.AbsListView.OnScrollListener {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * For the edit box, an ACTION_DOWN from a logged-out user, or from one who must finish the
     * profile, shows a sheet and consumes the touch so the box does not take focus. Otherwise the
     * box is highlighted, the keyboard is shown and the list jumps to the end. Touching the list
     * clears the highlight and hides the keyboard. Returning false lets the view still handle the
     * touch itself.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.chat_edit:
                if (!LoginService.getInsetense().isLogin()
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
                    showActionSheet("检测到您还未登陆，请先登陆再发言吧~");
                    return true;
                } else if (LoginService.getInsetense().needEditUserProfile()
                        && event.getAction() == MotionEvent.ACTION_DOWN) {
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
                return false;
        }
        return false;
    };

    /**
     * The right icon opens the peer's profile page with CLEAR_TOP and does nothing without a peer
     * id.
     */
    @Override
    protected void initActionNavBar() {
        setpPaddingTitle("聊天", null);
        setpRightImage(R.drawable.ic_profile, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(targetPeerId)) {
                    Intent it = new Intent();
                    it.setClass(ChatActivityNew.this, UserHomeActivity.class);
                    it.putExtra("uid", targetPeerId);
                    it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(it);
                    ActivityUtil.setExitToLeft(getThisActivity());
                }
            }
        });
    }

    /**
     * Older history is loaded only when the top row is visible and more data may exist. The anchor
     * is the id of adapter row 0, the oldest message shown. Any exception stops the refresh and
     * returns at once. The call sleeps 300 ms on the calling thread. A stop is always scheduled
     * 1000 ms later, even when nothing was loaded.
     */
    @Override
    public void onRefresh() {
        if (mMsgListView.getFirstVisiblePosition() == 0 && !isloading
                && haveMoreData) {
            List<EMMessage> messages;
            try {
                messages = conversation.loadMoreMsgFromDB(adapter.getItem(0)
                        .getMsgId(), pagesize);
            } catch (Exception e1) {
                mMsgListView.stopRefresh();
                return;
            }
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
            }
            if (messages.size() != 0) {
                // 刷新ui
                adapter.notifyDataSetChanged();

                mMsgListView.stopRefresh();

                // Selecting the count just loaded keeps the previously top message in place. If 20
                // messages arrive, the old row 0 becomes row 20 and stays on screen.
                mMsgListView.setSelection(messages.size());
                // A short page means history is exhausted.
                if (messages.size() != pagesize) {
                    haveMoreData = false;
                }
            } else {
                // An empty page also ends paging. For example, 7 messages from a 20-message
                // request, or 0 messages, both clear haveMoreData.
                haveMoreData = false;
            }

            isloading = false;

        }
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
     * Null messages are ignored. The bottom check is taken before the refresh, and the list
     * follows the new message only when its last visible position equals the adapter count. A user
     * scrolled up to read older messages is therefore not pulled down.
     */
    @Override
    public void onMessage(ZoZoChatMessage message, EMMessage emMessage) {
        if (message != null) {
            boolean needtobottom = false;
            LogUtil.onTest("mMsgListView.getLastVisiblePosition():" + mMsgListView.getLastVisiblePosition());
            if (adapter != null && mMsgListView.getLastVisiblePosition() == adapter.getCount()) {
                needtobottom = true;
            }
            adapter.notifyDataSetChanged();
            if (needtobottom) {
                mMsgListView.post(new Runnable() {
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
     * 显示设置信息
     */
    private void showSettingActionSheet(String titleString) {
        // Skips creation while the sheet is still showing. The single button opens the profile
        // editor for the logged-in user in initial-profile mode with CLEAR_TOP, and any button
        // dismisses the sheet.
        if (mSettingActionSheet == null || !mSettingActionSheet.isShowing()) {
            final ActionSheetNegtive actionSheet = ActionSheetNegtive
                    .create(getThisActivity());
            actionSheet.setMainTitle(titleString);
            String[] items = new String[]{"去设置"};
            actionSheet.addButton(items[0], 3);
            actionSheet.addCancelButton(R.string.cancel);
            actionSheet
                    .setOnButtonClickListener(new ActionSheetNegtive.OnButtonClickListener() {

                        @Override
                        public void OnClick(View clickedView, int which) {
                            switch (which) {
                                case 0:
                                    Intent it = new Intent();
                                    it.setClass(getThisActivity(),
                                            EditUserHomeActivity.class);
                                    it.putExtra("uin",
                                            LoginService.getInsetense().getUserID());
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
}
