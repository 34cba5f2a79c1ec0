/*
 * Run it with start(), and every listener call happens on this download thread, so a caller that
 * updates views must hand the result to the UI thread. A run ends in onSuccess, in onError, or in
 * no call at all when interrupted.
 */
package com.google.android.utils.update;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into savePath on its own thread, reporting bytes read against the total length
 * (when the server gives one), then success or error. An interrupt stops it quietly and removes
 * the partial file.
 */
public class DownLoadTask extends Thread {

    public interface ProgressListener {
        void onError();

        void onSuccess();

        void onProgress(long progress, long total);
    }

    public final String savePath;
    public final String url;
    public final ProgressListener listener;

    public DownLoadTask(String savePath, String url, ProgressListener listener) {
        this.savePath = savePath;
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void run() {
        File file = new File(savePath);
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status other than 200 is a failure, reported before this run writes anything
                // to the file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listener.onError();
                    return;
                }
                // getContentLength gives -1 when the length is unknown, and then no progress is
                // reported at all.
                long total = connection.getContentLength();
                long read = 0;
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        // The interrupt is checked once per chunk of up to 8192 bytes, so a stop
                        // takes effect after the current read returns.
                        if (isInterrupted()) break;
                        out.write(buffer, 0, n);
                        read += n;
                        if (total > 0) listener.onProgress(read, total);
                    }
                }
            } finally {
                connection.disconnect();
            }
            // This check comes after the streams are closed, so the partial file is no longer open
            // when it is deleted.
            if (isInterrupted()) {
                file.delete();
                return;
            }
            listener.onSuccess();
        } catch (Exception e) {
            file.delete();
            if (!isInterrupted()) listener.onError();
        }
    }
}
