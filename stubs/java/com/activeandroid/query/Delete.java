// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid.query;

import com.activeandroid.Model;

/** DELETE FROM the model's table. */
public final class Delete {
    public From from(Class<? extends Model> type) {
        return new From(type, true);
    }
}
