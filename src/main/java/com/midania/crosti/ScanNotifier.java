/*
 * The constructor alone does the work. It passes the file's absolute path to
 * MediaScannerConnection.scanFile as image/png with no callback, so it returns before the scan
 * ends.
 */
package com.midania.crosti;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Tells the media scanner of a saved file, so that galleries show it.
 */
class ScanNotifier {
    ScanNotifier(MainActivity owner, Context context, File file) {
        MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, new String[]{"image/png"}, null);
    }
}
