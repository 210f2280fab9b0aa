package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

/**
 * A folder of wallpapers: either a document tree URI (DocFIle) or a plain folder path (PathFile).
 * FHelper.parse picks the kind from the text of the path.
 */
public abstract class IFile {

    /**
     * The tree URI string or the folder path.
     */
    protected String root;

    public abstract DocumentFile getCurrentDir();

    public abstract DocumentFile getFile(String name);

    public abstract DocumentFile[] listFiles();

    /**
     * Only the files whose names pass DocFIle.isValid.
     */
    public abstract DocumentFile[] listFilesWithFilter();

    public abstract boolean removeFile(String filename);

    public abstract void setRoot(String path);

    /**
     * True when root is a content URI (a folder granted through the system document picker).
     */
    public boolean isUri() {
        return root != null && root.startsWith("content://");
    }
}
