// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.query;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** UPDATE table SET ... WHERE ...; ? in set and where take the given args in order. */
public final class Update {
    private final Class<? extends Model> mType;
    private String mSet;
    private String mWhere;
    private final List<Object> mArgs = new ArrayList<>();

    public Update(Class<? extends Model> type) {
        mType = type;
    }

    public Update set(String set, Object... args) {
        mSet = set;
        Sql.addArgs(mArgs, args);
        return this;
    }

    public Update where(String where, Object... args) {
        mWhere = where;
        Sql.addArgs(mArgs, args);
        return this;
    }

    public void execute() {
        String sql = "UPDATE " + TableInfo.of(mType).getName() + " SET " + mSet
                + (mWhere != null ? " WHERE " + mWhere : "");
        Cache.openDatabase(mType).execSQL(sql, mArgs.toArray());
    }
}
