/*
 * Counts request errors that happen while online and turns every three of them into the index of a
 * reserve domain to try.
 */
package ru.pelvaFen.helpers;

import android.content.Context;

import ru.pelvaFen.ui.utils.NetworkUtils;

public class DomainReserveHelper {

    private static final int LIMIT = 3;
    private static DomainReserveHelper mInstance;
    private Context mContext;

    private int tryCount;

    private DomainReserveHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Keeps the context from the first call and ignores contexts passed later.
     */
    public static DomainReserveHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DomainReserveHelper(context);
        }

        return mInstance;
    }


    /**
     * Example: 3 errors give 0 and 6 give 1; below 3 errors it returns -1, a case that
     * needSupportDomain rules out.
     */
    public int getNextDomainIndex() {
        return (tryCount / LIMIT) - 1;
    }

    public boolean needSupportDomain() {
        return tryCount >= LIMIT;
    }

    public void reset() {
        tryCount = 0;
    }

    public void trackError() {
        // Errors count only while NetworkUtils reports a connection; offline no server can help.
        if (!NetworkUtils.isInternetConnection(mContext)) return;

        tryCount++;
    }
}
