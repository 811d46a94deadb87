/*
 * Carries a user id and a profile URL. Setting the URL starts a download at once, and on
 * completion the registered callback receives the id, the URL and the Bitmap on the download
 * thread.
 */
package com.quavolio.evsato.service.cache;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ProfileImageCache implements Serializable {

    private long userId;
    private String profileUrl;

    private ProfileImageCacheSave.IProfileCacheCallback callback;

    ImageDownloader.IImageDownloader downloadCallback = new ImageDownloader.IImageDownloader() {
        @Override
        public void onData(Bitmap bitmap) {
            // With no callback set when the download ends, the result is discarded.
            if (callback != null)
                callback.onFinish(userId, profileUrl, bitmap);
        }
    };

    public ProfileImageCache() {

    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setProfileUrl(String url) {
        profileUrl = url;

        ImageDownloader imageDownloader = new ImageDownloader(profileUrl, downloadCallback);
        imageDownloader.start();
    }

    public void setProfileUrlCallback(ProfileImageCacheSave.IProfileCacheCallback callback) {
        this.callback = callback;
    }
}
