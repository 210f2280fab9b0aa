/*
 * Callbacks from the folder picker: a row was chosen, or the user stepped up to the parent.
 */
package ru.pelvaFen.ui.dirmanager;

public interface OnFolderSelectListener {
    void onFolderClick(FileItem fileItem);

    void onFolderUp();
}
