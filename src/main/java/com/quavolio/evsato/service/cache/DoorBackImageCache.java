/*
 * Keeps one door's background image as JPEG bytes and refreshes it from a URL in the background.
 * setDoorBackUrl starts an ImageDownloader thread when the URL changes, and that thread's callback
 * stores the image only if its URL is still current. It does this under the same lock the
 * synchronized getters and setters use. Readers get a newly decoded Bitmap from the stored bytes
 * on each call.
 */
package com.quavolio.evsato.service.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class DoorBackImageCache {

    private long doorId;
    private String doorBackUrl;
    private byte[] doorBackImageData;

    ImageDownloader.IImageDownloader downloadCallback = new ImageDownloader.IImageDownloader() {
        @Override
        public void onData(Bitmap bitmap) {
            setDoorBackImage(bitmap);
        }
    };

    public DoorBackImageCache() {

    }

    public synchronized void setDoorBackUrl(String url) {

        // An empty or literal "null" URL drops the stored image at once; the URL field is still
        // updated below.
        if (url == null || url.equals("") || url.equals("null")) {
            doorBackImageData = null;
        } else {
            // Downloads only on a change, so setting the same URL twice keeps the held bytes and
            // starts no thread; until a new download lands, the old image stays readable.
            if (doorBackUrl == null || !doorBackUrl.equals(url)) {
                final String requestedUrl = url;
                ImageDownloader imageDownloader = new ImageDownloader(url, new ImageDownloader.IImageDownloader() {
                    @Override
                    public void onData(Bitmap bitmap) {
                        synchronized (DoorBackImageCache.this) {
                            // Drops results for an earlier URL: if A and then B are set and A
                            // finishes last, A's image is ignored.
                            if (requestedUrl.equals(doorBackUrl)) {
                                setDoorBackImage(bitmap);
                            }
                        }
                    }
                });
                imageDownloader.start();
            }
        }

        doorBackUrl = url;
    }

    public synchronized String getDoorBackUrl() {
        return doorBackUrl;
    }

    public long getDoorId() {
        return doorId;
    }

    public void setDoorId(long doorId) {
        this.doorId = doorId;
    }

    public synchronized Bitmap getDoorBackImage() {
        Bitmap bitmap = null;

        if (doorBackImageData != null) {
            bitmap = BitmapFactory.decodeByteArray(doorBackImageData, 0, doorBackImageData.length);
        }

        return bitmap;
    }

    public synchronized void setDoorBackImage(Bitmap bitmap) {

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        doorBackImageData = stream.toByteArray();
    }
}
