// Stand-in for the Easemob chat SDK's EMChatManager: a client of the chat relay of the replacement
// server (ZOZO_SERVER + /chat/..., see com.peltenia.replacement.ChatRelay). It registers and logs
// in the chat user, sends messages through the relay, polls the relay for the user's messages,
// stores them in their conversations (ChatStore on the device) and sends the ordered new-message
// broadcast, after which ChatNotifier may show the SDK's own notification. Written for this
// project from its callers.
package com.easemob.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class EMChatManager {

    private static final String TAG = "EMChatManager";
    private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
    private static final String ACK_MESSAGE_ACTION = "com.easemob.chat.ACK_MESSAGE";
    private static final int POLL_MILLIS = 500;
    /** Messages per conversation loaded at login, as CAN pages its history. */
    private static final int PAGE_SIZE = 20;
    private static final int ERROR = -1;

    private static EMChatManager instance;

    private final Map<String, EMConversation> conversations = new ConcurrentHashMap<String, EMConversation>();
    private final List<ConnectionListener> connectionListeners = new CopyOnWriteArrayList<ConnectionListener>();
    /**
     * Received messages still to be broadcast (main thread): none goes out before
     * EMChat.setAppInited, then one ordered broadcast at a time.
     */
    private final List<EMMessage> pendingBroadcasts = new ArrayList<EMMessage>();
    final ChatNotifier notifier = new ChatNotifier();
    private boolean broadcasting;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Logins and sends run one after another here. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "easemob-worker");
            thread.setDaemon(true);
            return thread;
        }
    });
    private EMChatOptions chatOptions = new EMChatOptions();
    private volatile String currentUser;
    private volatile String password;
    /** Raised by every login and logout; a poll loop stops once its session is no longer current. */
    private volatile int session;
    volatile ChatStore store;

    public static synchronized EMChatManager getInstance() {
        if (instance == null) {
            instance = new EMChatManager();
        }
        return instance;
    }

    /** The conversations of the logged-in user, by peer id. */
    public Map<String, EMConversation> getAllConversations() {
        return conversations;
    }

    /** The conversation with the peer, made when there is none; always the same object for a peer. */
    public EMConversation getConversation(String peerId) {
        EMConversation conversation = conversations.get(peerId);
        if (conversation == null) {
            conversations.putIfAbsent(peerId, new EMConversation(peerId));
            conversation = conversations.get(peerId);
        }
        return conversation;
    }

    /**
     * Marks the message in progress and puts it into its conversation at once, then sends it
     * through the relay in the background and reports SUCCESS or FAIL to the callback.
     */
    public void sendMessage(final EMMessage message, final EMCallBack callback) {
        message.status = EMMessage.Status.INPROGRESS;
        getConversation(message.getTo()).add(message);
        final String user = currentUser;
        final String pwd = password;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                String error = null;
                try {
                    JSONObject request = account(user, pwd);
                    request.put("msg", message.toJson());
                    post("/chat/send", request);
                    message.status = EMMessage.Status.SUCCESS;
                } catch (IOException e) {
                    message.status = EMMessage.Status.FAIL;
                    error = e.getMessage();
                }
                ChatStore s = store;
                if (s != null) {
                    s.update(message);
                }
                if (error == null) {
                    callback.onSuccess();
                } else {
                    callback.onError(ERROR, error);
                }
            }
        });
    }

    public void deleteAllConversation() {
        for (EMConversation conversation : conversations.values()) {
            conversation.clear();
        }
        ChatStore s = store;
        if (s != null) {
            s.deleteAll();
        }
    }

    /** Drops the conversation's messages; the conversation object stays, empty, for those holding it. */
    public boolean deleteConversation(String peerId, boolean unused) {
        EMConversation conversation = conversations.get(peerId);
        if (conversation != null) {
            conversation.clear();
        }
        ChatStore s = store;
        if (s != null) {
            s.deletePeer(peerId);
        }
        return conversation != null;
    }

    /** Stores a message made on this device in its conversation, unread or not, without a broadcast. */
    public void importMessage(EMMessage message, boolean unread) {
        message.unread = unread;
        getConversation(message.getPeer()).add(message);
    }

    /** True from a successful login until logout. */
    public boolean isConnected() {
        return currentUser != null;
    }

    public void createAccountOnServer(String user, String pwd) throws EaseMobException {
        try {
            post("/chat/register", account(user, pwd));
        } catch (IOException e) {
            throw new EaseMobException(e.getMessage());
        }
    }

    /**
     * Checks the account with the relay in the background; on success loads the user's
     * conversations, starts receiving, and tells the callback and the connection listeners.
     */
    public void login(final String user, final String pwd, final EMCallBack callback) {
        final int mySession;
        synchronized (this) {
            mySession = ++session;
        }
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post("/chat/login", account(user, pwd));
                } catch (IOException e) {
                    callback.onError(ERROR, e.getMessage());
                    for (ConnectionListener listener : connectionListeners) {
                        listener.onDisConnected(e.getMessage());
                    }
                    return;
                }
                synchronized (EMChatManager.this) {
                    if (session != mySession) {
                        return;
                    }
                    if (store != null) {
                        store.close();
                    }
                    ChatStore s = new ChatStore(EMChat.getInstance().context, user);
                    conversations.clear();
                    for (String peer : s.peers()) {
                        EMConversation conversation = new EMConversation(peer);
                        conversation.load(s, PAGE_SIZE);
                        conversations.put(peer, conversation);
                    }
                    store = s;
                    currentUser = user;
                    password = pwd;
                }
                startReceiving(mySession, user, pwd);
                callback.onSuccess();
                for (ConnectionListener listener : connectionListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /** Stops receiving and forgets the user and the conversations in memory. */
    public void logout() {
        synchronized (this) {
            session++;
            currentUser = null;
            password = null;
            conversations.clear();
            if (store != null) {
                store.close();
                store = null;
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                pendingBroadcasts.clear();
            }
        });
        for (ConnectionListener listener : connectionListeners) {
            listener.onDisConnected(null);
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public void addConnectionListener(ConnectionListener listener) {
        connectionListeners.add(listener);
    }

    /** The message with the id in any conversation in memory, or null. */
    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : conversations.values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    public EMChatOptions getChatOptions() {
        return chatOptions;
    }

    public void setChatOptions(EMChatOptions options) {
        chatOptions = options;
    }

    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    /** Receipts are not relayed, so nothing is ever broadcast with this action. */
    public String getAckMessageBroadcastAction() {
        return ACK_MESSAGE_ACTION;
    }

    /**
     * The SDK's hint that an activity of the app is in front. ChatNotifier learns that from the
     * activity lifecycle instead, so the hint changes nothing.
     */
    public void activityResumed() {
    }

    public void resetAllUnreadMsgCount() {
        for (EMConversation conversation : conversations.values()) {
            conversation.resetUnsetMsgCount();
        }
    }

    /**
     * Polls the relay for the user's messages until the session ends. Each message goes into its
     * conversation on the main thread, then out as a broadcast; the next poll tells the relay up to
     * which one it got them. A failed poll tells the listeners once, the next good one again.
     */
    private void startReceiving(final int mySession, final String user, final String pwd) {
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                long received = 0;
                boolean reachable = true;
                while (session == mySession) {
                    try {
                        JSONObject request = account(user, pwd);
                        request.put("after", received);
                        JSONArray messages = post("/chat/poll", request).getJSONArray("messages");
                        if (!reachable) {
                            reachable = true;
                            for (ConnectionListener listener : connectionListeners) {
                                listener.onReConnected();
                            }
                        }
                        for (int i = 0; i < messages.size(); i++) {
                            JSONObject item = messages.getJSONObject(i);
                            received = item.getLongValue("seq");
                            receive(mySession, EMMessage.fromJson(item.getJSONObject("msg"), EMMessage.Direct.RECEIVE));
                        }
                    } catch (IOException e) {
                        if (reachable) {
                            reachable = false;
                            for (ConnectionListener listener : connectionListeners) {
                                listener.onDisConnected(e.getMessage());
                            }
                        }
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "easemob-receiver");
        poller.setDaemon(true);
        poller.start();
    }

    private void receive(final int mySession, final EMMessage message) {
        message.status = EMMessage.Status.SUCCESS;
        message.unread = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (session == mySession && getConversation(message.getFrom()).add(message)) {
                    pendingBroadcasts.add(message);
                    broadcastNext();
                }
            }
        });
    }

    /** Sends the next pending new-message broadcast unless one is under way. Main thread. */
    void broadcastNext() {
        if (broadcasting || !EMChat.getInstance().appInited || pendingBroadcasts.isEmpty()) {
            return;
        }
        broadcasting = true;
        Context context = EMChat.getInstance().context;
        Intent intent = new Intent(NEW_MESSAGE_ACTION);
        intent.setPackage(context.getPackageName());
        final EMMessage message = pendingBroadcasts.remove(0);
        intent.putExtra("msgid", message.getMsgId());
        context.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                notifier.notify(context, message, chatOptions);
                broadcasting = false;
                broadcastNext();
            }
        }, mainHandler, Activity.RESULT_OK, null, null);
    }

    private static JSONObject account(String user, String pwd) {
        JSONObject json = new JSONObject();
        json.put("user", user);
        json.put("password", pwd);
        return json;
    }

    /** POSTs JSON to the relay and returns its JSON answer; an answer other than 200 throws with the relay's error text. */
    private static JSONObject post(String path, JSONObject body) throws IOException {
        String server = System.getProperty("ZOZO_SERVER");
        if (server == null) {
            server = System.getenv("ZOZO_SERVER");
        }
        if (EMChat.getInstance().debugMode) {
            Log.d(TAG, "POST " + server + path);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
        try {
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toJSONString().getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                text.write(buffer, 0, n);
            }
            if (code != 200) {
                throw new IOException("HTTP " + code + " " + text.toString("UTF-8"));
            }
            return JSON.parseObject(text.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
