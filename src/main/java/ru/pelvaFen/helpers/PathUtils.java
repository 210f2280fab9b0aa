package ru.pelvaFen.helpers;

import ru.pelvaFen.FonApplication;

/**
 * Paths of the downloaded wallpapers.
 */
public class PathUtils {

    /** The folder of downloads (a path or a document tree URI), as FonApplication keeps it. */
    public static String getDownloadedPath() {
        return FonApplication.sPathFolder;
    }
}
