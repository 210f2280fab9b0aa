package ru.pelvaFen.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import ru.pelvaFen.R;

/**
 * Tells how to grant the SD card in the system folder picker; its button opens that picker
 * through the host activity.
 */
public class HintSDCardDialogFragment extends DialogFragment {

    public interface IHintSDCardDialog {
        void onHintSdCardDialogClick();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireActivity(), R.style.DialogDarkStyle)
                .setTitle(R.string.sd_card)
                .setMessage(R.string.lbl_hint_sd_card)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    if (getActivity() instanceof IHintSDCardDialog)
                        ((IHintSDCardDialog) getActivity()).onHintSdCardDialogClick();
                })
                .create();
    }
}
