/*
 * Downloads user profile images and saves them to files whose paths AppInfo records.
 * setProfileImageCacheListProcess skips URLs this object has already seen, and
 * setProfileImageCache skips users whose stored URL already matches. Each remaining entry gets a
 * ProfileImageCache; when its download finishes, the image is written to disk and then reported to
 * the outer callback. getProfileImageCache reads a saved image back by user id without needing an
 * instance.
 */
package com.quavolio.evsato.service.cache;

import android.content.Context;
import android.graphics.Bitmap;

import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ProfileImageCacheSave {

    public interface IProfileCacheCallback {
        void onFinish(long userId, String profileUrl, Bitmap bitmap);
    }

    private Context context;

    private IProfileCacheCallback callback;
    /**
     * URLs already requested by this instance; the list only grows, so a URL is requested at most
     * once per instance.
     */
    private List<String> savedUrls;

    public ProfileImageCacheSave(Context context) {
        this.context = context;
    }

    public void setProfileImageCacheCallback(IProfileCacheCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns true and records the URL when it is new, false when it is already in the list.
     */
    private boolean addUniqueUrl(String url) {
        boolean result = true;
        if (savedUrls == null) {
            savedUrls = new ArrayList<>();
        }
        for (String saved : savedUrls) {
            if (saved.equals(url)) {
                result = false;
                break;
            }
        }

        if (result) {
            savedUrls.add(url);
        }

        return result;
    }

    public void setProfileImageCacheListProcess(List<PermissionRelatedDataModel> list) {

        for (PermissionRelatedDataModel permission : list) {
            // If two users share one URL, only the first of them in the list is requested.
            if (addUniqueUrl(permission.getProfileUrl())) {
                setProfileImageCache(permission.getUserId(), permission.getProfileUrl());
            }
        }
    }

    public void setProfileImageCache(long userId, String url) {

        final ProfileImageCache cache;

        if (isProfileUrlCached(userId, url)) {
            return;
        }

        DLog.d(String.format(Locale.getDefault(), "[ProfileImage] userId : %d  profileUrl : %s", userId, url));

        cache = new ProfileImageCache();
        cache.setUserId(userId);
        cache.setProfileUrl(url);
        // Runs on the download thread once the image arrives: first persists it, then notifies the
        // listener.
        cache.setProfileUrlCallback(new IProfileCacheCallback() {
            @Override
            public void onFinish(long userId, String profileUrl, Bitmap bitmap) {
                saveProfileImage(userId, profileUrl, bitmap);

                if (callback != null) {
                    callback.onFinish(userId, profileUrl, bitmap);
                }
            }
        });
    }

    private boolean isProfileUrlCached(long userId, String url) {
        AppInfo appInfo = AppInfo.getInstance(context);
        String profileUrl = appInfo.getUserProfileUrl(userId);

        if (profileUrl.equals(url))
            return true;

        return false;
    }

    private void saveProfileImage(long userId, String profileUrl, Bitmap bitmap) {
        AppInfo appInfo = AppInfo.getInstance(context);
        String url = appInfo.getUserProfileUrl(userId);
        // Skips saving when AppInfo already holds this URL for the user, so a repeated result
        // writes no file.
        if (url.equals(profileUrl))
            return;

        appInfo.setUserProfileUrl(userId, profileUrl);

        String fileName = String.valueOf(userId);
        // The file name is the user id, e.g. user 42 gives "42"; the returned path is what
        // getProfileImageCache later reads.
        appInfo.setUserProfileUrlPath(userId, AppUtils.saveFileImage(context, bitmap, fileName));

        DLog.d("[profile img] fileName = " + fileName);
    }

    public static Bitmap getProfileImageCache(Context context, long userId) {

        Bitmap img = null;

        AppInfo appInfo = AppInfo.getInstance(context);
        String path = appInfo.getUserProfileFilePath(userId);
        // An empty stored path means no image was saved, so null is returned.
        if (!path.equals("")) {
            img = AppUtils.getFileImage(context, path);
        }

        return img;
    }
}
