// Stand-in for ActiveAndroid's Update, written for this build: new Update(Model class)
// .set(clause, args).where(clause, args).execute(), the arguments bound as SQL parameters.
package com.activeandroid.query;

import com.activeandroid.Model;
import com.activeandroid.util.SQLiteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Update {
    private final Class<? extends Model> mType;
    private String mSet;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<>();

    public Update(Class<? extends Model> table) {
        mType = table;
    }

    public Update set(String set, Object... args) {
        mSet = set;
        // Set arguments go ahead of where arguments, so where may be called first here; in
        // ActiveAndroid, where follows set.
        mArgs.addAll(0, Arrays.asList(args));
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        mArgs.addAll(Arrays.asList(args));
        return this;
    }

    public void execute() {
        SQLiteUtils.execSql("UPDATE " + SQLiteUtils.getTableName(mType) + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : ""), mArgs.toArray());
    }
}
