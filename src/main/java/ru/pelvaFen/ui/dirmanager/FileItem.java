package ru.pelvaFen.ui.dirmanager;

import java.io.File;

/**
 * One row of the folder picker: a file or folder (TYPE_FILE) or the "..." parent entry (TYPE_UP).
 */
public class FileItem {
    public static final int TYPE_FILE = 0;
    public static final int TYPE_UP = 1;

    private final File file;
    private final int type;

    public FileItem(File file, int type) {
        this.file = file;
        this.type = type;
    }

    public File getFile() {
        return file;
    }

    public int getType() {
        return type;
    }
}
