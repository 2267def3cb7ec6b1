package com.peltenia.mobile.persistence;

/**
 * Wraps the android open helper built by an EntityManagerFactory and hands out the
 * persistence layer's SQLiteDatabase.
 */
public class SQLiteOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;

    public SQLiteOpenHelper(android.database.sqlite.SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    /**
     * Throws when the database cannot be opened (the inner helper then returns null).
     */
    public SQLiteDatabase getWritableDatabase() {
        android.database.sqlite.SQLiteDatabase db = helper.getWritableDatabase();
        if (db == null) {
            throw new IllegalStateException("database " + helper.getDatabaseName() + " cannot be opened");
        }
        return new SQLiteDatabase(db);
    }
}
