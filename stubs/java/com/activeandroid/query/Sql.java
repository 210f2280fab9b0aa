// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.query;

import java.util.List;

/** Turns query arguments into SQLite values (booleans as 1/0). */
final class Sql {
    private Sql() {
    }

    static void addArgs(List<Object> to, Object[] args) {
        if (args == null) return;
        for (Object a : args) {
            to.add(a instanceof Boolean ? ((Boolean) a ? 1 : 0) : a);
        }
    }

    static String[] strings(List<Object> args) {
        if (args.isEmpty()) return null;
        String[] s = new String[args.size()];
        for (int i = 0; i < s.length; i++) s[i] = args.get(i) == null ? null : args.get(i).toString();
        return s;
    }
}
