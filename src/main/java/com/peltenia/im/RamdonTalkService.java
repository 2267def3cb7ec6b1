package com.peltenia.im;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.peltenia.activity.ChatActivityRamdon;
import com.peltenia.activity.adapter.RamdonChatInfoListAdapter;
import com.peltenia.app.App;
import com.peltenia.app.util.HexUtil;
import com.peltenia.app.util.ToastUtil;
import com.peltenia.business.LoginService;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.event.CommonEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * State of the anonymous random chat: the matched peer, the talk's messages (kept out of the
 * normal conversations), the unread count and the end of the talk. The message list is read by
 * RamdonChatInfoListAdapter, so it is only changed on the main thread.
 *
 * Events: 156 an anonymous message made the match (data = the EMMessage), 157 the peer ended the
 * talk, 158 the talk is gone, 164 the unread count changed.
 */
public class RamdonTalkService {

    /**
     * True while ChatActivityRamdon is resumed.
     */
    public static volatile boolean isChat = false;

    public static volatile boolean isMatched = false;

    /**
     * Set when the peer's end notice arrives; ChatActivityRamdon shows the end dialog for it.
     */
    public static volatile boolean endTalk = false;

    /**
     * Boolean attribute that marks the notice sent by endTalk().
     */
    private static final String ATTR_END_TALK = "endTalk";
    private static final String END_TALK_TEXT = "对方已结束聊天";
    private static final String TALK_NICKNAME = "随机聊天·告别无趣";
    private static final String TALK_AVATOR = "http://images.example/demo/demo1.jpg_avatar";
    private static final String HIS_FAKE_AVATOR = "http://images.example/demo/demo1.jpg";
    private static final String MY_FAKE_AVATOR = "http://images.example/demo/demo2.jpg";

    /**
     * Messages each side must send before the profiles can be seen.
     */
    private static final int PROFILE_MESSAGES = 5;

    private static RamdonTalkService instance;

    private volatile String matchId;
    private volatile String nickname;
    private volatile String avator;
    private volatile String lastMatchId = "";
    private volatile int unread;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    private final Set<String> handledIds = new HashSet<String>();
    private RamdonChatInfoListAdapter adapter;

    public static synchronized RamdonTalkService g() {
        if (instance == null) {
            instance = new RamdonTalkService();
        }
        return instance;
    }

    /**
     * Takes an incoming anonymous message out of the chat SDK's conversations and into the talk.
     * Both the new-message receiver and the SDK notifier hand the same message in, so each id is
     * handled once.
     */
    public static void handleAnonymousMessage(final EMMessage message) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                g().onAnonymousMessage(message);
            }
        });
    }

    private void onAnonymousMessage(EMMessage message) {
        if (message == null || !handledIds.add(message.getMsgId())) {
            return;
        }
        String from = message.getFrom();
        EMConversation conversation = EMChatManager.getInstance().getConversation(from);
        if (conversation != null) {
            conversation.removeMessage(message.getMsgId());
        }
        if (message.getBooleanAttribute(ATTR_END_TALK, false)) {
            if (isMatched && from.equals(matchId)) {
                endTalk = true;
                EventBus.getDefault().post(new CommonEvent(157));
            }
            return;
        }
        boolean newMatch = false;
        if (!isMatched) {
            saveMatch(from, TALK_NICKNAME, TALK_AVATOR);
            newMatch = true;
        } else if (!from.equals(matchId)) {
            // A message from an earlier peer does not belong to this talk.
            return;
        }
        messages.add(message);
        if (!isChat) {
            unread++;
        }
        notifyAdapter();
        if (newMatch) {
            CommonEvent ev = new CommonEvent(156);
            ev.data = message;
            EventBus.getDefault().post(ev);
        }
        EventBus.getDefault().post(new CommonEvent(164));
    }

    public void saveMatch(String matchId, String nickname, String avator) {
        this.matchId = matchId;
        this.nickname = nickname;
        this.avator = avator;
        lastMatchId = matchId;
        isMatched = true;
    }

    public String getLastMatchid() {
        return lastMatchId;
    }

    public void jumpToTalk(Activity activity, boolean needSayHello, boolean needHandShake) {
        if (activity == null || TextUtils.isEmpty(matchId)) {
            return;
        }
        Intent it = new Intent();
        it.setClass(activity, ChatActivityRamdon.class);
        it.putExtra(ChatActivityRamdon.DATA_EXTRA_SINGLE_DIALOG_TARGET, matchId);
        it.putExtra("nickname", nickname);
        it.putExtra("avator", avator);
        it.putExtra("needSayHello", needSayHello);
        it.putExtra("needHandShake", needHandShake);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(it);
    }

    /**
     * Opens the talk with the greeting. With a handshake it is sent to the peer, whom it matches
     * with this user; without, it only shows in this user's talk.
     */
    public void ramdomHim(String peerId, String avator, String nickname, boolean needHandShake) {
        if (TextUtils.isEmpty(peerId)) {
            return;
        }
        EMMessage msg = createMessage(peerId, IMService.ZoZoOfficial.RAMDON_HIM, avator, nickname);
        if (needHandShake) {
            addMessage(msg);
            IMService.g().sendRandomChatMessage(msg);
        } else {
            msg.status = EMMessage.Status.SUCCESS;
            addMessage(msg);
        }
        notifyAdapter();
    }

    /**
     * Tells the peer that this user ended the talk. The caller then calls reset().
     */
    public void endTalk() {
        if (!isMatched || TextUtils.isEmpty(matchId)) {
            return;
        }
        EMMessage msg = createMessage(matchId, END_TALK_TEXT, avator, nickname);
        msg.setAttribute(ATTR_END_TALK, true);
        IMService.g().sendRandomChatMessage(msg);
    }

    private EMMessage createMessage(String peerId, String content, String hisAvator, String hisName) {
        ZoZoChatMessage message = new ZoZoChatMessage();
        message.setMessageContent(content);
        message.setMessageType(IMService.MessageType.Text);
        message.setAvator(LoginService.getInsetense().getUserAvator());
        message.setMessageFrom(LoginService.getInsetense().getUserAlias());
        message.setToAvator(hisAvator);
        message.setToName(hisName);

        EMMessage msg = EMMessage.createSendMessage(EMMessage.Type.TXT);
        msg.setReceipt(peerId);
        msg.setAttribute("version", "v1");
        msg.setAttribute(IMService.ZoZoOfficial.ANONYMOUS, 1);
        msg.addBody(new TextMessageBody(HexUtil.String2HexString(JSON.toJSONString(message))));
        return msg;
    }

    /**
     * Appends this user's outgoing message; the adapter sends it when it draws the row.
     */
    public void addMessage(EMMessage message) {
        messages.add(message);
    }

    public int getMsgCount() {
        return messages.size();
    }

    public EMMessage getMessage(int position) {
        if (position < 0 || position >= messages.size()) {
            return null;
        }
        return messages.get(position);
    }

    public void setAdapter(RamdonChatInfoListAdapter adapter) {
        this.adapter = adapter;
    }

    public int getUnread() {
        return unread;
    }

    public void clearUnread() {
        unread = 0;
        EventBus.getDefault().post(new CommonEvent(164));
    }

    public boolean canShowProfile() {
        String myId = LoginService.getInsetense().getUserID();
        int mine = 0;
        int his = 0;
        for (EMMessage message : messages) {
            if (message.getFrom() != null && message.getFrom().equals(myId)) {
                mine++;
            } else if (message.getFrom() != null && message.getFrom().equals(matchId)) {
                his++;
            }
        }
        return mine >= PROFILE_MESSAGES && his >= PROFILE_MESSAGES;
    }

    public void preventSeeProfile(Activity activity) {
        ToastUtil.showShort(activity, "各说" + PROFILE_MESSAGES + "句后才能查看对方资料哦~");
    }

    public String getMyFakeAvator() {
        return MY_FAKE_AVATOR;
    }

    public String getHisFakeAvator() {
        return HIS_FAKE_AVATOR;
    }

    /**
     * Forgets the talk and tells the screens: 158 for an open end dialog, 164 for the badges.
     */
    public void reset() {
        resetLocal();
        EventBus.getDefault().post(new CommonEvent(158));
        EventBus.getDefault().post(new CommonEvent(164));
    }

    /**
     * Forgets the talk without telling anyone (before matching, on cancel, on logout). The last
     * matched id stays, so the next match request can avoid that peer.
     */
    public void resetLocal() {
        isMatched = false;
        endTalk = false;
        matchId = null;
        unread = 0;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                messages.clear();
                notifyAdapter();
            }
        });
    }

    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            App.mainHandler.post(runnable);
        }
    }
}
