/*
 * Hands a URL to the system DownloadManager, which then downloads it in the background. The
 * request carries only the URL, so destination and notification use the system defaults.
 */
package com.ky.com.usdk.update;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Downloads a new version in the background through Android's DownloadManager.
 */
public class UpdateNew_background_Version {

    private final Context context;

    public UpdateNew_background_Version(Context context) {
        this.context = context;
    }

    public void download(String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // The download id that enqueue returns is not kept, so this object cannot later query or
        // cancel the download.
        downloadManager.enqueue(new DownloadManager.Request(Uri.parse(url)));
    }
}
