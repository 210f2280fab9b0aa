/*
 * Null or empty text fails first; otherwise the whole text must match Android's email pattern.
 */
package ru.pelvaFen.ui.utils;

import android.text.TextUtils;
import android.util.Patterns;

public class Validator {
    public static boolean isEmailValid(CharSequence email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
