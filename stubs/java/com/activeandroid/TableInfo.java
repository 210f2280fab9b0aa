// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid;

import android.content.ContentValues;
import android.database.Cursor;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The table of a model class as read from its @Table and @Column annotations. */
public final class TableInfo {
    public static final String ID = "Id";
    private static final Map<Class<?>, TableInfo> sInfos = new HashMap<>();

    private final Class<? extends Model> mType;
    private final String mName;
    private final List<Field> mFields = new ArrayList<>();

    private TableInfo(Class<? extends Model> type) {
        mType = type;
        Table table = type.getAnnotation(Table.class);
        mName = table != null ? table.name() : type.getSimpleName();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.isAnnotationPresent(Column.class)) {
                    f.setAccessible(true);
                    mFields.add(f);
                }
            }
        }
    }

    public static synchronized TableInfo of(Class<? extends Model> type) {
        TableInfo info = sInfos.get(type);
        if (info == null) {
            info = new TableInfo(type);
            sInfos.put(type, info);
        }
        return info;
    }

    public String getName() {
        return mName;
    }

    private static String columnName(Field f) {
        String name = f.getAnnotation(Column.class).name();
        return name.isEmpty() ? f.getName() : name;
    }

    /** The models' columns are int, long, boolean or String. */
    private static String sqlType(Class<?> t) {
        // Every field type other than int, long and boolean, float and double included, gets TEXT
        // here, while ActiveAndroid gives floating-point columns the REAL type.
        return t == int.class || t == long.class || t == boolean.class ? "INTEGER" : "TEXT";
    }

    public String createSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(mName)
                .append(" (").append(ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field f : mFields) {
            Column c = f.getAnnotation(Column.class);
            sb.append(", ").append(columnName(f)).append(' ').append(sqlType(f.getType()));
            if (c.unique()) sb.append(" UNIQUE ON CONFLICT ").append(c.onUniqueConflicts().name());
        }
        return sb.append(")").toString();
    }

    public ContentValues toValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Field f : mFields) {
                String col = columnName(f);
                Object v = f.get(model);
                if (v == null) values.putNull(col);
                else if (v instanceof Boolean) values.put(col, (Boolean) v ? 1 : 0);
                else if (v instanceof Integer) values.put(col, (Integer) v);
                else if (v instanceof Long) values.put(col, (Long) v);
                else values.put(col, v.toString());
            }
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return values;
    }

    @SuppressWarnings("unchecked")
    public <T extends Model> T load(Cursor cursor) {
        try {
            Constructor<? extends Model> ctor = mType.getDeclaredConstructor();
            ctor.setAccessible(true);
            Model model = ctor.newInstance();
            model.setRowId(cursor.getLong(cursor.getColumnIndexOrThrow(ID)));
            // Only int, long, boolean and String fields are read back in this stub; ActiveAndroid
            // also reads other field types, such as floating-point ones.
            for (Field f : mFields) {
                int i = cursor.getColumnIndex(columnName(f));
                if (i < 0) continue;
                Class<?> t = f.getType();
                if (cursor.isNull(i)) {
                    if (!t.isPrimitive()) f.set(model, null);
                } else if (t == boolean.class) f.set(model, cursor.getInt(i) != 0);
                else if (t == int.class) f.set(model, cursor.getInt(i));
                else if (t == long.class) f.set(model, cursor.getLong(i));
                else f.set(model, cursor.getString(i));
            }
            return (T) model;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
