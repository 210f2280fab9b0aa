package ru.pelvaFen.ui.widgets;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The app's toast: shown in the middle of the screen.
 */
public class CustomToast {
    public static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = Toast.makeText(context, text, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }
}
