// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/** A row of the table named by the subclass's @Table; columns are its @Column fields. */
public abstract class Model {
    private Long mId = null;

    public Model() {
    }

    final void setRowId(long id) {
        mId = id;
    }

    /** Inserts the row, or updates it when it has a row id; returns the row id. */
    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = Cache.openDatabase(getClass());
        if (mId == null) {
            long id = db.insert(info.getName(), null, info.toValues(this));
            if (id != -1) mId = id;
        } else {
            db.update(info.getName(), info.toValues(this), TableInfo.ID + " = ?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }
}
