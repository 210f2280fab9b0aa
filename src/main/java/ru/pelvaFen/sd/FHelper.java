package ru.pelvaFen.sd;

/**
 * Turns a stored folder string into an IFile.
 */
public class FHelper {

    /**
     * A content URI (a tree picked in the system document picker) gives a DocFIle; any other
     * text is taken as a folder path.
     */
    public static IFile parse(String path) {
        IFile file = path != null && path.startsWith("content://") ? new DocFIle() : new PathFile();
        file.setRoot(path);
        return file;
    }
}
