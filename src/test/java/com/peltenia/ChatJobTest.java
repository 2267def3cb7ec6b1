package com.peltenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.peltenia.activity.ChatActivityNew;
import com.peltenia.app.App;
import com.peltenia.app.util.HexUtil;
import com.peltenia.chat.ZoZoChatMessage;
import com.peltenia.im.IMService;
import com.peltenia.image.activity.PhotoListActivity;
import com.peltenia.image.preview.PictureViewerActivity;
import com.peltenia.mobile.R;
import com.peltenia.replacement.ReplacementServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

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

    @Test
    public void chatWithAUser() throws Exception {
        ReplacementServer.Account me = chatUser("13900140001", "甲");
        final ReplacementServer.Account him = chatUser("13900140002", "乙");
        relay("/chat/register", account(him));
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

    // ---- the other user's chat client, talking to the relay as IMService does for a user

    private static ReplacementServer.Account chatUser(String phone, String alias) throws Exception {
        ReplacementServer.Account a = signUp(phone, "pw123456");
        a.profile.put("useralias", alias);
        a.profile.put("avatar_url", server.getUrl() + "/files/none.jpg");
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

    private static byte[] fetch(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int n; (n = in.read()) != -1; ) {
            bytes.write(n);
        }
        in.close();
        return bytes.toByteArray();
    }

    /** The row of the adapter position in a chat list (its first position is the pull header). */
    private static View row(ListView list, int position) {
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }
}
