package ru.pelvaFen.ui.activities;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import ru.pelvaFen.ui.helpers.ProgressDialogHelper;

/**
 * Base screen of the app: error snackbars (ErrorBaseActivity), toolbar and a progress dialog.
 */
public class BaseActivity extends ErrorBaseActivity {
    protected ProgressDialogHelper mProgressDialogHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProgressDialogHelper = new ProgressDialogHelper();
    }

    public void setupToolbar(Toolbar toolbar) {
        if (toolbar != null) setSupportActionBar(toolbar);
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialogHelper != null) mProgressDialogHelper.dismiss();
        super.onDestroy();
    }
}
