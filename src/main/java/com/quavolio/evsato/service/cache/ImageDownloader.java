package com.quavolio.evsato.service.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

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
        try {
            Bitmap bitmap = null;
            bitmap = BitmapFactory.decodeStream(new URL(url).openStream());


            callback.onData(bitmap);
        } catch (Exception e) {
        }
    }

    public interface IImageDownloader {
        void onData(Bitmap image);
    }
}
