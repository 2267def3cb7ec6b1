// Chat relay of the replacement server, the server side of the Easemob chat stand-in
// (stubs/com/easemob): chat accounts, and one mailbox per user holding the messages sent to the
// user until the user's client has fetched them. In memory. All requests are POSTs of JSON:
//   /chat/register {user,password}            -> 200 {} or 409 if the user exists
//   /chat/login    {user,password}            -> 200 {} or 401
//   /chat/send     {user,password,msg}        -> 200 {seq}; msg = {msgId,from=user,to,time,type:"TXT",body,attributes}
//   /chat/poll     {user,password,after}      -> 200 {messages:[{seq,msg}...]}, dropping those up to seq "after"
// Errors answer with a plain-text reason.
package com.peltenia.replacement;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatRelay implements HttpHandler {

    private static final int MAX_REQUEST = 1 << 20;
    private static final int MAX_BATCH = 100;

    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, List<JSONObject>> mailboxes = new HashMap<String, List<JSONObject>>();
    private long lastSeq;

    public static void register(HttpServer http) {
        http.createContext("/chat/", new ChatRelay());
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            JSONObject request = JSON.parseObject(new String(readBody(exchange, MAX_REQUEST), "UTF-8"));
            String op = exchange.getRequestURI().getPath().substring("/chat/".length());
            JSONObject reply;
            synchronized (this) {
                reply = answer(op, request == null ? new JSONObject() : request);
            }
            respond(exchange, 200, "application/json; charset=utf-8", reply.toJSONString().getBytes("UTF-8"));
        } catch (Refusal e) {
            respond(exchange, e.code, "text/plain; charset=utf-8", e.getMessage().getBytes("UTF-8"));
        } catch (RuntimeException e) {
            respond(exchange, 400, "text/plain; charset=utf-8", ("bad request: " + e).getBytes("UTF-8"));
        }
    }

    private JSONObject answer(String op, JSONObject request) {
        String user = request.getString("user");
        String password = request.getString("password");
        JSONObject reply = new JSONObject();
        if (op.equals("register")) {
            if (user == null || password == null) {
                throw new Refusal(400, "user and password are required");
            }
            if (passwords.containsKey(user)) {
                throw new Refusal(409, "user " + user + " exists already");
            }
            passwords.put(user, password);
            return reply;
        }
        if (password == null || !password.equals(passwords.get(user))) {
            throw new Refusal(401, "wrong user or password");
        }
        if (op.equals("login")) {
            return reply;
        }
        if (op.equals("send")) {
            JSONObject msg = request.getJSONObject("msg");
            if (msg == null || msg.getString("msgId") == null || msg.getString("to") == null
                    || !"TXT".equals(msg.getString("type")) || msg.getString("body") == null) {
                throw new Refusal(400, "msg needs msgId, to, type TXT and body");
            }
            if (!user.equals(msg.getString("from"))) {
                throw new Refusal(403, "msg.from must be the sending user");
            }
            JSONObject item = new JSONObject();
            item.put("seq", ++lastSeq);
            item.put("msg", msg);
            mailbox(msg.getString("to")).add(item);
            reply.put("seq", lastSeq);
            return reply;
        }
        if (op.equals("poll")) {
            long after = request.getLongValue("after");
            List<JSONObject> mailbox = mailbox(user);
            while (!mailbox.isEmpty() && mailbox.get(0).getLongValue("seq") <= after) {
                mailbox.remove(0);
            }
            reply.put("messages", new JSONArray(new ArrayList<Object>(mailbox.subList(0, Math.min(mailbox.size(), MAX_BATCH)))));
            return reply;
        }
        throw new Refusal(404, "no such operation: " + op);
    }

    private List<JSONObject> mailbox(String user) {
        List<JSONObject> mailbox = mailboxes.get(user);
        if (mailbox == null) {
            mailbox = new ArrayList<JSONObject>();
            mailboxes.put(user, mailbox);
        }
        return mailbox;
    }

    /** A request answered with an error status and reason. */
    static class Refusal extends RuntimeException {

        final int code;

        Refusal(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    /** The request body; a body longer than limit is refused (413). */
    static byte[] readBody(HttpExchange exchange, int limit) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
            if (body.size() > limit) {
                throw new Refusal(413, "request larger than " + limit + " bytes");
            }
        }
        return body.toByteArray();
    }

    static void respond(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
