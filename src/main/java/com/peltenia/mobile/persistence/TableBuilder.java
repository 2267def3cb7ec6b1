package com.peltenia.mobile.persistence;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the SQL for entity tables. A table is named by the entity's simple class name; column 0
 * is _id, followed by one column per stored field.
 */
public class TableBuilder {

    /** SQLite column type of each field type that can be stored. */
    public static final Map<Class<?>, String> TYPES = new HashMap<Class<?>, String>();

    static {
        TYPES.put(long.class, "INTEGER");
        TYPES.put(int.class, "INTEGER");
        TYPES.put(short.class, "INTEGER");
        TYPES.put(byte.class, "INTEGER");
        TYPES.put(boolean.class, "INTEGER");
        TYPES.put(float.class, "REAL");
        TYPES.put(double.class, "REAL");
        TYPES.put(String.class, "TEXT");
        TYPES.put(byte[].class, "BLOB");
    }

    /**
     * Public, non-static, non-transient fields of the entity, nested entities included.
     */
    public static List<Field> getAllField(Entity entity) {
        List<Field> list = new ArrayList<Field>();
        for (Field field : entity.getClass().getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)) {
                list.add(field);
            }
        }
        return list;
    }

    /**
     * The fields stored as columns: public, non-static, non-transient and of a type in TYPES.
     * _id and _status are not public, so they are never among them.
     */
    public static List<Field> getValidField(Class<?> clazz) {
        List<Field> list = new ArrayList<Field>();
        for (Field field : clazz.getFields()) {
            int mod = field.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
                    && TYPES.containsKey(field.getType())) {
                list.add(field);
            }
        }
        return list;
    }

    public static String createSQLStatement(Class<? extends Entity> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
                .append(clazz.getSimpleName())
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : getValidField(clazz)) {
            sql.append(',').append(field.getName()).append(' ').append(TYPES.get(field.getType()));
            if (field.isAnnotationPresent(defaultzero.class)) {
                sql.append(" DEFAULT 0");
            }
        }
        return sql.append(')').toString();
    }

    public static String addColumn(String table, String column, String type, boolean defaultZero) {
        return "ALTER TABLE " + table + " ADD COLUMN " + column + " " + type
                + (defaultZero ? " DEFAULT 0" : "");
    }

    public static String dropSQLStatement(String table) {
        return "DROP TABLE IF EXISTS " + table;
    }
}
