/*
 * Creates and manages the SQLite database used by the entity layer. build lazily creates one
 * SQLiteOpenHelperImpl, with a version read from the app manifest, and wraps it in this package's
 * SQLiteOpenHelper. The inner helper opens the database with a cursor factory that passes every
 * string through SecurityUtile.decode and every blob through SecurityUtile.xor. On a version
 * upgrade all user tables are dropped and recreated. checkColumnChange separately compares stored
 * table definitions with entity classes and adds missing columns.
 */
package com.peltenia.mobile.persistence;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteQuery;

import com.peltenia.app.App;
import com.peltenia.app.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class QQEntityManagerFactory extends EntityManagerFactory {
	/**
	 * Fallback used when the manifest's DBVersion is below 1.
	 */
	static final int DB_VERSION = 72;
	private static final int FLAG_CHECK_AUTHENTICATION = -1;

	protected SQLiteOpenHelper dbHelper;
	protected SQLiteOpenHelperImpl mInnerDbHelper;
	protected int dbVersion = 1;
	protected String TAG = "QQEntityManagerFactory";
	protected boolean bUpdated = false;
	public String name;

	public QQEntityManagerFactory(String name) {
		super(name);
		this.name = name;
	}

	public boolean isUpdated() {
		return bUpdated;
	}

	@Override
	public SQLiteOpenHelper build(String name) {
		// Created once per factory; later calls, even with another name, return the first helper.
		if (dbHelper == null) {
			try {
				Context ctx = App.getInstance().getApplicationContext();
				ApplicationInfo ai = ctx.getPackageManager()
						.getApplicationInfo(ctx.getPackageName(),
								PackageManager.GET_META_DATA);
				// If the meta-data or its DBVersion entry is missing, the cast or unboxing throws.
				// The empty catch swallows it, and dbVersion keeps its initial 1. A stored 0 or a
				// negative value is replaced by 72, while DBVersion 75 opens as version 75.
				this.dbVersion = (Integer) ai.metaData.get("DBVersion");
				if (dbVersion < 1) {
					dbVersion = DB_VERSION;
				}
			} catch (Exception ex) {
			}
			int localVersion = this.dbVersion;
			// Adds the .db suffix, so build("abc") opens abc.db.
			name = name + ".db";
			if (localVersion < 1) {
				localVersion = DB_VERSION;
			}
			this.mInnerDbHelper = new SQLiteOpenHelperImpl(name, null,
					localVersion);
			this.dbHelper = new SQLiteOpenHelper(mInnerDbHelper);
		}
		return dbHelper;
	}

	/**
	 * Does nothing in this class. It runs from onCreate, including the onCreate call after
	 * dropAllTable.
	 */
	protected void createDatabase(android.database.sqlite.SQLiteDatabase db) {

	}

	protected void upgradeDatabase(android.database.sqlite.SQLiteDatabase db, int oldVersion,
			int newVersion) {
		// Every upgrade, whatever the two versions are, drops all user tables and recreates them
		// through onCreate, so stored rows are lost on any version change.
		mInnerDbHelper.dropAllTable(db);
	}

	protected String getPackageName() {
		return "com.peltenia.mobile";
	}

	/**
	 * Only adds columns. A field that is in the entity class but not in the stored CREATE
	 * statement gets a statement from TableBuilder.addColumn. Columns that no longer have a field
	 * stay in place.
	 */
	public static void checkColumnChange(String packageName, android.database.sqlite.SQLiteDatabase db) {
		String sql = "select distinct tbl_name from Sqlite_master";
		Cursor c = db.rawQuery(sql, null);
		String table;
		List<String> allStatement = new ArrayList<String>();
		if (c != null) {
			while (c.moveToNext()) {
				table = c.getString(0);
				table = SecurityUtile.decode(table);
				String SQL_GET_TABLE_ATTR = "select sql from sqlite_master where type=? and name=?";
				Cursor cursor = db.rawQuery(SQL_GET_TABLE_ATTR, new String[] {
						"table", table });
				if (cursor != null) {
					try {
						// A table maps to the class packageName + "." + table. A table with no
						// such class throws ClassNotFoundException and is skipped.
						Class<?> clazz = Class.forName(packageName + "."
								+ table);
						List<Field> list = TableBuilder.getValidField(clazz);
						if (cursor.moveToFirst()) {
							String createSql = cursor.getString(0);
							createSql = SecurityUtile.decode(createSql);
							// The CREATE text is split on commas, and the first word of each piece
							// is taken as a column name. Piece 0, which starts with the CREATE
							// TABLE header, is skipped because the loop starts at index 1.
							String[] columns = createSql.split(",");
							for (Field field : list) {
								boolean find = false;
								for (int i = 1; i < columns.length; ++i) {
									String column = columns[i].trim();
									String fieldName = column.split(" ")[0];
									if (field.getName().equals(fieldName)) {
										find = true;
										break;
									}
								}
								if (!find) {
									// A field annotated with defaultzero asks addColumn to add a
									// default.
									boolean needSetDefault = false;
									if (field
											.isAnnotationPresent(defaultzero.class)) {
										needSetDefault = true;
									}
									String sqlstate = TableBuilder.addColumn(
											table, field.getName(),
											TableBuilder.TYPES.get(field.getType()),needSetDefault);
									allStatement.add(sqlstate);
								}
							}
						}
					} catch (ClassNotFoundException e) {
					}
					cursor.close();
				}
			}
			c.close();
		}
		// Runs only after both cursors are closed, and inside one transaction, so a failing
		// statement rolls back those already run.
		SQLiteDatabase.beginTransactionLog();
		db.beginTransaction();
		try {
			for (String statement : allStatement) {
				db.execSQL(statement);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			SQLiteDatabase.endTransactionLog();
		}
	}

	private class Factory implements CursorFactory {
		@Override
		public Cursor newCursor(android.database.sqlite.SQLiteDatabase db, SQLiteCursorDriver masterQuery, String editTable,
				SQLiteQuery query) {
			// A string that fails to decode is returned as stored.
			return new SQLiteCursor(db, masterQuery, editTable, query) {
				@Override
				public String getString(int columnIndex) {
					String str = super.getString(columnIndex);
					try {
						str = SecurityUtile.decode(str);
					} catch (Exception e) {
					}
					return str;
				}

				@Override
				public byte[] getBlob(int columnIndex) {
					byte[] bytes = super.getBlob(columnIndex);
					return SecurityUtile.xor(bytes);
				}

			};
		}
	}

	/**
	 * Wraps the Android helper. It caches the last readable and writable handles for close, and
	 * the last opened database for the no-argument dropAllTable.
	 */
	protected class SQLiteOpenHelperImpl extends android.database.sqlite.SQLiteOpenHelper {
		private android.database.sqlite.SQLiteDatabase dbR;
		private android.database.sqlite.SQLiteDatabase dbW;
		private String databaseName;
		private android.database.sqlite.SQLiteDatabase mInnerDb;

		public SQLiteOpenHelperImpl(String name,
				CursorFactory factory,
				int version) {
			// The factory argument is not used; every cursor comes from the decoding Factory.
			super(App.getInstance().getApplicationContext(), name, new Factory(), version);
			this.databaseName = name;
		}

		@Override
		public void onCreate(android.database.sqlite.SQLiteDatabase db) {
			if (LogUtil.isColorLevel()) {
				LogUtil.d(TAG, 1, "[DB]" + databaseName + " onCreate");
			}
			QQEntityManagerFactory.this.createDatabase(db);
		}

		@Override
		public void onOpen(android.database.sqlite.SQLiteDatabase db) {
			super.onOpen(db);
			if (LogUtil.isColorLevel()) {
				LogUtil.d(TAG, 1, "[DB]" + databaseName + " onOpen");
			}
			// dropAllTable() with no argument uses this handle, so it only works after the
			// database has been opened once.
			this.mInnerDb = db;
		}

		public void dropAllTable() {
			dropAllTable(mInnerDb);
		}

		private void dropAllTable(android.database.sqlite.SQLiteDatabase db) {
			String[] tables = getAllTableName(db);
			if (tables != null) {
				for (String tb : tables) {
					// android_metadata and sqlite_sequence are internal tables of Android and
					// SQLite, so they are kept.
					if ("android_metadata".equals(tb)
							|| "sqlite_sequence".equals(tb)) {
						continue;
					}
					db.execSQL(TableBuilder.dropSQLStatement(tb));
				}
			}
			// Recreates the schema through onCreate, which calls createDatabase.
			this.onCreate(db);
		}

		@Override
		public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
			if (LogUtil.isColorLevel()) {
				LogUtil.d(TAG, 1, "[DB]" + databaseName
						+ " onUpgrade oldVersion: " + oldVersion
						+ " newVersion: " + newVersion);
			}
			QQEntityManagerFactory.this
					.upgradeDatabase(db, oldVersion, newVersion);
			if (LogUtil.isColorLevel()) {
				LogUtil.d(TAG, 1, "[DB] onUpgrade end");
			}
		}

		/**
		 * Left empty so that opening with a lower version than the stored one leaves the schema
		 * unchanged; the framework default would throw instead.
		 */
		@Override
		public void onDowngrade(android.database.sqlite.SQLiteDatabase db, int oldVersion,
				int newVersion) {
		}

		private String[] getAllTableName(android.database.sqlite.SQLiteDatabase db) {
			String sql = "select distinct tbl_name from Sqlite_master";
			Cursor c = db.rawQuery(sql, null);
			String[] tbs = null;
			int index = 0;
			// Returns null, not an empty array, when sqlite_master has no rows; dropAllTable
			// checks for that.
			if (c != null && c.moveToFirst()) {
				tbs = new String[c.getCount()];
				do {
					String tn = c.getString(0);
					tn = SecurityUtile.decode(tn);
					tbs[index++] = tn;
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
			return tbs;

		}

		@Override
		public void close() {
			try {
				// Each handle is closed only if it is still open, then cleared; any exception is
				// swallowed.
				if (this.dbR != null) {
					if (this.dbR.isOpen()) {
						this.dbR.close();
						this.dbR = null;
					}
				}
				if (this.dbW != null) {
					if (this.dbW.isOpen()) {
						this.dbW.close();
						this.dbW = null;
					}
				}
			} catch (Exception localException) {
			}
		}

		@Override
		public synchronized android.database.sqlite.SQLiteDatabase getWritableDatabase() {
			try {
				this.dbW = super.getWritableDatabase();
				// On failure the stack trace is printed and the previously cached handle, possibly
				// null, is returned.
				dbW.setLockingEnabled(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return this.dbW;
		}

		@Override
		public synchronized android.database.sqlite.SQLiteDatabase getReadableDatabase() {
			try {
				// Like getWritableDatabase but silent on failure, so callers can receive null.
				this.dbR = super.getReadableDatabase();
			} catch (Exception localException) {
			}
			return this.dbR;
		}
	}
}
