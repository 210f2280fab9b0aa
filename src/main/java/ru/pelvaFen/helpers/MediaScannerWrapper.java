/*
 * Scans one file through a MediaScannerConnection: scan() connects, the connected callback
 * requests the scan of the stored path and type, and the completion callback disconnects.
 */
package ru.pelvaFen.helpers;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Asks the media scanner to scan one file and disconnects when it is done.
 */
public class MediaScannerWrapper implements MediaScannerConnection.MediaScannerConnectionClient {
    private final MediaScannerConnection mConnection;
    private final String mPath;
    private final String mMimeType;

    public MediaScannerWrapper(Context context, String path, String mimeType) {
        mPath = path;
        mMimeType = mimeType;
        // Uses the application context so the connection does not hold the caller's context.
        mConnection = new MediaScannerConnection(context.getApplicationContext(), this);
    }

    public void scan() {
        mConnection.connect();
    }

    @Override
    public void onMediaScannerConnected() {
        mConnection.scanFile(mPath, mMimeType);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        mConnection.disconnect();
    }
}
