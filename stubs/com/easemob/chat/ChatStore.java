// Part of the Easemob chat SDK stand-in: the on-device message store of one chat user (SQLite),
// from which conversations are loaded at login and older pages by loadMoreMsgFromDB. Written for
// this project.
package com.easemob.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class ChatStore {

    private final SQLiteDatabase db;
    private final String owner;

    ChatStore(Context context, String owner) {
        this.owner = owner;
        db = context.openOrCreateDatabase("easemob_chat.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS message (owner TEXT NOT NULL, peer TEXT NOT NULL,"
                + " msgid TEXT NOT NULL, json TEXT NOT NULL, direct TEXT, status TEXT, unread INTEGER,"
                + " PRIMARY KEY (owner, msgid))");
    }

    void close() {
        db.close();
    }

    /** Stores the message; false when it is stored already. */
    boolean insert(String peer, EMMessage message) {
        ContentValues values = state(message);
        values.put("owner", owner);
        values.put("peer", peer);
        values.put("msgid", message.getMsgId());
        values.put("json", message.toJson().toJSONString());
        values.put("direct", message.direct.name());
        return db.insertWithOnConflict("message", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
    }

    /** Writes back the send status and the unread mark. */
    void update(EMMessage message) {
        db.update("message", state(message), "owner=? AND msgid=?", new String[] { owner, message.getMsgId() });
    }

    private static ContentValues state(EMMessage message) {
        ContentValues values = new ContentValues();
        values.put("status", message.status.name());
        values.put("unread", message.unread ? 1 : 0);
        return values;
    }

    void delete(String msgId) {
        db.delete("message", "owner=? AND msgid=?", new String[] { owner, msgId });
    }

    void deletePeer(String peer) {
        db.delete("message", "owner=? AND peer=?", new String[] { owner, peer });
    }

    void deleteAll() {
        db.delete("message", "owner=?", new String[] { owner });
    }

    void markAllRead(String peer) {
        ContentValues values = new ContentValues();
        values.put("unread", 0);
        db.update("message", values, "owner=? AND peer=? AND unread=1", new String[] { owner, peer });
    }

    List<String> peers() {
        List<String> peers = new ArrayList<String>();
        Cursor c = db.query(true, "message", new String[] { "peer" }, "owner=?", new String[] { owner },
                null, null, null, null);
        try {
            while (c.moveToNext()) {
                peers.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return peers;
    }

    int unreadCount(String peer) {
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM message WHERE owner=? AND peer=? AND unread=1",
                new String[] { owner, peer });
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * The newest messages with the peer that were stored before the message beforeMsgId (all of
     * them when it is null), at most limit, oldest first.
     */
    List<EMMessage> load(String peer, String beforeMsgId, int limit) {
        String selection = "owner=? AND peer=?";
        String[] args = { owner, peer };
        if (beforeMsgId != null) {
            selection += " AND rowid<(SELECT rowid FROM message WHERE owner=? AND msgid=?)";
            args = new String[] { owner, peer, owner, beforeMsgId };
        }
        List<EMMessage> page = new ArrayList<EMMessage>();
        Cursor c = db.query("message", new String[] { "json", "direct", "status", "unread" }, selection, args,
                null, null, "rowid DESC", String.valueOf(limit));
        try {
            while (c.moveToNext()) {
                EMMessage message = EMMessage.fromJson(JSON.parseObject(c.getString(0)),
                        EMMessage.Direct.valueOf(c.getString(1)));
                message.status = EMMessage.Status.valueOf(c.getString(2));
                message.unread = c.getInt(3) == 1;
                page.add(message);
            }
        } finally {
            c.close();
        }
        Collections.reverse(page);
        return page;
    }
}
