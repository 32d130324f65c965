/*
 * Fetches a URL's bytes through HttpRequester, writes them to a sibling file ending in .part, then
 * renames that file onto the target, so the target path holds either the whole download or nothing
 * new. The listener hears onFailure or onComplete with the URL once per result that HttpRequester
 * reports.
 */
package com.mibetix.base.manager;

import com.mibetix.base.utils.HttpRequester;
import com.mibetix.base.utils.SLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Downloads a URL into a file; the file appears whole or not at all.
 */
public final class FileDownloader {

    public interface DownloadListener {
        void onComplete(String url);

        void onFailure(String url);
    }

    public static void download(final String url, final File file, final DownloadListener listener) {
        HttpRequester.executeAsync(url, new HttpRequester.Listener() {
            @Override
            public void onGetDataSucceed(byte[] data) {
                // Writing to a separate .part file keeps a failed or interrupted write from
                // leaving a truncated file at the target path.
                File part = new File(file.getPath() + ".part");
                try (FileOutputStream out = new FileOutputStream(part)) {
                    out.write(data);
                } catch (IOException e) {
                    SLog.e(e);
                    // Removes the partial file so it does not linger beside the target.
                    part.delete();
                    listener.onFailure(url);
                    return;
                }
                // renameTo reports failure by returning false rather than throwing, so the
                // leftover .part is deleted by hand.
                if (part.renameTo(file)) {
                    listener.onComplete(url);
                } else {
                    part.delete();
                    listener.onFailure(url);
                }
            }

            @Override
            public void onGetDataFailed(String error) {
                SLog.w("download failed: " + url + " " + error);
                listener.onFailure(url);
            }
        });
    }
}
