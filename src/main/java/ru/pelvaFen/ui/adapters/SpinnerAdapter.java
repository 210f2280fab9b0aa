/*
 * Adapter that shows a fixed string array in a spinner, using the platform's simple layouts for
 * the closed spinner and its dropdown rows.
 */
package ru.pelvaFen.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * Spinner of plain text items.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {
    public SpinnerAdapter(Context context, String[] items) {
        super(context, android.R.layout.simple_spinner_item, items);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}
