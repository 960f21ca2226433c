// Stand-in for ActiveAndroid's Model: a small working replacement of the members this app calls,
// written for this build. A row's key is the column _id; the @Column fields are its values.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.util.SQLiteUtils;

import java.lang.reflect.Field;

public abstract class Model {
    private Long mId;

    public final Long getId() {
        return mId;
    }

    /** Inserts the row on the first save, updates it afterwards. */
    public final void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : SQLiteUtils.getColumns(getClass())) {
                Object value = field.get(this);
                values.put(field.getAnnotation(Column.class).name(), value == null ? null : String.valueOf(value));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = SQLiteUtils.getTableName(getClass());
        if (mId == null) {
            mId = ActiveAndroid.getDatabase().insert(table, null, values);
        } else {
            ActiveAndroid.getDatabase().update(table, values, "_id=?", new String[]{String.valueOf(mId)});
        }
    }

    public final void loadFromCursor(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        try {
            for (Field field : SQLiteUtils.getColumns(getClass())) {
                int i = cursor.getColumnIndex(field.getAnnotation(Column.class).name());
                if (i < 0 || cursor.isNull(i)) continue;
                Class<?> type = field.getType();
                if (type == int.class || type == Integer.class) {
                    field.set(this, cursor.getInt(i));
                } else if (type == long.class || type == Long.class) {
                    field.set(this, cursor.getLong(i));
                } else if (type == double.class || type == Double.class) {
                    field.set(this, cursor.getDouble(i));
                } else {
                    field.set(this, cursor.getString(i));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Two models are equal when they are rows of the same table with the same _id. */
    @Override
    public boolean equals(Object obj) {
        if (mId == null || obj == null || obj.getClass() != getClass()) return this == obj;
        return mId.equals(((Model) obj).mId);
    }

    @Override
    public int hashCode() {
        return mId == null ? super.hashCode() : getClass().hashCode() * 31 + mId.hashCode();
    }
}
