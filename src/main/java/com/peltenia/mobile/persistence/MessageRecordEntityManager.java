/*
 * Rebuilds an entity from the current cursor row by reflection, overriding the base EntityManager
 * mapping so that the msgType and msgData columns are never copied into fields. Each field with a
 * column of the same name is set through a type switch. Nested Entity fields are filled by the
 * two-argument cursor2Entity overload. The entity's _status records whether a row id was read for
 * a named table.
 */
package com.peltenia.mobile.persistence;

import android.database.Cursor;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;

public class MessageRecordEntityManager extends EntityManager {



    public MessageRecordEntityManager(SQLiteOpenHelper sqli) {
        super(sqli);
    }

    /**
     * 将Cursor转换为Entity对象
     * 
     * @param clazz
     * @param table
     * @param c
     * @return
     */
    @Override
    @SuppressWarnings("unchecked")
    public Entity cursor2Entity(Class<? extends Entity> clazz, String table, Cursor c) {

        // A new cursor sits before the first row, so moving it lets callers pass an unpositioned
        // cursor; a cursor already on a row is read where it stands.
        if (c.isBeforeFirst()) {
            c.moveToFirst();
        }

        Entity entity = null;

        // Stays -1 when there is no _id column or reading it throws, and that later decides
        // _status.
        long id = -1;
        try {
            int index = c.getColumnIndex("_id");
            if (index >= 0) {
                id = c.getLong(index);
            }
        } catch (Exception e) {
        }

        int msgTypeIndex = c.getColumnIndex("msgType");
        int msgDataIndex = c.getColumnIndex("msgData");

        try {
            entity = clazz.newInstance();
            if (entity != null) {
                entity._id = id;
                Field field;
                List<Field> allField = TableBuilder.getAllField(entity);
                for (Iterator<Field> iter = allField.iterator(); iter.hasNext();) {
                    field = iter.next();
                    Class<?> ftype = field.getType();
                    // A nested Entity field is built from the same cursor row and always marked
                    // 1002.
                    if (Entity.class.isAssignableFrom(ftype)) {
                        Entity child = cursor2Entity(
                                (Class<? extends Entity>) ftype, c);
                        child._status = 1002;
                        field.setAccessible(true);
                        field.set(entity, child);
                    }
                    String fname = field.getName();
                    int col = c.getColumnIndex(fname);
                    if ((msgTypeIndex != -1 && col == msgTypeIndex)
                            || (msgDataIndex != -1 && col == msgDataIndex)) {
                        // msgType and msgData columns are not mapped to fields
                    } else if (col != -1) {
                        if (!field.isAccessible()) {
                            field.setAccessible(true);
                        }
                        // Only the types listed here are copied; a field of any other type keeps
                        // the value set by its constructor. A byte is read with getShort and
                        // truncated, so a stored 300 becomes 44. A boolean is true for any
                        // non-zero int.
                        if (ftype == long.class) {
                            field.set(entity, c.getLong(col));
                        } else if (ftype == int.class) {
                            field.set(entity, c.getInt(col));
                        } else if (ftype == String.class) {
                            field.set(entity, c.getString(col));
                        } else if (ftype == byte.class) {
                            field.set(entity, (byte) c.getShort(col));
                        } else if (ftype == byte[].class) {
                            field.set(entity, c.getBlob(col));
                        } else if (ftype == short.class) {
                            field.set(entity, c.getShort(col));
                        } else if (ftype == boolean.class) {
                            field.set(entity, c.getInt(col) != 0);
                        } else if (ftype == float.class) {
                            field.set(entity, c.getFloat(col));
                        } else if (ftype == double.class) {
                            field.set(entity, c.getDouble(col));
                        }
                    }
                }
            }
            // For example, a row with _id 7 read for table "msg" gets 1001; the same row with a
            // null table, or a row with no _id column, gets 1002.
            if (id != -1 && table != null) {
                entity._status = 1001;
            } else {
                entity._status = 1002;
            }
            entity.postRead();
        } catch (Exception e) {
            entity = null;
        }
        return entity;
    }

}
