/*
 * Callback that carries the folder path after it has been changed as text.
 */
package ru.pelvaFen.ui.dirmanager;

public interface OnTxtFolderChangedListener {
    void onTxtFolderChanged(String folder);
}
