/*
 * Background thread that puts the current user's profile picture into an ImageView and refreshes
 * cached profile images for every door in the stored door list. The constructor reads the user
 * model and door list once. It also attaches profileCacheCallback to a ProfileImageCacheSave, so a
 * picture that has to be downloaded reaches the view through that callback. run shows a cached
 * bitmap, the default photo or starts a download, then requests permissions for each door and
 * passes successful data to the cache saver. When a large widget is bound to one of those doors,
 * it broadcasts a log update. Every view change goes through View.post because run is off the main
 * thread.
 */
package com.quavolio.evsato;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.util.BitmapUtil;
import com.quavolio.evsato.widget.home.EvsaToWidgetLarge;
import com.quavolio.evsato.widget.home.WidgetDataMgt;
import com.quavolio.evsato.widget.home.data.WidgetData;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ResultType;

import java.util.List;

public class ProfileCacheThread extends Thread {
    Context context;
    UserModel userModel;
    ImageView imageView;
    List<PermissionRelatedDataModel> permissionList;


    public ProfileCacheThread(Context context, ImageView imageView) {
        this.context = context;
        this.imageView = imageView;

        permissionList = DoorListData.getList();
        userModel = UserData.getUserModel(this.context);

        imageCacheSave = new ProfileImageCacheSave(this.context);
        // Field initializers run before the constructor body, so profileCacheCallback is already
        // set when it is attached here.
        imageCacheSave.setProfileImageCacheCallback(profileCacheCallback);
    }

    @Override
    public void run() {
        super.run();
        // Without a user model the thread does nothing, including the door refresh.
        if(userModel == null)
            return;

        Bitmap userBitmap = ProfileImageCacheSave.getProfileImageCache(context, userModel.getUserId());
        // This runs off the main thread, so the view is changed through post.
        if(userBitmap != null && imageView != null) {
            imageView.post(() -> imageView.setImageBitmap(BitmapUtil.getRoundedBitmapNoFilter(userBitmap)));
        } else if (imageView != null){
            // An empty profile URL falls back to the default photo. Otherwise the image is fetched,
            // and profileCacheCallback shows it.
            if(userModel.getProfileUrl().equals(""))
                imageView.post(() -> imageView.setImageResource(R.drawable.comm_def_photo));
            else
                imageCacheSave.setProfileImageCache(userModel.getUserId(), userModel.getProfileUrl());
        } else {
            // With no view, the picture is still fetched so it ends up in the cache. The callback
            // then returns early because imageView is null.
            imageCacheSave.setProfileImageCache(userModel.getUserId(), userModel.getProfileUrl());
        }

        // With no doors there is nothing to refresh and no widget to update.
        if(permissionList == null || permissionList.size() <= 0)
            return;

        for(PermissionRelatedDataModel permission : permissionList ) {
            refreshDoorPermissions(permission.getDoorId());
        }

        boolean hasWidget = false;
        // Stops at the first door that has a matching large widget, so at most one broadcast is
        // sent however many widgets match.
        for(PermissionRelatedDataModel permission : permissionList) {
            if(hasLargeWidgetForDoor(permission.getDoorId())) {
                hasWidget = true;
                break;
            }
        }
        if(hasWidget)
            sendLogUpdateBroadcast();
    }

    private void refreshDoorPermissions(long doorId) {
        ApiServer20 api20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        // Whether the API layer writes a log file follows the current AppInfo setting.
        api20.setLogSaveFile(AppInfo.getInstance(context).isSaveLogFile());

        api20.requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object o) {
                RequestDoorPermissionsForDoor.Response response = (RequestDoorPermissionsForDoor.Response)o;

                // Only a SUCCESS result is passed on. Other result types and onFail leave the
                // cache unchanged.
                if(response.getResultType() == ResultType.SUCCESS) {
                    imageCacheSave.setProfileImageCacheListProcess(response.getData());
                }
            }

            @Override
            public void onFail (String result){
            }
        });
    }

    private void sendLogUpdateBroadcast() {
        Intent fIntent = new Intent("widgetAction");
        // Receivers of widgetAction read the action extra. ACTION_LOG_UPDATE_ALL asks for every
        // widget's log to be updated.
        fIntent.putExtra("action", WidgetActionType.getValue(WidgetActionType.ACTION_LOG_UPDATE_ALL));
        LocalBroadcastManager.getInstance(context).sendBroadcast(fIntent);
    }

    /**
     * Checks only widgets of the EvsaToWidgetLarge provider. Widgets with no stored data are
     * skipped.
     */
    private boolean hasLargeWidgetForDoor(long doorId) {
        boolean hasLargeWidget = false;
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, EvsaToWidgetLarge.class));

        for (int widgetId : ids) {
            WidgetData widgetData = WidgetDataMgt.getWidgetData(context, widgetId);
            if (widgetData != null) {
                // The door id and the LARGE widget type must both match.
                if (widgetData.getDoorId() == doorId && widgetData.getWidgetType() == WidgetType.LARGE) {
                    hasLargeWidget = true;
                    break;
                }
            }
        }

        return hasLargeWidget;
    }

    ProfileImageCacheSave imageCacheSave;
    ProfileImageCacheSave.IProfileCacheCallback profileCacheCallback = new ProfileImageCacheSave.IProfileCacheCallback() {
        @Override
        public void onFinish(long userId, String url, Bitmap bitmap) {
            // Results for any userId other than the current user's are dropped, so only that
            // user's picture reaches the view.
            if(userModel == null || imageView == null || userModel.getUserId() != userId)
                return;

            imageView.post(() -> imageView.setImageBitmap(BitmapUtil.getRoundedBitmapNoFilter(bitmap)));
        }
    };
}
