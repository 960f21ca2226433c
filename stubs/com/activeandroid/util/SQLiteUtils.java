// Stand-in for ActiveAndroid's SQLiteUtils: a small working replacement of the members this app
// calls, written for this build, plus the table helpers the other stand-in classes share.
package com.activeandroid.util;

import android.database.Cursor;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class SQLiteUtils {
    private SQLiteUtils() {
    }

    public static void execSql(String sql, Object[] bindArgs) {
        ActiveAndroid.getDatabase().execSQL(sql, bindArgs == null ? new Object[0] : bindArgs);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Model> List<T> rawQuery(Class<? extends Model> type, String sql, String[] args) {
        List<T> list = new ArrayList<>();
        Cursor cursor = ActiveAndroid.getDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                Model model = type.newInstance();
                model.loadFromCursor(cursor);
                list.add((T) model);
            }
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    public static String getTableName(Class<?> type) {
        // A class without @Table throws NullPointerException here, unlike ActiveAndroid, which
        // falls back to the class's simple name.
        return type.getAnnotation(Table.class).name();
    }

    /** The @Column fields of the class and its superclasses. */
    public static List<Field> getColumns(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    public static String createTableDefinition(Class<?> type) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(getTableName(type))
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : getColumns(type)) {
            // Only int, long and double fields get INTEGER or REAL; boolean and float fields
            // become TEXT, unlike ActiveAndroid, which stores them as INTEGER and REAL.
            Class<?> t = f.getType();
            sql.append(", ").append(f.getAnnotation(Column.class).name()).append(
                    t == int.class || t == Integer.class || t == long.class || t == Long.class ? " INTEGER"
                            : t == double.class || t == Double.class ? " REAL" : " TEXT");
        }
        return sql.append(")").toString();
    }
}
