package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.MainHomeActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.peltenia.app.App;
import com.peltenia.app.util.HexUtil;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.im.IMService;
import com.peltenia.im.NewMessageBroadcastReceiver;
import com.peltenia.mobile.persistence.LocalConfig;
import com.peltenia.image.activity.PhotoListActivity;
import com.peltenia.image.preview.PictureViewerActivity;
import com.peltenia.mobile.R;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ChatJobTest extends AppTest {

    /** The chat client's own notification (stubs/com/easemob/chat/ChatNotifier). */
    private static final int CHAT_NOTIFIER = 341;

    @Test
    public void chatWithAUser() throws Exception {
        ReplacementServer.Account me = chatUser("13900140001", "甲");
        final ReplacementServer.Account him = peer("13900140002", "乙");
        chatLogIn(me.phone);
        final ChatActivityNew chat = openChat(him);
        final ListView list = (ListView) chat.findViewById(R.id.list_chat);

        // text: sent, and he gets the ZoZoChatMessage JSON, hex-encoded
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        idle(100);
        assertEquals("你好", ((TextView) row(list, 0).findViewById(R.id.contentme)).getText().toString());
        final List<JSONObject> got = new ArrayList<JSONObject>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                got.addAll(poll(him));
                return !got.isEmpty();
            }
        });
        assertEquals("v1", got.get(0).getJSONObject("attributes").getString("version"));
        assertEquals("你好", decode(got.get(0)).getMessageContent());
        idle(100);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.progress3).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.error3).getVisibility());

        // his message shows at once, without a notification
        send(him, me, "在吗", false);
        waitForRows(list, 2);
        assertEquals("在吗", ((TextView) row(list, 1).findViewById(R.id.item_text_he)).getText().toString());
        assertEquals(0, shadowOf(notifications()).size());

        // a picture: picker, upload, an image message whose bubble opens the viewer
        chat.findViewById(R.id.add_image).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoListActivity.class.getName(), pick.getComponent().getClassName());
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        shadowOf(chat).receiveResult(pick, ChatActivityNew.REQUEST_PHOTO, new Intent().putExtra("result", photo.getPath()));
        waitForRows(list, 3);
        got.clear();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                got.addAll(poll(him));
                return !got.isEmpty();
            }
        });
        ZoZoChatMessage picture = decode(got.get(0));
        assertEquals(2, picture.getMessageType());
        assertEquals(3, fetch(picture.getMessageContent() + "_small").length);
        row(list, 2).findViewById(R.id.item_img_me_click).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(picture.getMessageContent(), viewer.getStringArrayListExtra("PhotoConst.PHOTO_PATHS").get(0));

        // while the server does not answer the spinner turns; a failed send shows the error
        // icon, and resend delivers it
        String up = System.getProperty("ZOZO_SERVER");
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("ZOZO_SERVER", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silent.getLocalPort());
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("再见");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 3) != null && row(list, 3).findViewById(R.id.progress3).getVisibility() == View.VISIBLE;
            }
        });
        silent.close();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return row(list, 3).findViewById(R.id.error3).getVisibility() == View.VISIBLE;
            }
        });
        System.setProperty("ZOZO_SERVER", up);
        row(list, 3).findViewById(R.id.error3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        got.clear();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                got.addAll(poll(him));
                return !got.isEmpty();
            }
        });
        assertEquals("再见", decode(got.get(0)).getMessageContent());
        idle(100);
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.error3).getVisibility());
    }

    @Test
    public void conversationList() throws Exception {
        ReplacementServer.Account me = chatUser("13900150001", "甲");
        final ReplacementServer.Account vip = peer("13900150002", "乙");
        ReplacementServer.Account other = peer("13900150003", "丙");
        vip.vipStatus = 1;
        chatLogIn(me.phone);
        // I wrote to him from his chat, then the other user wrote to me
        ChatActivityNew chat = openChat(vip);
        ((EditText) chat.findViewById(R.id.chat_edit)).setText("早");
        chat.findViewById(R.id.btn_send).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return !poll(vip).isEmpty();
            }
        });
        chat.finish();
        send(other, me, "晚上好", false);
        send(other, me, "在吗", false);

        final MainHomeActivity home = Robolectric.buildActivity(MainHomeActivity.class,
                new Intent(App.getInstance(), MainHomeActivity.class).putExtra("index", 2)).setup().get();
        final ListView list = ((PullToRefreshListView) home.findViewById(R.id.list_message)).getRefreshableView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 3
                        && text(row(list, 0), R.id.content).equals("在吗");
            }
        });
        // newest first: his messages with the unread badge, my line to the VIP in red, the welcome
        assertEquals("丙", text(row(list, 0), R.id.name));
        assertEquals("2", text(row(list, 0), R.id.unread));
        assertEquals("2", text(home.findViewById(R.id.unread_count), 0));
        assertEquals("乙", text(row(list, 1), R.id.name));
        assertEquals("早", text(row(list, 1), R.id.content));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.vip_icon).getVisibility());
        assertEquals(home.getResources().getColor(R.color.common_red),
                ((TextView) row(list, 1).findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.vip_icon).getVisibility());
        assertEquals(IMService.ZoZoOfficial.NICKNAME, text(row(list, 2), R.id.name));

        // long press: mark all read, delete one, clear all, each confirmed
        longPressChoose(list, 0, "标记全部为已读");
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.unread).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.unread_count).getVisibility());
        longPressChoose(list, 1, "删除该对话");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == 2;
            }
        });
        assertEquals(0, EMChatManager.getInstance().getConversation("" + vip.id).getMsgCount());
        longPressChoose(list, 0, "清空全部对话");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return home.findViewById(R.id.default_chat_bg).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(0, IMService.g().loadConversationsWithRecentChat().size());

        // the connection banner follows the chat client's connection
        final View banner = home.findViewById(R.id.chat_error_layout);
        String up = System.getProperty("ZOZO_SERVER");
        System.setProperty("ZOZO_SERVER", up + "/down");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("无法连接到服务器", text(banner, R.id.chat_error_text));
        System.setProperty("ZOZO_SERVER", up);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return banner.getVisibility() == View.GONE;
            }
        });
        new App.MyConnectionListener().onDisConnected("conflict");
        idle(100);
        assertEquals("该账号在另一设备登录", text(banner, R.id.chat_error_text));
        new App.MyConnectionListener().onConnecting("");
        idle(100);
        assertEquals("连接中...", text(banner, R.id.chat_error_text));
    }

    @Test
    public void recommendMe() throws Exception {
        ReplacementServer.Account me = chatUser("13900150011", "甲");
        ReplacementServer.Account official = new ReplacementServer.Account();
        official.id = Integer.parseInt(IMService.ZoZoOfficial.ID);
        relay("/chat/register", account(official));
        chatLogIn(me.phone);
        Intent it = new Intent(App.getInstance(), ChatActivityNew.class);
        it.putExtra("single_target_peerId", "4");
        it.putExtra("nickname", "左左官方");
        it.putExtra("action", "ACTION_RECOMMAND_ME");
        ChatActivityNew chat = Robolectric.buildActivity(ChatActivityNew.class, it).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.list_chat);
        // the welcome of the first login, my request, and two seconds later the official reply
        waitForRows(list, 2);
        assertEquals(IMService.ZoZoOfficial.RECOMMAND_ME, text(row(list, 1), R.id.contentme));
        idle(2000);
        waitForRows(list, 3);
        assertEquals(IMService.ZoZoOfficial.RECOMMAND_FEED_BACK, text(row(list, 2), R.id.item_text_he));
        List<JSONObject> got = poll(official);
        assertEquals(1, got.size());
        assertEquals(IMService.ZoZoOfficial.RECOMMAND_ME, decode(got.get(0)).getMessageContent());
    }

    @Test
    public void newMessageNotifications() throws Exception {
        final ReplacementServer.Account me = chatUser("13900170001", "甲");
        ReplacementServer.Account him = peer("13900170002", "乙");
        chatLogIn(me.phone);
        ActivityController<MainHomeActivity> home = Robolectric.buildActivity(MainHomeActivity.class,
                new Intent(App.getInstance(), MainHomeActivity.class)).setup();

        // his chat is not open: a notification whose tap opens it
        send(him, me, "你好", false);
        Notification n = waitForNotification(him.id);
        assertEquals("有新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("乙：你好", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.iconnotify, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivityNew.class.getName(), tap.getComponent().getClassName());
        assertEquals("" + him.id, tap.getStringExtra("single_target_peerId"));
        assertEquals(null, shadowOf(notifications()).getNotification(CHAT_NOTIFIER));

        // in the background the chat client notifies too, with the app's texts, and its tap
        // opens the messages tab
        home.pause().stop();
        send(him, me, "还在吗", false);
        n = waitForNotification(CHAT_NOTIFIER);
        assertEquals("好友消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你的好友乙发来了一条消息哦", n.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainHomeActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("index", 0));

        // an anonymous message: its tap opens discover
        send(him, me, "嗨", true);
        n = waitForNotification(NewMessageBroadcastReceiver.NOTIFICATION_ID_RAMDON);
        assertEquals("匿名消息：嗨", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(1, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("index", 0));

        // the ring setting off: no notification
        home.start().resume();
        home.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_ring_tips));
        assertFalse(LocalConfig.getMessageRing());
        home.pause().stop();
        notifications().cancelAll();
        send(him, me, "睡了吗", false);
        final EMConversation conversation = EMChatManager.getInstance().getConversation("" + him.id);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return conversation.getLastMessage() != null
                        && "睡了吗".equals(IMService.decodeAvosMessage(conversation.getLastMessage()).getMessageContent());
            }
        });
        idle(100);
        assertEquals(0, shadowOf(notifications()).size());
    }

    // ---- the other user's chat client, talking to the relay as IMService does for a user

    private static ReplacementServer.Account chatUser(String phone, String alias) throws Exception {
        ReplacementServer.Account a = signUp(phone, "pw123456");
        a.profile.put("useralias", alias);
        a.profile.put("avatar_url", server.getUrl() + "/files/none.jpg");
        return a;
    }

    /** Another user whose chat client the test plays. */
    private static ReplacementServer.Account peer(String phone, String alias) throws Exception {
        ReplacementServer.Account a = chatUser(phone, alias);
        relay("/chat/register", account(a));
        return a;
    }

    private static JSONObject account(ReplacementServer.Account a) {
        JSONObject json = new JSONObject();
        json.put("user", "" + a.id);
        json.put("password", a.id + IMService.ZoZoOfficial.CHAT_PASS);
        return json;
    }

    private static void send(ReplacementServer.Account from, ReplacementServer.Account to, String text, boolean anonymous) throws Exception {
        ZoZoChatMessage body = new ZoZoChatMessage();
        body.setMessageContent(text);
        body.setMessageType(1);
        body.setMessageFrom(from.profile.getString("useralias"));
        body.setAvator(from.profile.getString("avatar_url"));
        JSONObject msg = new JSONObject();
        msg.put("msgId", UUID.randomUUID().toString());
        msg.put("from", "" + from.id);
        msg.put("to", "" + to.id);
        msg.put("time", System.currentTimeMillis());
        msg.put("type", "TXT");
        msg.put("body", HexUtil.String2HexString(JSON.toJSONString(body)));
        JSONObject attributes = new JSONObject();
        attributes.put("version", "v1");
        if (anonymous) {
            attributes.put("anonymous", 1);
        }
        msg.put("attributes", attributes);
        JSONObject request = account(from);
        request.put("msg", msg);
        relay("/chat/send", request);
    }

    /** The messages waiting for the user; each poll takes them. */
    private static List<JSONObject> poll(ReplacementServer.Account a) throws Exception {
        JSONObject request = account(a);
        request.put("after", Long.MAX_VALUE);
        JSONArray items = relay("/chat/poll", account(a)).getJSONArray("messages");
        relay("/chat/poll", request);
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (int i = 0; i < items.size(); i++) {
            messages.add(items.getJSONObject(i).getJSONObject("msg"));
        }
        return messages;
    }

    private static ZoZoChatMessage decode(JSONObject msg) {
        return JSON.parseObject(HexUtil.hexString2String(msg.getString("body")), ZoZoChatMessage.class);
    }

    private static JSONObject relay(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toJSONString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int n; (n = in.read()) != -1; ) {
            text.write(n);
        }
        in.close();
        return c.getResponseCode() == 200 ? JSON.parseObject(text.toString("UTF-8")) : null;
    }

    /** Logs the app in and starts its chat client as the way into the main screen does. */
    private static void chatLogIn(String phone) throws Exception {
        logIn(phone, "pw123456");
        IMService.g().registEaseMod();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMService.g().isConnected;
            }
        });
        idle(200);
    }

    private static ChatActivityNew openChat(ReplacementServer.Account him) {
        Intent it = new Intent(App.getInstance(), ChatActivityNew.class);
        it.putExtra("single_target_peerId", "" + him.id);
        it.putExtra("nickname", him.profile.getString("useralias"));
        return Robolectric.buildActivity(ChatActivityNew.class, it).setup().get();
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == rows;
            }
        });
        idle(100);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }


    private static Notification waitForNotification(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications()).getNotification(id) != null;
            }
        });
        return shadowOf(notifications()).getNotification(id);
    }

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int n; (n = in.read()) != -1; ) {
            bytes.write(n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String text(View parent, int id) {
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    /** Long-presses the row, picks the sheet's item and confirms it. */
    private static void longPressChoose(ListView list, int position, String item) {
        row(list, position).findViewById(R.id.itemlayout).performLongClick();
        idle(100);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        idle(100);
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The row of the adapter position in a list, scrolled into view (a chat list's first position is the pull header). */
    private static View row(ListView list, int position) {
        int at = position + list.getHeaderViewsCount();
        if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
            list.setSelection(at);
            idle(50);
        }
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }
}
