/*
 * Configuration screen for the large home widget. It follows the small widget's list-and-confirm
 * flow, with two differences. First, the list adapter shows restriction UI for guest and
 * temporary-user doors. Second, confirming stores the door together with its smart operation mode
 * and then requests up to 10 activity log entries for that door. Only when that request ends does
 * findDoorPermissionData broadcast SET_WIDGET to EvsaToWidgetLarge and finish with RESULT_OK;
 * closing the screen, or confirming before any list was built, finishes without RESULT_OK.
 */
package com.quavolio.evsato.widget.home;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.quavolio.evsato.R;
import com.quavolio.evsato.activity.BaseActivity;
import com.quavolio.evsato.adapter.DoorListAdapter;
import com.quavolio.evsato.adapter.DoorListItem;
import com.quavolio.evsato.data.AppInfo;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.data.model.UserData;
import com.quavolio.evsato.data.smart.ESmartOperationMode;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.widget.home.type.WidgetActionType;
import com.quavolio.evsato.widget.home.type.WidgetType;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorActivityLog;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissions;
import com.evsato.sdk.server20.data.RequestDoorActivityLogData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.List;

public class EvsaToWidgetConfigLargeActivity extends BaseActivity {

    int appWidgetId;

    protected TextView emptyView;
    protected ImageButton closeButton;
    protected Button confirmButton;

    protected int itemLayoutId;
    protected ListView listView;

    private List<DoorListItem> doorItems;
    int widgetState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_key_we_widget_config_large);
        stopSmartEvsaToService();
        // appWidgetId is read after the views are set up. Nothing during setup reads it, and
        // saveWidgetSelection, its first user, runs only from a confirm click.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
    }

    private void stopSmartEvsaToService(){


        // 문 목록을 표시할 TextView와 ListView
        emptyView = findViewById(R.id.widget_config_door_not_register_view);
        // Hidden until populateDoorList finds the cache empty.
        emptyView.setVisibility(View.GONE);

        closeButton = findViewById(R.id.popup_close_icon);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmButton = findViewById(R.id.popup_confirm_button);
        listView = findViewById(R.id.list_view);
        itemLayoutId = R.layout.dialog_list_choice_item;

        // 문 목록 로드
        if(DoorListData.isEmpty()) {
            bindKService();
        } else {
            populateDoorList();
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // doorItems is null while the permissions request is pending or after an empty
                // result, so confirm then just closes the screen.
                if(doorItems == null || doorItems.size() == 0) {
                    finish();
                } else {
                    confirmSelection();
                }
            }
        });
    }

    protected void handleRootDetection() {

        String message = getString(R.string.widget_config_door_not_choice);
        // Shown when no door is checked at confirm; nothing is saved and the screen stays open.
        showMessageDialog(message, DialogType.WARRING, null);

    }

    private void bindKService() {
        // showProgress is paired with hideProgress in both callbacks, so the indicator clears on
        // success and on failure.
        showProgress();

        ApiServer20 apiServer = ApiServer20.getInstance(EvsaToWidgetConfigLargeActivity.this, KAppInfo.getAppType());
        apiServer.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        apiServer.requestDoorPermissions(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorPermissions.Response data = (RequestDoorPermissions.Response)response;
                // Only a SUCCESS result replaces the cached list. Both callbacks then rebuild the
                // list from whatever the cache holds, which may still be empty.
                if(data.getResultType() == ResultType.SUCCESS) {
                    List<PermissionRelatedDataModel> models = data.getData();
                    DoorListData.setList(getApplicationContext(), models);
                }
                populateDoorList();
                hideProgress();
            }

            @Override
            public void onFail(String message) {
                populateDoorList();
                hideProgress();
            }
        });
    }

    private List<PermissionRelatedDataModel> getDoorList() {
       return DoorListData.getList();
    }

    private void populateDoorList() {
        // Door 가 없을경우 예외처리
        if(DoorListData.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        // DoorList 추출
        doorItems = new ArrayList<>();
        List<PermissionRelatedDataModel> models = getDoorList();
        for(PermissionRelatedDataModel model : models) {
            DoorListItem item = new DoorListItem(model.getDoorName(), model.getDoorId());
            // The saved favorites door starts checked.
            if(item.getDoorId() == AppInfo.getInstance(getApplicationContext()).getFavoritesDoorId()) {
                item.setChecked(true);
            }
            UserType userType = UserType.getType(model.getUserType());
            // Guest and temporary-user doors are marked restrictive, and setRestrictionUi(true)
            // below lets the adapter show that.
            if(userType == UserType.GUEST || userType == UserType.TEMP_USER) {
                item.setRestrictive(true);
            }
            item.setBgUrl(model.getDoorBgUrl());
            doorItems.add(item);
        }
        // ListAdapter 생성
        DoorListAdapter adapter = new DoorListAdapter(this, itemLayoutId, doorItems);
        adapter.setRestrictionUi(true);
        listView.setAdapter(adapter);
    }

    private void confirmSelection() {
        // Door 가 선택되었는지 검사
        boolean rootCheckResult = false;
        DoorListItem doorItem = null;
        // The first checked item in list order is taken; any later checked items are ignored.
        for(DoorListItem item : doorItems) {
            if(item.getChecked()){
                rootCheckResult = true;
                doorItem = item;
                break;
            }
        }
        if(rootCheckResult == false){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleRootDetection();
                }
            });
            return;
        }

        // 위젯 설정 값 저장
        saveWidgetSelection(doorItem);
    }

    private void saveWidgetSelection(DoorListItem item) {
        long userId = UserData.getUserModel(this).getUserId();
        long doorId = item.getDoorId();
        String doorName = item.getDoorName();

        String doorBgUrl = item.getBgUrl();
        ESmartOperationMode evsaToOperationMode;
        // The operation mode comes from the stored smart data for the chosen door id and is saved
        // with the widget's other fields.
        evsaToOperationMode = AppInfo.getInstance(this).getSmartEvsaToData(doorId).getOperationMode();
        // This is stored under WidgetType.LARGE for appWidgetId before any server call, so the
        // widget data exists even if the log request later fails.
        WidgetDataMgt.updateAppWidgetDataHistory(this, WidgetType.LARGE,evsaToOperationMode, appWidgetId, userId, doorId, doorName, doorBgUrl);

        // Finishing waits on the log request. The broadcast and the result happen only after the
        // log request has completed.
        loadActivityLog(this, doorId);
    }

    private void findDoorPermissionData(long doorId){
        // Sends SET_WIDGET for this widget and door to EvsaToWidgetLarge, then returns RESULT_OK
        // with the widget id so the host keeps the widget.
        Intent intent = new Intent(this, EvsaToWidgetLarge.class);

            intent.putExtra("action", WidgetActionType.getValue(WidgetActionType.SET_WIDGET));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            intent.putExtra("doorId", doorId);
            // The broadcast carries the SET_WIDGET action value, the widget id and the door id as
            // extras.
            sendBroadcast(intent);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK with the widget id tells the widget host that configuration finished.
        setResult(RESULT_OK, resultValue);
        finish();
    }

    private void loadActivityLog(final Context context, final long doorId) {
        // The query window runs from AppUtils.getStartTime(-180) to AppUtils.getEndTime(0), both
        // as strings formatted by AppUtils.
        String startTime = AppUtils.getStartTime(-180);
        String endTime   = AppUtils.getEndTime(0);

        RequestDoorActivityLogData reqData = new RequestDoorActivityLogData();
        reqData.setDoorId(doorId);
        // At most 10 log entries are requested for the door.
        reqData.setQueryCount(10);
        reqData.setStartTime(startTime);
        reqData.setEndTime  (endTime);

        ApiServer20 apiServer20 = ApiServer20.getInstance(context, KAppInfo.getAppType());
        apiServer20.setLogSaveFile(AppInfo.getInstance(getApplicationContext()).isSaveLogFile());
        // context and doorId are final so the anonymous callback can still use them after this
        // method returns.
        apiServer20.requestDoorActivityLog(reqData, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorActivityLog.Response resData = (RequestDoorActivityLog.Response)response;
                if(resData.getResultType() == com.evsato.sdk.server20.type.ResultType.SUCCESS) {
                    // For a SUCCESS result the broadcast and finish happen when
                    // updateWidgetActionLog returns true. A non-SUCCESS result or onFail sets up
                    // the widget without the log.
                    boolean result = WidgetDataMgt.updateWidgetActionLog(context, doorId, resData.getData());
                    if(result == true) {
                        findDoorPermissionData(doorId);
                    }
                } else {
                    findDoorPermissionData(doorId);
                }
            }

            @Override
            public void onFail(String message) {
                findDoorPermissionData(doorId);
            }
        });
    }
}
