/*
 * Base activity that shows error messages in a Snackbar, taken either from direct onError calls or
 * from local broadcasts with ACTION_ERROR. The receiver is registered in onResume and removed in
 * onPause, so only the activity in the foreground reacts to such broadcasts. On phones onCreate
 * locks the screen to portrait.
 */
package ru.pelvaFen.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;

import ru.pelvaFen.R;
import ru.pelvaFen.ui.interfaces.IErrorListener;

public class ErrorBaseActivity extends AppCompatActivity implements IErrorListener {
    /**
     * Local broadcast action; the message travels in the ERROR_MSG string extra.
     */
    public static final String ACTION_ERROR = "ru.pelvaFen.ui.activities.action.ERROR";
    public static final String ERROR_MSG = "ru.pelvaFen.ui.activities.ERROR_MSG";
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared ignoring case, although the filter in onResume already limits
            // delivery to this action.
            if (intent.getAction().equalsIgnoreCase(ACTION_ERROR)) {
                String msg = intent.getStringExtra(ERROR_MSG);
                if (!TextUtils.isEmpty(ERROR_MSG))
                    onError(msg);
                else onError("тестовая ошибка");
            }
        }
    };
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Failures during creation are printed and not rethrown, so the activity keeps running.
        try {
            super.onCreate(savedInstanceState);
            if (!getResources().getBoolean(R.bool.isTablet)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String msg) {
        ViewGroup viewGroup = (ViewGroup) ((ViewGroup) this
                .findViewById(android.R.id.content)).getChildAt(0);
        // A null message falls back to the generic error string resource.
        if (msg == null) msg = getString(R.string.error);
        // A new Snackbar is built and shown only when there is none yet or the current one is
        // not shown.
        if (snackbar == null || !snackbar.isShown()) {
            snackbar = Snackbar.make(viewGroup, msg, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Paired with the registration in onResume so broadcasts stop reaching a paused
            // activity.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            IntentFilter intentFilter = new IntentFilter(ACTION_ERROR);
            LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
