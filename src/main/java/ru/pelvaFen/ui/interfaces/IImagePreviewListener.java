package ru.pelvaFen.ui.interfaces;

import android.content.Intent;

/**
 * Opens the preview screen for an intent built by a grid.
 */
public interface IImagePreviewListener {
    void showImagePreview(Intent intent);
}
