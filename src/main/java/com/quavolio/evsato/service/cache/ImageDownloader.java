/*
 * Thread that fetches a URL, decodes the stream into a Bitmap and passes the result to a callback,
 * which runs on this downloading thread.
 */
package com.quavolio.evsato.service.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class ImageDownloader extends Thread {

    String url;
    IImageDownloader callback;

    public ImageDownloader(String url, IImageDownloader callback) {
        this.url = url;
        this.callback = callback;
    }

    @Override
    public void run() {
        super.run();
        InputStream in = null;
        try {
            Bitmap bitmap = null;
            in = new URL(url).openStream();
            bitmap = BitmapFactory.decodeStream(in);


            // Decoding may give null, which is passed on; any exception skips the callback
            // entirely, and the stream is closed either way.
            callback.onData(bitmap);
        } catch (Exception e) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public interface IImageDownloader {
        void onData(Bitmap image);
    }
}
