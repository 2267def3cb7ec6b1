package com.peltenia.mobile.persistence;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes entities, one table per entity class named by its simple name. A table is
 * created the first time its class is used, and after it has been dropped.
 */
public class EntityManager {
    private SQLiteOpenHelper dbHelper;
    private SQLiteDatabase db;

    public EntityManager(SQLiteOpenHelper h) {
        this.dbHelper = h;
    }

    /**
     * Opens the database on first use and makes sure the class's table exists; returns the table
     * name.
     */
    private String prepare(Class<? extends Entity> clazz) {
        open().execSQL(TableBuilder.createSQLStatement(clazz));
        return clazz.getSimpleName();
    }

    private SQLiteDatabase open() {
        if (db == null) {
            db = dbHelper.getWritableDatabase();
        }
        return db;
    }

    /**
     * Arguments as in android's SQLiteDatabase.query(distinct, table, columns, ...), all columns
     * being read. Gives an empty list when nothing matches.
     */
    public List<? extends Entity> query(Class<? extends Entity> clazz, boolean distinct,
            String selection, String[] selectionArgs, String groupBy, String having,
            String orderBy, String limit) {
        String table = prepare(clazz);
        List<Entity> list = new ArrayList<Entity>();
        Cursor c = db.query(distinct, table, selection, selectionArgs, groupBy, having, orderBy,
                limit);
        try {
            while (c.moveToNext()) {
                Entity entity = cursor2Entity(clazz, table, c);
                if (entity != null) {
                    list.add(entity);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * Inserts the entity; on success it takes the new row id and status 1001, so the next save
     * of the same object is an update.
     */
    public void persist(Entity entity) {
        String table = prepare(entity.getClass());
        long id = db.insert(table, toValues(entity));
        if (id != -1) {
            entity._id = id;
            entity._status = 1001;
        }
    }

    public void update(Entity entity) {
        String table = prepare(entity.getClass());
        db.update(table, toValues(entity), "_id=?", new String[] { String.valueOf(entity._id) });
    }

    public void drop(Class<? extends Entity> clazz) {
        open().execSQL(TableBuilder.dropSQLStatement(clazz.getSimpleName()));
    }

    /**
     * Releases this manager. The android database stays open: it is shared by every manager of
     * the factory, on every thread.
     */
    public void close() {
        db = null;
        dbHelper = null;
    }

    private ContentValues toValues(Entity entity) {
        ContentValues values = new ContentValues();
        try {
            for (Field field : TableBuilder.getValidField(entity.getClass())) {
                String name = field.getName();
                Object v = field.get(entity);
                if (v == null) {
                    values.putNull(name);
                } else if (v instanceof String) {
                    values.put(name, (String) v);
                } else if (v instanceof byte[]) {
                    values.put(name, SecurityUtile.xor((byte[]) v));
                } else if (v instanceof Boolean) {
                    values.put(name, (Boolean) v);
                } else if (v instanceof Float || v instanceof Double) {
                    values.put(name, ((Number) v).doubleValue());
                } else {
                    values.put(name, ((Number) v).longValue());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public Entity cursor2Entity(Class<? extends Entity> clazz, Cursor c) {
        return cursor2Entity(clazz, null, c);
    }

    /**
     * Builds an entity from the cursor's current row. It gets status 1001 when read from a table
     * with an _id, 1002 otherwise; null when the class cannot be filled.
     */
    public Entity cursor2Entity(Class<? extends Entity> clazz, String table, Cursor c) {
        Entity entity;
        try {
            entity = clazz.newInstance();
            int index = c.getColumnIndex("_id");
            if (index >= 0) {
                entity._id = c.getLong(index);
            }
            for (Field field : TableBuilder.getValidField(clazz)) {
                int col = c.getColumnIndex(field.getName());
                if (col == -1) {
                    continue;
                }
                Class<?> type = field.getType();
                if (type == long.class) {
                    field.setLong(entity, c.getLong(col));
                } else if (type == int.class) {
                    field.setInt(entity, c.getInt(col));
                } else if (type == short.class) {
                    field.setShort(entity, c.getShort(col));
                } else if (type == byte.class) {
                    field.setByte(entity, (byte) c.getShort(col));
                } else if (type == boolean.class) {
                    field.setBoolean(entity, c.getInt(col) != 0);
                } else if (type == float.class) {
                    field.setFloat(entity, c.getFloat(col));
                } else if (type == double.class) {
                    field.setDouble(entity, c.getDouble(col));
                } else if (type == String.class) {
                    field.set(entity, c.getString(col));
                } else {
                    field.set(entity, c.getBlob(col));
                }
            }
            entity._status = (entity._id != -1 && table != null) ? 1001 : 1002;
            entity.postRead();
        } catch (Exception e) {
            entity = null;
        }
        return entity;
    }
}
