package ru.pelvaFen.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import ru.pelvaFen.FonApplication;
import ru.pelvaFen.sd.IFile;

/**
 * Copying, sizing and deleting of the download folder's files.
 */
public class StorageHelper {

    /**
     * Copies each file into the folder `to` under the same name. A name already there is skipped.
     */
    public static void copyFilesToDir(DocumentFile[] files, IFile to) throws IOException {
        if (files == null) return;
        ContentResolver resolver = FonApplication.getInstance().getContentResolver();
        for (DocumentFile file : files) {
            String name = file.getName();
            if (to.getFile(name) != null) continue;
            OutputStream out;
            if (to.isUri()) {
                DocumentFile created = to.getCurrentDir().createFile("image/jpeg", name);
                if (created == null) throw new IOException("Can't create " + name);
                out = resolver.openOutputStream(created.getUri());
            } else {
                out = new FileOutputStream(new File(to.getCurrentDir().getUri().getPath(), name));
            }
            copy(resolver.openInputStream(file.getUri()), out);
        }
    }

    public static boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Free bytes on the shared (external) storage.
     */
    public static long getFreeMemoryExternal(Context context) {
        return Environment.getExternalStorageDirectory().getUsableSpace();
    }

    /**
     * Free bytes in the app's internal storage.
     */
    public static long getFreeMemoryInternal(Context context) {
        return context.getFilesDir().getUsableSpace();
    }

    /**
     * Total size in bytes of the files under dir, its subfolders included.
     */
    public static long dirSize(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files == null) return dir.isFile() ? dir.length() : 0;
        for (File f : files) size += f.isDirectory() ? dirSize(f) : f.length();
        return size;
    }

    /**
     * Copies src (a file or a folder with all it holds) to dst.
     */
    public static void copyFolder(File src, File dst) throws IOException {
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) throw new IOException("Can't create " + dst);
            String[] children = src.list();
            if (children == null) return;
            for (String child : children) copyFolder(new File(src, child), new File(dst, child));
        } else {
            copy(new FileInputStream(src), new FileOutputStream(dst));
        }
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) for (File child : children) delete(child);
        file.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        if (in == null || out == null) throw new IOException("No stream");
        try {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
        } finally {
            in.close();
            out.close();
        }
    }
}
