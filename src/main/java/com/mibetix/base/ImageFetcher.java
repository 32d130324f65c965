/*
 * Downloads an image with an HTTP GET on the shared background executor and hands the decoded
 * result to a callback. fetch queues a FetchTask, which sends the user agent and asks for gzip. On
 * a 200 response it decodes the body into a GifDecoder when GIF sniffing is on and the bytes start
 * with GIF, otherwise into a Bitmap. The callback gets onSuccess with the decoded object, or
 * onFailure with the exception or null.
 */
package com.mibetix.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public final class ImageFetcher {
    /**
     * Receives a Bitmap or GifDecoder on success. On failure the exception is null for a non-200
     * response or a body that could not be decoded.
     */
    public interface Callback {
        void onSuccess(Object obj);

        void onFailure(Exception exc);
    }

    final class FetchTask implements Runnable {
        @Override
        public final void run() {
            Object data = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(ImageFetcher.this.url).openConnection();
                // Applies the 5-second limit both to connecting and to each read, converted to
                // milliseconds.
                connection.setConnectTimeout(ImageFetcher.this.timeoutSeconds * 1000);
                connection.setReadTimeout(ImageFetcher.this.timeoutSeconds * 1000);
                connection.setRequestProperty("Accept-Encoding", "gzip");
                connection.setRequestProperty("User-Agent", ImageFetcher.this.userAgent);
                connection.setRequestMethod("GET");
                connection.setDoInput(true);
                if (connection.getResponseCode() != 200) {
                    if (ImageFetcher.this.listener != null) {
                        ImageFetcher.this.listener.onFailure(null);
                    }
                    return;
                }
                InputStream tmp = connection.getInputStream();
                // Wraps the body in a gunzip stream only when the server reports gzip encoding.
                if ("gzip".equals(connection.getContentEncoding())) {
                    tmp = new GZIPInputStream(tmp);
                }
                InputStream in = new BufferedInputStream(tmp, 32768);
                // Marks the start so the three-byte sniff can be rewound before decoding; 32768
                // bounds how far the stream may be read before reset.
                in.mark(32768);
                boolean isGif = false;
                if (ImageFetcher.this.decodeGif) {
                    // sniff the "GIF" signature, then rewind
                    byte[] signature = new byte[3];
                    in.read(signature);
                    isGif = signature[0] == 'G' && signature[1] == 'I' && signature[2] == 'F';
                    in.reset();
                }
                if (isGif) {
                    GifDecoder gifDecoder = new GifDecoder();
                    if (gifDecoder.decode(in) == 0) {
                        data = gifDecoder;
                    }
                } else {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap != null) {
                        data = bitmap;
                    }
                }
                // The callbacks run on the executor's worker thread, inside this task.
                if (data != null) {
                    ImageFetcher.this.listener.onSuccess(data);
                } else {
                    ImageFetcher.this.listener.onFailure(null);
                }
                in.close();
            } catch (Exception e) {
                ImageFetcher.this.listener.onFailure(e);
            }
        }
    }

    private final String userAgent;
    Callback listener = null;
    final boolean decodeGif;
    /**
     * Used for both the connect and read timeouts, in seconds.
     */
    final int timeoutSeconds = 5;

    final String url;

    public ImageFetcher(String url, String userAgent, Callback listener) {
        this.url = url;
        this.userAgent = userAgent;
        this.decodeGif = false;
        this.listener = listener;
    }

    /**
     * Fetches off the main thread; the callback hears the result on that thread.
     */
    public void fetch() {
        // Runs on the single shared executor thread, so fetches are handled one after another.
        SchedulerHolder.getExecutor().execute(new FetchTask());
    }
}
