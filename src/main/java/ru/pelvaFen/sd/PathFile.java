package ru.pelvaFen.sd;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An IFile over a plain folder path. Its files are handed out as DocumentFile.fromFile.
 */
public class PathFile extends IFile {

    @Override
    public DocumentFile getCurrentDir() {
        return DocumentFile.fromFile(new File(root));
    }

    /**
     * Null when the folder has no file of that name, as DocumentFile.findFile does.
     */
    @Override
    public DocumentFile getFile(String name) {
        File file = new File(root, name);
        return file.exists() ? DocumentFile.fromFile(file) : null;
    }

    @Override
    public DocumentFile[] listFiles() {
        return getCurrentDir().listFiles();
    }

    @Override
    public DocumentFile[] listFilesWithFilter() {
        List<DocumentFile> files = new ArrayList<>();
        for (DocumentFile f : listFiles()) {
            if (f.isFile() && DocFIle.isValid(f.getName())) files.add(f);
        }
        return files.toArray(new DocumentFile[0]);
    }

    @Override
    public boolean removeFile(String filename) {
        return new File(root, filename).delete();
    }

    @Override
    public void setRoot(String path) {
        this.root = path;
    }
}
