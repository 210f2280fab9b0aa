package ru.pelvaFen.ui.helpers;

import ru.pelvaFen.FonApplication;

/**
 * Subscription state of the user.
 */
public class SubsHelper {

    /** 1 - a bought subscription (no ads), 0 - none. */
    public static void setSubscritionPro(int status) {
        FonApplication.SUBSCRIBED_STATUS = status;
    }
}
