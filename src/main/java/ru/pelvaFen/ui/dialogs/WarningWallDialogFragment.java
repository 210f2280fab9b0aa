package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.pelvaFen.R;

/**
 * Tells why auto change may stop working (the system stops background work to save battery).
 * Opened from the warning box of the auto change settings.
 */
public class WarningWallDialogFragment extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.warning)
                .setMessage(R.string.aw_warning_text)
                .setPositiveButton(R.string.aw_ok, (dialog, which) -> dismiss())
                .create();
    }
}
