package ru.pelvaFen.ui.helpers;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Shows one modal "please wait" dialog at a time.
 */
public class ProgressDialogHelper {
    private ProgressDialog mDialog;

    public void show(Context context, String message, boolean cancelable) {
        dismiss();
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(cancelable);
        mDialog.setIndeterminate(true);
        mDialog.show();
    }

    public void dismiss() {
        try {
            if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
        } catch (Exception e) {
            // the window of the dialog is already gone
        }
        mDialog = null;
    }
}
