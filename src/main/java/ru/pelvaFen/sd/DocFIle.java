/*
 * Gives IFile access to a folder picked through the Storage Access Framework, with root holding
 * the folder's tree URI as a string. Each operation rebuilds the DocumentFile from root through
 * the FonApplication instance, so a new root set with setRoot takes effect at once. Listing with a
 * filter keeps only files whose names look like numbered JPEG images.
 */
package ru.pelvaFen.sd;

import android.net.Uri;

import androidx.documentfile.provider.DocumentFile;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.pelvaFen.FonApplication;

public class DocFIle extends IFile {

    public static boolean isValid(String name){
        // Needs the whole name to be an optional word character, 1 to 11 digits and a lower-case
        // ".jpg". So "a123.jpg" and "123.jpg" pass, "ab12.jpg" fails, and a 12-digit name also
        // passes because \w matches a digit.
        Pattern pattern = Pattern.compile("^[\\w]?[0-9]{1,11}\\.jpg$");
        Matcher matcher = pattern.matcher(name);
        if(matcher.find()) {
            return true;
        } else {
            return false;
        }
    }

    public DocumentFile getCurrentDir() {
        Uri rootUri = Uri.parse(root);
        return DocumentFile.fromTreeUri(FonApplication.getInstance(), rootUri);
    }

    @Override
    public DocumentFile getFile(String name){
        return getCurrentDir().findFile(name);
    }

    /**
     * сделаем красиводушно, что бы текст вообще как-то понятно читался
     */
    public String getFormattedFullPath() {
        String uri = getCurrentDir().getUri().toString();
        uri = uri.replace("%2F", "/");
        uri = uri.replace("%3A", ":");
        String[] paths = uri.split(":");
        return "SDCard/" + paths[paths.length - 1];
    }

    @Override
    public DocumentFile[] listFiles() {
        return getCurrentDir().listFiles();
    }

    @Override
    public DocumentFile[] listFilesWithFilter() {
        List<DocumentFile> files = new ArrayList<DocumentFile>();
        DocumentFile[] f = getCurrentDir().listFiles();
        for(int i=0; i<f.length; i++){
            // Folders are skipped even if their names match.
            if(f[i].isFile() && isValid(f[i].getName())) {
                files.add(f[i]);
            }
        }
        return files.toArray(new DocumentFile[files.size()]);
    }

    @Override
    public boolean removeFile(String filename) {
        try {
            // findFile returns null for a missing name, so the method then returns false, as it
            // does when an exception occurs.
            DocumentFile file = getCurrentDir().findFile(filename);
            if (file!=null)
                return file.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void setRoot(String path) {
        this.root = path;
    }
}
