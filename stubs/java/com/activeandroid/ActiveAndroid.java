// Stand-in for the ActiveAndroid ORM (com.activeandroid), which no registry here serves.
package com.activeandroid;

import android.content.Context;

public final class ActiveAndroid {
    private ActiveAndroid() {
    }

    /** Opens the app database; tables are made per model on first use. */
    public static void initialize(Context context) {
        Cache.initialize(context);
    }
}
