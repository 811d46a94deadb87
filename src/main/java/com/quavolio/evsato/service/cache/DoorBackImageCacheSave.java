/*
 * Holds a list of per-door image caches built from permission data, with one entry per door id.
 * setDoorBackImageCacheList finds or creates the entry for a door and hands it the URL so it can
 * start a download. It then returns whatever image that entry holds at that moment. Because
 * downloads run on other threads, a first call for a door usually returns null.
 */
package com.quavolio.evsato.service.cache;

import android.graphics.Bitmap;

import com.quavolio.evsato.util.DLog;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DoorBackImageCacheSave {

    private List<DoorBackImageCache> caches = null;

    public void setDoorBackImageCacheListProcess(List<PermissionRelatedDataModel> list) {

        for (PermissionRelatedDataModel data : list) {
            setDoorBackImageCacheList(data.getDoorId(), data.getDoorBgUrl());
            DLog.d(String.format(Locale.getDefault(), "[DoorBackCache] doorId : %d  doorBackUrl : %s", data.getDoorId(), data.getDoorBgUrl()));
        }
    }

    public Bitmap setDoorBackImageCacheList(long doorId, String doorBackUrl) {

        // The list is created on first use; lookups scan it linearly by door id.
        if (caches == null)
            caches = new ArrayList<>();

        Bitmap doorBackImage = null;

        boolean isCacheNone = true;
        for (DoorBackImageCache cache : caches) {
            if (cache.getDoorId() == doorId) {
                isCacheNone = false;

                cache.setDoorBackUrl(doorBackUrl);
                // May be the image from before the new URL was set, since the download has not
                // finished yet.
                doorBackImage = cache.getDoorBackImage();
                break;
            }
        }

        if (isCacheNone) {
            DoorBackImageCache cache = new DoorBackImageCache();
            cache.setDoorId(doorId);
            cache.setDoorBackUrl(doorBackUrl);
            doorBackImage = cache.getDoorBackImage();

            caches.add(cache);

            DLog.d(String.format(Locale.getDefault(), "[setDoorBackImageCacheList]cache doorId = %d setDoorBackUrl = %s", cache.getDoorId(), cache.getDoorBackUrl()));
        }

        return doorBackImage;
    }

    public Bitmap getDoorBackImageCache(long doorId) {

        // Returns null when nothing has been cached yet or the door id is unknown.
        if (caches == null)
            return null;

        Bitmap doorBackImage = null;

        for (DoorBackImageCache cache : caches) {
            if (cache.getDoorId() == doorId) {
                doorBackImage = cache.getDoorBackImage();
                break;
            }
        }

        return doorBackImage;
    }
}
