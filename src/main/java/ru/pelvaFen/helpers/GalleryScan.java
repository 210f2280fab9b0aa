/*
 * Makes saved images visible to or hidden from the device gallery. checkStatusNoMedia toggles a
 * .nomedia marker in the app's picture folder according to a settings flag, and scan asks the
 * media scanner to index a saved file, or its parent folder when the file itself is absent.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

import ru.pelvaFen.FonApplication;

public class GalleryScan {

    public static void checkStatusNoMedia() {

        try {


            File mediaDir = new File(FonApplication.sPathFolder);

            File nomediaFile = new File(mediaDir, ".nomedia");

            // A .nomedia file makes the media scanner skip the folder, so it is removed when
            // adding to the gallery is enabled and created otherwise; failures are ignored.
            if (SettingsPref.isAddToGallery(FonApplication.getInstance())) {
                if (nomediaFile.exists()) nomediaFile.delete();
            } else {

                if (!nomediaFile.exists()) nomediaFile.createNewFile();
            }

        } catch (Exception e) {

        }

    }

    public static void scan(DocumentFile documentFile) {
        if (documentFile == null) return;
        try {
            if (FonApplication.getInstance() == null) return;
            // Falls back to the parent folder when the target is not an existing file.
            if (documentFile.isFile() && documentFile.exists())
                scanFile(FonApplication.getInstance(), documentFile);
            else if (documentFile.getParentFile() != null && documentFile.getParentFile().exists())
                scanFile(FonApplication.getInstance(), documentFile.getParentFile());

        } catch (Exception e) {

        }
    }

    public static void scanFile(final Context context, DocumentFile file) {
        if (file == null) return;
        if (context == null) return;

        // Both branches scan the URI as image/jpeg and broadcast a scan request; below API 19 a
        // media-mounted broadcast for the public Pictures directory is sent as well.
        if (Build.VERSION.SDK_INT >= 19) {

            MediaScannerConnection.scanFile(context, new String[]{file.getUri().toString()}, new String[]{"image/jpeg"}, null);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = file.getUri();
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);

        } else {

            MediaScannerConnection.scanFile(context, new String[]{file.getUri().toString()}, new String[]{"image/jpeg"}, null);
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = file.getUri();
            mediaScanIntent.setData(contentUri);
            context.sendBroadcast(mediaScanIntent);


            context.sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                            + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)))
            );
        }
    }
}
