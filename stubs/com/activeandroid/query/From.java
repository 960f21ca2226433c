// Stand-in for ActiveAndroid's From: a small working replacement of the members this app calls,
// written for this build. The where arguments are bound as SQL parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

import java.util.List;

public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private String mWhere;
    private Object[] mArgs = new Object[0];
    private String mOrderBy;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause, Object... args) {
        mWhere = clause;
        mArgs = args;
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    /** The matching rows; a delete removes them and returns null. */
    public <T extends Model> List<T> execute() {
        return run("");
    }

    public <T extends Model> T executeSingle() {
        List<T> list = run(" LIMIT 1");
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    private <T extends Model> List<T> run(String limit) {
        String sql = " FROM " + SQLiteUtils.getTableName(mType) + (mWhere != null ? " WHERE " + mWhere : "");
        if (mDelete) {
            SQLiteUtils.execSql("DELETE" + sql, mArgs);
            return null;
        }
        String[] args = new String[mArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(mArgs[i]);
        }
        return SQLiteUtils.rawQuery(mType, "SELECT *" + sql + (mOrderBy != null ? " ORDER BY " + mOrderBy : "") + limit, args);
    }
}
