package ru.pelvaFen.folders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test-only documents provider (Robolectric has no system one): a document tree over a plain
 * folder, document ids being paths below it. Robolectric's ContentResolver uses the query form
 * that android.provider.DocumentsProvider refuses, so this answers the documents protocol itself:
 * the document and children queries and the delete call that DocumentFile makes.
 */
public class TreeProvider extends ContentProvider {
    static final String AUTHORITY = "ru.pelvaFen.test.documents";
    static File base;

    /** Serves the folder base and returns the tree URI of its subfolder id, as the picker would. */
    static Uri register(File folder, String id) {
        base = folder;
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        Robolectric.buildContentProvider(TreeProvider.class).create(info);
        return DocumentsContract.buildTreeDocumentUri(AUTHORITY, id);
    }

    private static void row(MatrixCursor c, String id) {
        File f = new File(base, id);
        c.newRow().add(Document.COLUMN_DOCUMENT_ID, id).add(Document.COLUMN_DISPLAY_NAME, f.getName())
                .add(Document.COLUMN_MIME_TYPE, f.isDirectory() ? Document.MIME_TYPE_DIR : "image/jpeg")
                .add(Document.COLUMN_FLAGS, Document.FLAG_SUPPORTS_DELETE)
                .add(Document.COLUMN_SIZE, f.length()).add(Document.COLUMN_LAST_MODIFIED, f.lastModified());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        MatrixCursor c = new MatrixCursor(projection);
        String id = DocumentsContract.getDocumentId(uri);
        if ("children".equals(uri.getLastPathSegment())) {
            String[] names = new File(base, id).list();
            if (names != null) for (String name : names) row(c, id + "/" + name);
        } else if (new File(base, id).exists()) {
            row(c, id);
        }
        return c;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Uri uri = extras.getParcelable(DocumentsContract.EXTRA_URI);
        if (!"android:deleteDocument".equals(method) || !new File(base, DocumentsContract.getDocumentId(uri)).delete())
            throw new IllegalStateException(method + " failed");
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
