/*
 * Robolectric tests that drive the app's chat screens, conversation list, notifications and random
 * anonymous chat against the in-process replacement server. Each test signs up its own accounts,
 * logs the app in with chatLogIn, then plays the other user's chat client through the relay paths
 * /chat/register, /chat/send and /chat/poll, with message bodies that are hex-encoded
 * ZoZoChatMessage JSON. Asynchronous results are awaited with waitFor and idle, which let the main
 * looper run while background threads work. Some tests point ZOZO_SERVER at a silent socket or a
 * broken address and restore it afterwards. The random chat tests move the device clock by
 * swapping the default time zone via clockAt and put it back in a finally block.
 */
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
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.activity.ChatActivityRamdon;
import com.peltenia.im.RamdonTalkService;
import com.peltenia.widget.MatchingDialog;
import com.peltenia.activity.MainHomeActivity;
import com.peltenia.activity.UserHomeActivity;
import com.peltenia.business.request.service_user_random_chat_cancel;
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

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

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
import java.util.Arrays;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

public class ChatJobTest extends AppTest {

    /** The chat client's own notification (stubs/com/easemob/chat/ChatNotifier). */
    private static final int CHAT_NOTIFIER = 341;

    /**
     * Condition for waitFor that reads the random talk service's static matched flag; the app sets
     * it once a random partner is paired, and the window test checks it is cleared again after the
     * talk ends.
     */
    private static final Callable<Boolean> MATCHED = new Callable<Boolean>() {
        @Override
        public Boolean call() {
            return RamdonTalkService.isMatched;
        }
    };

    /**
     * One chat from start to finish: a text sent and received, a picture picked, uploaded and
     * opened in the viewer, and a send that fails against a silent server and is then resent.
     */
    @Test
    public void chatWithAUser() throws Exception {
        // chatUser only signs up, while peer also registers on the relay, so the test can send and
        // poll as him but not as me.
        ReplacementServer.Account me = chatUser("13900140001", "甲");
        final ReplacementServer.Account him = peer("13900140002", "乙");
        // Logs in and waits until the chat client reports connected, so messages typed below reach
        // the relay.
        chatLogIn(me.phone);
        final ChatActivityNew chat = openChat(him);
        final ListView list = (ListView) chat.findViewById(R.id.list_chat);

        // text: sent, and he gets the ZoZoChatMessage JSON, hex-encoded
        say(chat, "你好");
        // row() adds the list's header count, so position 0 is the first message and not the pull
        // header.
        assertEquals("你好", text(row(list, 0), R.id.contentme));
        // pollOne keeps polling his inbox until something arrives and asserts it is exactly one
        // message.
        JSONObject got = pollOne(him);
        assertEquals("v1", got.getJSONObject("attributes").getString("version"));
        assertEquals("你好", decode(got).getMessageContent());
        // After the send completes, both the spinner and the error icon of my row are expected
        // hidden.
        idle(100);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.progress3).getVisibility());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.error3).getVisibility());

        // his message shows at once, without a notification
        send(him, me, "在吗", null);
        waitForRows(list, 2);
        assertEquals("在吗", text(row(list, 1), R.id.item_text_he));
        // The open chat with the sender shows his message in the list and posts no notification at
        // all.
        assertEquals(0, shadowOf(notifications()).size());

        // a picture: picker, upload, an image message whose bubble opens the viewer
        chat.findViewById(R.id.add_image).performClick();
        // The add-image button starts the photo picker for a result rather than as a plain
        // activity.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(PhotoListActivity.class.getName(), pick.getComponent().getClassName());
        // A three-byte file stands for the photo; its size lets the later read of the uploaded
        // small version confirm the bytes went through.
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        out.write(new byte[] { 1, 2, 3 });
        out.close();
        // Delivers the picker's answer as Android would: the file path under the "result" extra
        // with the REQUEST_PHOTO request code.
        shadowOf(chat).receiveResult(pick, ChatActivityNew.REQUEST_PHOTO, new Intent().putExtra("result", photo.getPath()));
        waitForRows(list, 3);
        ZoZoChatMessage picture = decode(pollOne(him));
        // Type 2 marks a picture, against type 1 for the text messages that send() builds.
        assertEquals(2, picture.getMessageType());
        // The picture's content is a URL; the "_small" suffix fetches the server's small version,
        // expected to hold the same three bytes.
        assertEquals(3, read(new URL(picture.getMessageContent() + "_small").openStream()).length);
        row(list, 2).findViewById(R.id.item_img_me_click).performClick();
        Intent viewer = shadowOf(chat).getNextStartedActivity();
        assertEquals(PictureViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the uploaded URL as the first entry of its photo path list.
        assertEquals(picture.getMessageContent(), viewer.getStringArrayListExtra("PhotoConst.PHOTO_PATHS").get(0));

        // while the server does not answer the spinner turns; a failed send shows the error
        // icon, and resend delivers it
        String up = System.getProperty("ZOZO_SERVER");
        // A socket bound on loopback that never accepts: connections queue in its backlog of 50
        // but get no reply, so the next send hangs with its spinner turning.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        System.setProperty("ZOZO_SERVER", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + silent.getLocalPort());
        say(chat, "再见");
        waitFor(shown(list, 3, R.id.progress3));
        // Closing the socket breaks the pending connection, which makes the send fail and the
        // error icon show.
        silent.close();
        waitFor(shown(list, 3, R.id.error3));
        // The real server address comes back before the resend, so the retry reaches the relay.
        System.setProperty("ZOZO_SERVER", up);
        row(list, 3).findViewById(R.id.error3).performClick();
        // Tapping the error icon asks for confirmation; the dialog's right button resends.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        assertEquals("再见", decode(pollOne(him)).getMessageContent());
        idle(100);
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.error3).getVisibility());
    }

    /**
     * Paging of chat history: the chat client holds only the newest 20 of 22 messages, and a pull
     * on the list loads the older two.
     */
    @Test
    public void chatHistoryPagesBackOnPull() throws Exception {
        ReplacementServer.Account me = chatUser("13900140011", "甲");
        ReplacementServer.Account him = peer("13900140012", "乙");
        ReplacementServer.Account quiet = peer("13900140013", "丁");
        for (int i = 1; i <= 22; i++) {
            send(him, me, "第" + i + "句", null);
        }
        chatLogIn(me.phone);
        // Waits until the local conversation holds all 22 before the chat client restarts.
        waitFor(messages(him, 22));
        // the chat client starts again and holds the newest page
        EMChatManager.getInstance().logout();
        IMService.g().loginEaseMod();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return EMChatManager.getInstance().isConnected();
            }
        });
        ChatActivityNew chat = openChat(him);
        ListView list = (ListView) chat.findViewById(R.id.list_chat);
        // The adapter count minus the one header view gives 20 messages, 第3句 to 第22句.
        assertEquals(20, list.getAdapter().getCount() - 1);
        assertEquals("第3句", text(row(list, 0), R.id.item_text_he));
        pull(list);
        assertEquals(22, list.getAdapter().getCount() - 1);
        assertEquals("第1句", text(row(list, 0), R.id.item_text_he));
        idle(1000);
        // A pull header whose height is back to 0 has closed after loading.
        assertEquals(0, header(list).getLayoutParams().height);

        // with nothing to load the pull header closes as well
        chat = openChat(quiet);
        list = (ListView) chat.findViewById(R.id.list_chat);
        pull(list);
        idle(1000);
        assertEquals(0, header(list).getLayoutParams().height);
    }

    /**
     * The messages tab: ordering, unread badges, VIP marks, the long-press actions and the
     * connection banner.
     */
    @Test
    public void conversationList() throws Exception {
        ReplacementServer.Account me = chatUser("13900150001", "甲");
        final ReplacementServer.Account vip = peer("13900150002", "乙");
        ReplacementServer.Account other = peer("13900150003", "丙");
        // Set before login so the app sees him as a VIP when it loads his profile.
        vip.vipStatus = 1;
        chatLogIn(me.phone);
        // I wrote to him from his chat, then the other user wrote to me
        ChatActivityNew chat = openChat(vip);
        say(chat, "早");
        pollOne(vip);
        // Closing my chat leaves the conversation in the list with my line as its last message.
        chat.finish();
        send(other, me, "晚上好", null);
        send(other, me, "在吗", null);

        // Index 2 opens the main screen on the messages tab.
        final MainHomeActivity home = home(2).get();
        final ListView list = ((PullToRefreshListView) home.findViewById(R.id.list_message)).getRefreshableView();
        // Waits for three rows with the newest, "在吗", on top, since rows arrive asynchronously.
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
        // text() with id 0 reads the view itself, here the tab's total unread badge.
        assertEquals("2", text(home.findViewById(R.id.unread_count), 0));
        assertEquals("乙", text(row(list, 1), R.id.name));
        assertEquals("早", text(row(list, 1), R.id.content));
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.vip_icon).getVisibility());
        // A VIP's name is drawn in the common red colour.
        assertEquals(home.getResources().getColor(R.color.common_red),
                ((TextView) row(list, 1).findViewById(R.id.name)).getCurrentTextColor());
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.vip_icon).getVisibility());
        // The third row is the official account's welcome from the first login.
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
        // Deleting the conversation also empties its messages in the chat client, not only the
        // row.
        assertEquals(0, EMChatManager.getInstance().getConversation("" + vip.id).getMsgCount());
        longPressChoose(list, 0, "清空全部对话");
        // With every conversation cleared, the empty-list background shows.
        waitFor(visibility(home.findViewById(R.id.default_chat_bg), View.VISIBLE));
        assertEquals(0, IMService.g().loadConversationsWithRecentChat().size());

        // the connection banner follows the chat client's connection
        final View banner = home.findViewById(R.id.chat_error_layout);
        String up = System.getProperty("ZOZO_SERVER");
        // With the address extended by /down the test expects the chat client to lose its
        // connection and the banner to show its connection error; restoring the address hides it
        // again.
        System.setProperty("ZOZO_SERVER", up + "/down");
        waitFor(visibility(banner, View.VISIBLE));
        assertEquals("无法连接到服务器", text(banner, R.id.chat_error_text));
        System.setProperty("ZOZO_SERVER", up);
        waitFor(visibility(banner, View.GONE));
        // Calls the app's connection listener directly: a "conflict" disconnect shows the
        // other-device text, and the idle lets the banner update run on the main looper.
        new App.MyConnectionListener().onDisConnected("conflict");
        idle(100);
        assertEquals("该账号在另一设备登录", text(banner, R.id.chat_error_text));
        new App.MyConnectionListener().onConnecting("");
        idle(100);
        assertEquals("连接中...", text(banner, R.id.chat_error_text));
    }

    /**
     * Unread counts are cleared by reading the chat, including a message that arrives while it is
     * open, and start again from the next message.
     */
    @Test
    public void unreadCountsAfterRead() throws Exception {
        ReplacementServer.Account me = chatUser("13900150021", "甲");
        ReplacementServer.Account him = peer("13900150022", "乙");
        chatLogIn(me.phone);
        ActivityController<MainHomeActivity> home = home(2);
        ListView list = ((PullToRefreshListView) home.get().findViewById(R.id.list_message)).getRefreshableView();
        send(him, me, "一", null);
        send(him, me, "二", null);
        waitForUnread(list, "2");
        assertEquals("2", text(home.get().findViewById(R.id.unread_count), 0));

        // reading the chat clears the counts, also for what arrives while it is open
        row(list, 0).findViewById(R.id.itemlayout).performClick();
        home.pause();
        // Builds the chat from the intent that home started, so it opens with the same peer
        // extras.
        ActivityController<ChatActivityNew> chat = Robolectric.buildActivity(ChatActivityNew.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        // This message arrives while the chat is open and should never count as unread.
        send(him, me, "三", null);
        waitForRows((ListView) chat.get().findViewById(R.id.list_chat), 3);
        // Destroying the chat and resuming home makes the list recompute its badges; the idle lets
        // that run.
        chat.pause().stop().destroy();
        home.resume();
        idle(500);
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.unread).getVisibility());
        assertEquals(View.GONE, home.get().findViewById(R.id.unread_count).getVisibility());

        // and counts again from the next message
        send(him, me, "四", null);
        // Only the one new message counts, so the badge reads "1", not "4".
        waitForUnread(list, "1");
        assertEquals("1", text(home.get().findViewById(R.id.unread_count), 0));
    }

    /**
     * The recommend-me action sends my request to the official account and shows its canned reply
     * two seconds later.
     */
    @Test
    public void recommendMe() throws Exception {
        ReplacementServer.Account me = chatUser("13900150011", "甲");
        // The official account is built by hand with the app's fixed official id and registered on
        // the relay only, so the test can poll its inbox.
        ReplacementServer.Account official = new ReplacementServer.Account();
        official.id = Integer.parseInt(IMService.ZoZoOfficial.ID);
        relay("/chat/register", account(official));
        chatLogIn(me.phone);
        Intent it = new Intent(App.getInstance(), ChatActivityNew.class);
        it.putExtra("single_target_peerId", "4");
        it.putExtra("nickname", "左左官方");
        // The action extra makes the chat send the recommend-me text by itself on opening.
        it.putExtra("action", "ACTION_RECOMMAND_ME");
        ChatActivityNew chat = Robolectric.buildActivity(ChatActivityNew.class, it).setup().get();
        final ListView list = (ListView) chat.findViewById(R.id.list_chat);
        // the welcome of the first login, my request, and two seconds later the official reply
        waitForRows(list, 2);
        assertEquals(IMService.ZoZoOfficial.RECOMMAND_ME, text(row(list, 1), R.id.contentme));
        // Lets two seconds of main looper time pass, the delay before the official reply appears.
        idle(2000);
        waitForRows(list, 3);
        assertEquals(IMService.ZoZoOfficial.RECOMMAND_FEED_BACK, text(row(list, 2), R.id.item_text_he));
        // The request really went out to the official account's inbox.
        assertEquals(IMService.ZoZoOfficial.RECOMMAND_ME, decode(pollOne(official)).getMessageContent());
    }

    /**
     * Notifications: the app's own per-sender notification in the foreground, the chat client's
     * notifier in the background, the anonymous one, and none with the ring setting off.
     */
    @Test
    public void newMessageNotifications() throws Exception {
        final ReplacementServer.Account me = chatUser("13900170001", "甲");
        ReplacementServer.Account him = peer("13900170002", "乙");
        chatLogIn(me.phone);
        ActivityController<MainHomeActivity> home = home(0);

        // his chat is not open: a notification whose tap opens it
        send(him, me, "你好", null);
        // The app's own notification uses the sender's user id as its notification id.
        Notification n = waitForNotification(him.id);
        assertEquals("有新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("乙：你好", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.iconnotify, n.getSmallIcon().getResId());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ChatActivityNew.class.getName(), tap.getComponent().getClassName());
        assertEquals("" + him.id, tap.getStringExtra("single_target_peerId"));
        // While the app is in the foreground the chat client's own notifier stays silent.
        assertEquals(null, shadowOf(notifications()).getNotification(CHAT_NOTIFIER));

        // in the background the chat client notifies too, with the app's texts, and its tap
        // opens the messages tab
        home.pause().stop();
        send(him, me, "还在吗", null);
        n = waitForNotification(CHAT_NOTIFIER);
        assertEquals("好友消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你的好友乙发来了一条消息哦", n.tickerText.toString());
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainHomeActivity.class.getName(), tap.getComponent().getClassName());
        // Its tap opens the main screen on index 2, the messages tab.
        assertEquals(2, tap.getIntExtra("index", 0));

        // an anonymous message: its tap opens discover
        send(him, me, "嗨", "{anonymous:1}");
        n = waitForNotification(NewMessageBroadcastReceiver.NOTIFICATION_ID_RAMDON);
        assertEquals("匿名消息：嗨", n.extras.getString(Notification.EXTRA_TEXT));
        // Index 1 is discover, where the random chat card lives.
        assertEquals(1, shadowOf(n.contentIntent).getSavedIntent().getIntExtra("index", 0));

        // the ring setting off: no notification
        home.start().resume();
        // The menu key opens the home screen's popup menu; its ring item's listener is invoked
        // directly to switch the ring off.
        home.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_ring_tips));
        assertFalse(LocalConfig.getMessageRing());
        home.pause().stop();
        // Clearing earlier notifications makes the size check below count only what the last
        // message posts.
        notifications().cancelAll();
        send(him, me, "睡了吗", null);
        // Waits until the conversation holds three messages, so the last send has been received
        // before checking.
        waitFor(messages(him, 3));
        idle(100);
        assertEquals(0, shadowOf(notifications()).size());
    }

    /**
     * A random chat at 22:30: matching with the dialog, the anonymous greeting, the talk, and
     * ending it from discover.
     */
    @Test
    public void randomAnonymousChat() throws Exception {
        ReplacementServer.Account me = chatUser("13900160001", "甲");
        final ReplacementServer.Account him = peer("13900160002", "乙");
        chatLogIn(me.phone);
        TimeZone zone = TimeZone.getDefault();
        // Sets the device clock to 22:30, inside the random chat window that opens at 22:00.
        TimeZone.setDefault(clockAt(22, 30, 0));
        try {
            // He is not paired yet, so the server answers "0" for him.
            assertEquals("0", randomChat(him));
            ActivityController<MainHomeActivity> home = openDiscover();
            final TextView enter = (TextView) home.get().findViewById(R.id.btn_enter_chat);
            assertEquals("点击开始聊天", enter.getText().toString());

            // matching: the dialog with its hints; the server pairs us, the success image, the talk
            enter.performClick();
            MatchingDialog dialog = (MatchingDialog) ShadowDialog.getLatestDialog();
            // The dialog's text switcher shows one of MatchingDialog's hint texts while it waits.
            assertTrue(Arrays.asList(MatchingDialog.hint).contains(
                    ((TextView) dialog.getSwitcher().getCurrentView()).getText().toString()));
            // His request at the start left him waiting, so my request pairs us.
            waitFor(MATCHED);
            idle(1000);
            // One second after the match the loading image switches to the success picture.
            assertEquals(R.drawable.match_suc, shadowOf(dialog.getLoadingImage().getDrawable()).getCreatedFromResId());
            idle(2000);
            // Two seconds later the dialog closes and the talk screen starts.
            assertFalse(dialog.isShowing());
            ChatActivityRamdon talk = startNext(home.get(), ChatActivityRamdon.class);
            idle(100);
            // The app greets him with the RAMDON_HIM text, marked anonymous.
            JSONObject hello = pollOne(him);
            assertEquals(1, hello.getJSONObject("attributes").getIntValue("anonymous"));
            assertEquals(IMService.ZoZoOfficial.RAMDON_HIM, decode(hello).getMessageContent());
            // The server now pairs him with me.
            assertEquals("" + me.id, randomChat(him));

            // talk: his reply shows, mine goes out anonymous
            send(him, me, "你好呀", "{anonymous:1}");
            final ListView list = (ListView) talk.findViewById(R.id.list_chat);
            waitForRows(list, 2);
            assertEquals("你好呀", text(row(list, 1), R.id.item_text_he));
            say(talk, "你是谁");
            JSONObject mine = pollOne(him);
            assertEquals(1, mine.getJSONObject("attributes").getIntValue("anonymous"));
            assertEquals("你是谁", decode(mine).getMessageContent());
            // anonymous messages stay out of the conversation list
            assertEquals(1, IMService.g().loadConversationsWithRecentChat().size());

            // back on discover I end it: he is told, and the card offers a new chat
            talk.finish();
            home.resume();
            idle(1000);
            // Back on discover the card offers to go on with the open talk.
            assertEquals("继续聊天", enter.getText().toString());
            home.get().findViewById(R.id.btn_exit_chat).performClick();
            // Exit sends him a message whose endTalk attribute is true.
            assertTrue(pollOne(him).getJSONObject("attributes").getBooleanValue("endTalk"));
            idle(1000);
            assertEquals("点击开始聊天", enter.getText().toString());
        } finally {
            // Restores the zone so later tests see the real clock.
            TimeZone.setDefault(zone);
        }
    }

    /**
     * The random chat window: the countdown before 22:00, a match made by his greeting, the
     * five-message rule for his profile, and his ending the talk.
     */
    @Test
    public void randomChatWindowFiveMessagesAndEnd() throws Exception {
        ReplacementServer.Account me = chatUser("13900160011", "甲");
        final ReplacementServer.Account him = peer("13900160012", "乙");
        chatLogIn(me.phone);
        TimeZone zone = TimeZone.getDefault();
        // 21:29, one minute before the window opens, so the card counts down.
        TimeZone.setDefault(clockAt(21, 29, 0));
        try {
            // before 22:00 the card counts down and only tells when it opens
            ActivityController<MainHomeActivity> home = openDiscover();
            TextView enter = (TextView) home.get().findViewById(R.id.btn_enter_chat);
            assertTrue(enter.getText().toString(), enter.getText().toString().matches("还差\\d+分.*开启"));
            enter.performClick();
            // Tapping too early shows an alert made of the countdown text and a try-later suffix.
            assertEquals(enter.getText() + "随机聊天,亲请稍后再试~",
                    text(ShadowDialog.getLatestDialog().findViewById(R.id.dialogText), 0));
            ShadowDialog.getLatestDialog().dismiss();
            // Moves the clock to 22:00; the idle lets the card refresh to the start text.
            TimeZone.setDefault(clockAt(22, 0, 0));
            idle(1000);
            assertEquals("点击开始聊天", enter.getText().toString());

            // I wait on the server; he is paired with me and his greeting makes the match
            Events events = new Events();
            enter.performClick();
            waitFor(has(events, 162));
            events.stop();
            assertEquals("" + me.id, randomChat(him));
            // His anonymous greeting is what completes the match on my side.
            send(him, me, IMService.ZoZoOfficial.RAMDON_HIM, "{anonymous:1}");
            waitFor(MATCHED);
            // Three seconds cover the one second before the success image and the two before the
            // dialog closes.
            idle(3000);
            final ChatActivityRamdon talk = startNext(home.get(), ChatActivityRamdon.class);
            idle(100);
            assertEquals(IMService.ZoZoOfficial.RAMDON_HIM, decode(pollOne(him)).getMessageContent());

            // his profile stays closed until each side has sent five
            for (int i = 2; i <= 5; i++) {
                say(talk, "我" + i);
            }
            for (int i = 2; i <= 4; i++) {
                send(him, me, "他" + i, "{anonymous:1}");
            }
            waitForRows((ListView) talk.findViewById(R.id.list_chat), 9);
            talk.findViewById(R.id.nav_img_btn_right).performClick();
            // With him at four the profile button only shows a toast and starts nothing.
            assertEquals("各说5句后才能查看对方资料哦~", ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(talk).getNextStartedActivity());
            // His fifth message brings both sides to five and the row count to ten.
            send(him, me, "他5", "{anonymous:1}");
            waitForRows((ListView) talk.findViewById(R.id.list_chat), 10);
            talk.findViewById(R.id.nav_img_btn_right).performClick();
            Intent profile = shadowOf(talk).getNextStartedActivity();
            assertEquals(UserHomeActivity.class.getName(), profile.getComponent().getClassName());
            // The profile opens for his real user id under the "uid" extra.
            assertEquals("" + him.id, profile.getStringExtra("uid"));

            // he ends it: the end dialog, whose OK closes the talk
            send(him, me, "对方已结束聊天", "{anonymous:1,endTalk:true}");
            // Waits until the latest dialog shows the app's end-talk text.
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ShadowDialog.getLatestDialog().findViewById(R.id.dialogText) != null
                            && talk.getString(R.string.end_talk_tips).equals(
                                    text(ShadowDialog.getLatestDialog().findViewById(R.id.dialogText), 0));
                }
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
            idle(100);
            assertTrue(talk.isFinishing());
            // Confirming the end closes the talk and clears the matched flag.
            assertFalse(RamdonTalkService.isMatched);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Cancelling a random chat request, and a later attempt that gives up on its own.
     */
    @Test
    public void randomChatCancelAndGiveUp() throws Exception {
        ReplacementServer.Account me = chatUser("13900160021", "甲");
        ReplacementServer.Account him = peer("13900160022", "乙");
        chatLogIn(me.phone);
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(clockAt(22, 30, 0));
        try {
            ActivityController<MainHomeActivity> home = openDiscover();
            TextView enter = (TextView) home.get().findViewById(R.id.btn_enter_chat);
            // Registered before the click so the app's cancel request posted on the bus is caught.
            Cancels cancels = new Cancels();
            Events events = new Events();
            enter.performClick();
            waitFor(has(events, 162));
            events.stop();
            // Thirty seconds of waiting still leave the dialog open with its cancel button.
            idle(30000);
            // cancel takes me off the server's waiting list
            MatchingDialog dialog = (MatchingDialog) ShadowDialog.getLatestDialog();
            assertEquals("取消", dialog.getRightBtn().getText().toString());
            events = new Events();
            dialog.getRightBtn().performClick();
            idle(100);
            waitFor(cancels);
            // and its outcome reaches the bus as event 163
            waitFor(has(events, 163));
            events.stop();
            // The server no longer holds me as waiting, so it has no partner for him.
            assertEquals("0", randomChat(him));
            // His own request just put him on the waiting list; taking him off keeps the next
            // attempt from being paired with him.
            cancelRandomChat(him);

            // a new attempt gives up after its own 90 s
            enter.performClick();
            dialog = (MatchingDialog) ShadowDialog.getLatestDialog();
            // At 61 s the new attempt still waits; after 30 s more (91 s) it has given up at 90 s,
            // so the earlier attempt's time did not count.
            idle(61000);
            assertEquals("取消", dialog.getRightBtn().getText().toString());
            idle(30000);
            assertEquals("确定", dialog.getRightBtn().getText().toString());
            // Giving up swaps the button to 确定 and the loading image to the failure picture.
            assertEquals(R.drawable.match_fail, shadowOf(dialog.getLoadingImage().getDrawable()).getCreatedFromResId());
        } finally {
            TimeZone.setDefault(zone);
            // Takes me off the server's waiting list even if the test failed midway.
            cancelRandomChat(me);
        }
    }

    // ---- the other user's chat client, talking to the relay as IMService does for a user

    private static ReplacementServer.Account chatUser(String phone, String alias) throws Exception {
        // The fixed password is the one chatLogIn logs in with.
        ReplacementServer.Account a = signUp(phone, "pw123456");
        // Alias and avatar URL are read back by send() as the sender name and avatar of his
        // messages.
        a.profile.put("useralias", alias);
        a.profile.put("avatar_url", server.getUrl() + "/files/none.jpg");
        return a;
    }

    /** Another user whose chat client the test plays. */
    private static ReplacementServer.Account peer(String phone, String alias) throws Exception {
        ReplacementServer.Account a = chatUser(phone, alias);
        // Registers him with the relay so send() and poll() can act as his chat client.
        relay("/chat/register", account(a));
        return a;
    }

    /**
     * The relay credentials of an account: the user id as text, and the id followed by the
     * official chat password suffix.
     */
    private static JSONObject account(ReplacementServer.Account a) {
        JSONObject json = new JSONObject();
        json.put("user", "" + a.id);
        json.put("password", a.id + IMService.ZoZoOfficial.CHAT_PASS);
        return json;
    }

    /** Sends a text message as the other user's app does; attributes besides the version, e.g. "{anonymous:1}". */
    private static void send(ReplacementServer.Account from, ReplacementServer.Account to, String text, String attributes) throws Exception {
        // Builds the same message body the app sends: type 1 for text, the sender's alias and
        // avatar.
        ZoZoChatMessage body = new ZoZoChatMessage();
        body.setMessageContent(text);
        body.setMessageType(1);
        body.setMessageFrom(from.profile.getString("useralias"));
        body.setAvator(from.profile.getString("avatar_url"));
        JSONObject msg = new JSONObject();
        // A fresh random id for each message, so two equal texts are never taken for one.
        msg.put("msgId", UUID.randomUUID().toString());
        msg.put("from", "" + from.id);
        msg.put("to", "" + to.id);
        msg.put("time", System.currentTimeMillis());
        msg.put("type", "TXT");
        // The body is the JSON of the ZoZoChatMessage turned to a hex string; decode() reverses
        // it.
        msg.put("body", HexUtil.String2HexString(JSON.toJSONString(body)));
        // Extra attributes come in as JSON text, none for null; "version" is always set to "v1" on
        // top of them.
        JSONObject attrs = attributes == null ? new JSONObject() : JSON.parseObject(attributes);
        attrs.put("version", "v1");
        msg.put("attributes", attrs);
        // The request carries the sender's credentials plus the message.
        JSONObject request = account(from);
        request.put("msg", msg);
        relay("/chat/send", request);
    }

    /** The messages waiting for the user; each poll takes them. */
    private static List<JSONObject> poll(ReplacementServer.Account a) throws Exception {
        // Each item of the reply holds the message under "msg" and its sequence number under
        // "seq".
        JSONArray items = relay("/chat/poll", account(a)).getJSONArray("messages");
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (int i = 0; i < items.size(); i++) {
            messages.add(items.getJSONObject(i).getJSONObject("msg"));
        }
        if (!items.isEmpty()) {
            // drop only what was taken: a message arriving meanwhile stays for the next poll
            JSONObject request = account(a);
            // Acknowledges up to the last sequence number seen; the reply of this second call is
            // ignored.
            request.put("after", items.getJSONObject(items.size() - 1).getLongValue("seq"));
            relay("/chat/poll", request);
        }
        return messages;
    }

    /**
     * Collects messages over repeated polls until any arrive; the assert then requires exactly
     * one, so an extra message fails the test.
     */
    private static JSONObject pollOne(final ReplacementServer.Account a) throws Exception {
        final List<JSONObject> got = new ArrayList<JSONObject>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                got.addAll(poll(a));
                return !got.isEmpty();
            }
        });
        assertEquals(1, got.size());
        return got.get(0);
    }

    /** Asks the server for a random chat partner as the user's app does; the partner's id or "0". */
    private static String randomChat(ReplacementServer.Account a) throws Exception {
        // Sends the same GET the app does, with an empty last_matched_id, and reads the reply's
        // data.match_id.
        byte[] reply = read(new URL(server.getUrl() + "/service/user/random/chat/?token=" + a.token + "&user_id=" + a.id
                + "&last_matched_id=").openStream());
        return JSON.parseObject(new String(reply, "UTF-8")).getJSONObject("data").getString("match_id");
    }

    /**
     * Condition for waitFor that holds once the listener has seen a CommonEvent of that type.
     */
    private static Callable<Boolean> has(final Events events, final int type) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.has(type);
            }
        };
    }

    private static void cancelRandomChat(ReplacementServer.Account a) throws Exception {
        // Opening and closing the stream is enough to send the GET; the reply body is not read.
        new URL(server.getUrl() + "/service/user/random/chat_cancel/?token=" + a.token + "&user_id=" + a.id).openStream().close();
    }

    /** Tells when the app's random-chat cancel request has its answer. */
    public static class Cancels implements Callable<Boolean> {
        /**
         * Volatile because it is set on the thread that posts the event and read by waitFor on the
         * test thread.
         */
        volatile boolean answered;

        Cancels() {
            EventBus.getDefault().register(this);
        }

        /**
         * Any service_user_random_chat_cancel posted on the bus counts as the answer.
         */
        public void onEvent(service_user_random_chat_cancel request) {
            answered = true;
        }

        @Override
        public Boolean call() {
            return answered;
        }
    }

    /** A time zone in which the device clock now shows the given time. */
    private static TimeZone clockAt(int hour, int minute, int second) {
        // Takes the time of day in UTC and returns a zone whose offset makes local time equal the
        // wanted time.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        long day = 24 * 3600 * 1000;
        // The target time minus the current UTC time of day, shifted by one day and taken modulo a
        // day so it is never negative: at 20:00 UTC with target 22:30, 81,000,000 − 72,000,000 =
        // 9,000,000 ms, i.e. +2.5 h.
        long offset = (((hour * 60 + minute) * 60 + second) * 1000L - utc.getTimeInMillis() % day + day) % day;
        // Offsets above half a day become negative: 79,200,000 ms (+22 h) turns into −7,200,000 ms
        // (−2 h); the clock keeps running from there as the test proceeds.
        return new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "test");
    }

    /** The main screen on discover, its random chat card shown. */
    private static ActivityController<MainHomeActivity> openDiscover() throws Exception {
        // Index 1 opens the main screen on discover.
        final ActivityController<MainHomeActivity> home = Robolectric.buildActivity(MainHomeActivity.class,
                new Intent(App.getInstance(), MainHomeActivity.class).putExtra("index", 1)).setup();
        // The enter button has its text only once the card has loaded, so an empty text means not
        // ready yet.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View enter = home.get().findViewById(R.id.btn_enter_chat);
                return enter != null && !"".equals(((TextView) enter).getText().toString());
            }
        });
        // One more second of looper time lets the card finish its first update.
        idle(1000);
        return home;
    }

    private static ZoZoChatMessage decode(JSONObject msg) {
        return JSON.parseObject(HexUtil.hexString2String(msg.getString("body")), ZoZoChatMessage.class);
    }

    /**
     * Posts the JSON body to a relay path and parses the reply as JSON; it returns null for any
     * status other than 200.
     */
    private static JSONObject relay(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(body.toJSONString().getBytes("UTF-8"));
        out.close();
        // On an error status the reply comes from the error stream, which is read and closed all
        // the same.
        byte[] reply = read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream());
        return c.getResponseCode() == 200 ? JSON.parseObject(new String(reply, "UTF-8")) : null;
    }

    /** Logs the app in and starts its chat client as the way into the main screen does. */
    private static void chatLogIn(String phone) throws Exception {
        // Logs in as the splash does, then starts the chat client the way entering the main screen
        // does.
        logIn(phone, "pw123456");
        IMService.g().registEaseMod();
        // Waits for the app's own connected flag, not only the chat client's, before any chat
        // screen opens.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return IMService.g().isConnected;
            }
        });
        // Lets the main looper handle what the connection posted.
        idle(200);
    }

    /**
     * Starts the main screen on a tab: 0 as the default, 1 discover, 2 the messages tab.
     */
    private static ActivityController<MainHomeActivity> home(int index) {
        return Robolectric.buildActivity(MainHomeActivity.class,
                new Intent(App.getInstance(), MainHomeActivity.class).putExtra("index", index)).setup();
    }

    /** Types the text into a chat screen and sends it. */
    private static void say(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.chat_edit)).setText(text);
        // The short idle lets the send's first UI update, the new row, appear.
        chat.findViewById(R.id.btn_send).performClick();
        idle(100);
    }

    /**
     * Opens a chat with the peer's user id and his alias as the title.
     */
    private static ChatActivityNew openChat(ReplacementServer.Account him) {
        Intent it = new Intent(App.getInstance(), ChatActivityNew.class);
        it.putExtra("single_target_peerId", "" + him.id);
        it.putExtra("nickname", him.profile.getString("useralias"));
        return Robolectric.buildActivity(ChatActivityNew.class, it).setup().get();
    }

    /** Scrolls to the top and pulls the list down past its header. */
    private static void pull(ListView list) {
        // A very large negative scroll brings the list to its very top, so the pull can start on
        // the header.
        list.scrollListBy(-100000);
        idle(100);
        // One timestamp for all events; the eight moves from y = 150 to 500 in steps of 50 drag
        // 400 pixels down from the start at y = 100.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        // The up at y = 500 releases the pull; the idle lets the load start.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
        idle(100);
    }

    private static View header(ListView list) {
        // Scrolls to the top so that child 0 is the pull header itself.
        list.scrollListBy(-100000);
        idle(50);
        return list.getChildAt(0);
    }

    /**
     * Guards on the adapter and a first row existing before reading the badge, since the list may
     * still be empty.
     */
    private static void waitForUnread(final ListView list, final String count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                        && row(list, 0).findViewById(R.id.unread).getVisibility() == View.VISIBLE
                        && text(row(list, 0), R.id.unread).equals(count);
            }
        });
    }

    private static void waitForRows(final ListView list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Counts only the adapter's items that are not header views, so a chat list's pull
                // header is left out.
                return list.getAdapter().getCount() - list.getHeaderViewsCount() == rows;
            }
        });
        // The idle lets the new rows be laid out before callers read them.
        idle(100);
    }

    /** The conversation with the user holds that many messages. */
    private static Callable<Boolean> messages(final ReplacementServer.Account a, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Looks up the conversation by the user id as text, as the chat client keys
                // conversations.
                return EMChatManager.getInstance().getConversation("" + a.id).getMsgCount() == count;
            }
        };
    }

    private static Callable<Boolean> visibility(final View view, final int visibility) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.getVisibility() == visibility;
            }
        };
    }

    private static Callable<Boolean> shown(final ListView list, final int position, final int id) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row may not be laid out yet, so it is checked for null before its child is
                // read.
                return row(list, position) != null && row(list, position).findViewById(id).getVisibility() == View.VISIBLE;
            }
        };
    }

    private static NotificationManager notifications() {
        return (NotificationManager) App.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static Notification waitForNotification(final int id) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls the shadow notification manager until a notification with that id is
                // posted.
                return shadowOf(notifications()).getNotification(id) != null;
            }
        });
        return shadowOf(notifications()).getNotification(id);
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Reads byte by byte to the end and closes the stream.
        for (int n; (n = in.read()) != -1; ) {
            bytes.write(n);
        }
        in.close();
        return bytes.toByteArray();
    }

    private static String text(View parent, int id) {
        // An id of 0 means the parent is itself the text view.
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }

    /** Long-presses the row, picks the sheet's item and confirms it. */
    private static void longPressChoose(ListView list, int position, String item) {
        // A long press on the row opens the action sheet; the item is then clicked by its text and
        // the confirm dialog's right button pressed, with idles between so each dialog has shown.
        row(list, position).findViewById(R.id.itemlayout).performLongClick();
        idle(100);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item);
        idle(100);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogRightBtn).performClick();
        idle(100);
    }

    /** The row of the adapter position in a list, scrolled into view (a chat list's first position is the pull header). */
    private static View row(ListView list, int position) {
        // Adds the header views to the position: with one header, position 2 is list index 3.
        int at = position + list.getHeaderViewsCount();
        if (at < list.getFirstVisiblePosition() || at > list.getLastVisiblePosition()) {
            // A row outside the visible range is first scrolled into view, and the idle lets the
            // layout follow.
            list.setSelection(at);
            idle(50);
        }
        // Children are numbered from the first visible row: with first visible index 1, index 3 is
        // child 2.
        return list.getChildAt(at - list.getFirstVisiblePosition());
    }
}
