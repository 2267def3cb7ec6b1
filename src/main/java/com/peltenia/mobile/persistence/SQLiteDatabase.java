/*
 * Wraps the platform database and passes each call straight through. A static start time, set by
 * beginTransactionLog, is logged as elapsed milliseconds by endTransactionLog.
 */
package com.peltenia.mobile.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import com.peltenia.app.util.LogUtil;

/**
 * The persistence layer's handle on an open android database: the calls EntityManager makes,
 * plus the timing log around column-change transactions.
 */
public class SQLiteDatabase {
    private static final String TAG = "SQLiteDatabase";
    /**
     * One value for the whole process, so endTransactionLog measures from the most recent
     * beginTransactionLog.
     */
    private static long transactionStart;

    private final android.database.sqlite.SQLiteDatabase db;

    public SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    public static void beginTransactionLog() {
        transactionStart = System.currentTimeMillis();
    }

    public static void endTransactionLog() {
        if (LogUtil.isColorLevel()) {
            LogUtil.d(TAG, 1, "[DB] transaction took "
                    + (System.currentTimeMillis() - transactionStart) + "ms");
        }
    }

    public void execSQL(String sql) {
        db.execSQL(sql);
    }

    public long insert(String table, ContentValues values) {
        // With a null nullColumnHack, empty values cannot be inserted. The platform returns -1 on
        // failure.
        return db.insert(table, null, values);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return db.update(table, values, whereClause, whereArgs);
    }

    public Cursor query(boolean distinct, String table, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        // A null column list reads all columns.
        return db.query(distinct, table, null, selection, selectionArgs, groupBy, having, orderBy,
                limit);
    }
}
