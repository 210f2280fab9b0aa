// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Cache;
import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/** The FROM part of a Select or Delete: where/orderBy, then execute. */
public final class From {
    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<Object> mArgs = new ArrayList<>();
    private String mOrderBy;
    /**
     * Only executeSingle sets the limit in this stub; ActiveAndroid's From also has a public limit
     * method.
     */
    private String mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    /** Conditions given in several calls are joined with AND; ? takes the next of args. */
    public From where(String clause, Object... args) {
        if (mWhere.length() > 0) mWhere.append(" AND ");
        mWhere.append('(').append(clause).append(')');
        Sql.addArgs(mArgs, args);
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> List<T> execute() {
        SQLiteDatabase db = Cache.openDatabase(mType);
        TableInfo info = TableInfo.of(mType);
        String where = mWhere.length() > 0 ? mWhere.toString() : null;
        if (mDelete) {
            db.execSQL("DELETE FROM " + info.getName() + (where != null ? " WHERE " + where : ""), mArgs.toArray());
            return null;
        }
        List<T> result = new ArrayList<>();
        Cursor c = db.query(info.getName(), null, where, Sql.strings(mArgs), null, null, mOrderBy, mLimit);
        try {
            while (c.moveToNext()) result.add((T) info.load(c));
        } finally {
            c.close();
        }
        return result;
    }

    public <T extends Model> T executeSingle() {
        mLimit = "1";
        List<T> list = execute();
        return list == null || list.isEmpty() ? null : list.get(0);
    }
}
