/*
 * Runs the screen where a door's users are managed, for the door and signed-in user passed in
 * through the Intent. onCreate fetches three server lists: the door's permissions, the temporary
 * keys and the pending user additions. Their callbacks rebuild userList, tempUserList and
 * waitingList and rebind a fresh adapter on the matching ViewPager tab. List buttons open confirm
 * or edit dialogs. Each dialog first stores the chosen row in a selected* field, which its confirm
 * listener later sends to ApiServer20; a success dialog's listener then refreshes the data. Almost
 * every click listener shares one lastClickTime debounce.
 */
package com.quavolio.evsato.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.quavolio.evsato.R;
import com.quavolio.evsato.adapter.UserMgtTabPagerAdapter;
import com.quavolio.evsato.adapter.UserMgtTempUserListAdapter;
import com.quavolio.evsato.adapter.UserMgtTempUserListItem;
import com.quavolio.evsato.adapter.UserMgtUserListAdapter;
import com.quavolio.evsato.adapter.UserMgtUserListItem;
import com.quavolio.evsato.adapter.UserMgtWaitingListAdapter;
import com.quavolio.evsato.adapter.UserMgtWaitingListItem;
import com.quavolio.evsato.data.KAppInfo;
import com.quavolio.evsato.data.model.DoorListData;
import com.quavolio.evsato.dialog.DialogType;
import com.quavolio.evsato.dialog.DoorUserRegisterChoiceDialog;
import com.quavolio.evsato.etc.CircularImageView;
import com.quavolio.evsato.service.cache.ProfileImageCacheSave;
import com.quavolio.evsato.util.AppUtils;
import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.ListSort;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RemovePermissionFromDoor;
import com.evsato.sdk.server20.api.MobileService.RemoveTmpDoorKey;
import com.evsato.sdk.server20.api.MobileService.RemoveUserAddition;
import com.evsato.sdk.server20.api.MobileService.RequestDoorPermissionsForDoor;
import com.evsato.sdk.server20.api.MobileService.RequestTmpDoorKeyList;
import com.evsato.sdk.server20.api.MobileService.RequestUserAddition;
import com.evsato.sdk.server20.api.MobileService.UpdateDoorPermission;
import com.evsato.sdk.server20.api.MobileService.UpdateTmpDoorKey;
import com.evsato.sdk.server20.data.UpdateDoorPermissionData;
import com.evsato.sdk.server20.data.UpdateTmpDoorKeyData;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.model.UserAdditionModel;
import com.evsato.sdk.server20.model.UserModel;
import com.evsato.sdk.server20.type.ActivationType;
import com.evsato.sdk.server20.type.ResultType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Tab positions 0, 1 and 2 hold the user list, the temporary key list and the waiting list;
 * reloadCurrentTab and the tab-selected listener both depend on that order. Progress, confirm,
 * message and SMS helpers are inherited.
 */
public class DoorUserMgtActivity extends BaseActivity {
    protected ImageView topMenuBgImage;
    private UserModel userModel;
    /**
     * Door handed in as the "CurrentDoor" extra. Its doorId filters temp keys and waiting entries
     * and is sent with every server call, and its userType decides whether the register button
     * stays visible.
     */
    private PermissionRelatedDataModel currentDoor;

    /**
     * Id of the signed-in user. It drives the sort that places this user first and is passed to
     * the list adapters.
     */
    protected long userId;

    /**
     * Permissions in the sorted server order. fillAuthorityDialog reads it with the same position
     * as userList, so the two lists must stay index-aligned.
     */
    private List<PermissionRelatedDataModel> permissionList;
    /**
     * Last raw temp key list from the server, kept before the door filter in setTempKeyList is
     * applied.
     */
    private List<TmpDoorKeyModel> tmpDoorKeyList;

    //tab
    protected TabLayout tabLayout;
    protected ViewPager viewPager;
    private SwipeRefreshLayout swipeRefreshLayout;


    //사용자 list
    protected List<UserMgtUserListItem> userList = new ArrayList<>();
    protected UserMgtUserListAdapter userListAdapter;
    protected ListView userListView;
    /**
     * Row picked for deletion. confirmDeleteUser stores it before the dialog opens, and the
     * confirm and success listeners read it later.
     */
    private UserMgtUserListItem selectedUserItem;
    /**
     * Temp key row picked for deletion. Its id is sent by findDoorPermissionData and its auth code
     * is shown in the success message.
     */
    private UserMgtTempUserListItem selectedTempItem;
    /**
     * Waiting row picked by resend or cancel. removeWaitingUser and the success message read it
     * after the confirm dialog closes.
     */
    private UserMgtWaitingListItem selectedWaitingItem;

    // Temp user list
    protected List<UserMgtTempUserListItem> tempUserList = new ArrayList<>();
    protected ListView tempUserListView;
    protected UserMgtTempUserListAdapter tempUserListAdapter;

    // Waiting list
    protected List<UserMgtWaitingListItem> waitingList = new ArrayList<>();
    protected ListView waitingListView;
    protected UserMgtWaitingListAdapter waitingListAdapter;

    //Edit Authority
    protected AppCompatDialog authorityDialog;
    protected CircularImageView profileImage;
    protected TextView nameView;
    protected TextView accountView;
    protected ToggleButton authorityStateToggle;
    protected ImageView authorityIcon;
    protected ImageButton popupCloseButton;
    protected Button adminButton;
    protected Button memberButton;
    protected Button guestButton;
    protected ImageButton guestStartDayButton;
    protected ImageButton guestEndDayButton;
    protected ImageButton guestStartTimeButton;
    protected ImageButton guestEndTimeButton;
    protected TextView guestStartDayText;
    protected TextView guestEndDayText;
    protected TextView guestStartTimeText;
    protected TextView guestEndTimeText;
    protected ToggleButton monToggle;
    protected ToggleButton tueToggle;
    protected ToggleButton wedToggle;
    protected ToggleButton thuToggle;
    protected ToggleButton friToggle;
    protected ToggleButton satToggle;
    protected ToggleButton sunToggle;
    protected Button confirmButton;
    protected LinearLayout guestDetailLayout;

    // user item and permission being edited
    private UserMgtUserListItem selectedPermUserItem;
    private PermissionRelatedDataModel selectedPermission;
    /**
     * Last request built by the save button. It is kept so that authorityUpdateSuccessListener can
     * apply the same values to the local lists once the server reports success.
     */
    private UpdateDoorPermissionData updateData;

    //Edit Temp User Authority
    protected AppCompatDialog tempEditDialog;
    protected EditText tempNameEdit;
    protected ImageButton tempNameDelButton;
    protected TextView tempStartDateText;
    protected TextView tempStartTimeText;
    protected TextView tempEndDateText;
    protected TextView tempEndTimeText;
    protected Button tempConfirmButton;
    /**
     * Temp key row being edited. It supplies the key id for the update and the auth code for the
     * success message.
     */
    private UserMgtTempUserListItem selectedTempKey;

    protected ImageButton topMenuRightButton;   //등록정보

    /**
     * Shared debounce timestamp. Any guarded listener that fires within 1000 ms of the last
     * accepted click is dropped, even when the two clicks land on different buttons or dialogs.
     */
    private long lastClickTime = 0;

    /**
     * Choice dialog opened by the top right button. Both of its click listeners dismiss it and set
     * this field to null.
     */
    DoorUserRegisterChoiceDialog registerChoiceDialog;

    /**
     * Closes the screen, but only when the click comes from the top left button.
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            // Drops the click when it comes less than 1000 ms after the previous accepted one.
            // Otherwise the time is recorded so the next click is measured from here.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            View v = (View) baseV;
            if(v.getId() == R.id.top_menu_left_button)    {
                finish();
            }
        }
    };

    // 등록정보 버튼 선택화면 '정규등록' 버튼 클릭
    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            registerChoiceDialog.dismiss();
            registerChoiceDialog = null;

            // The door and the user model are both passed on, so the registration screen has the
            // same context as this one.
            Intent intent = new Intent(baseV.getContext(), DoorUserRegisterActivity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            intent.putExtra("UserModel", userModel);
            startActivityForResult(intent, 100);
            overridePendingTransition(0, 0);
        }
    };

    // 등록정보 버튼 선택화면 '임시등록' 버튼 클릭
    View.OnClickListener tempRegisterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            Intent intent = new Intent(baseV.getContext(), DoorUserTempRegisterActivity.class);
            intent.putExtra("CurrentDoor", currentDoor);
            startActivityForResult(intent, 200);
            overridePendingTransition(0, 0);

            registerChoiceDialog.dismiss();
            registerChoiceDialog = null;
        }
    };

    // 사용자 등록 화면에서 돌아온 경우 해당 탭으로 이동 후 갱신
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 maps to tab 0 and request code 200 maps to tab 1. Other codes leave the
        // pager alone.
        int tabPosition = 0;

        switch (requestCode) {

            case 100:   // 정규 사용자 등록
                if (resultCode != RESULT_OK) return;

                if (data != null && data.getAction() != null)   {
                    if (data.getAction().equals("home"))    {
                        finish();
                    }
                }

                tabPosition = 0;
                viewPager.setCurrentItem(tabPosition);
                reloadCurrentTab();
                break;

            case 200:   // 임시 사용자 등록
                if (resultCode != RESULT_OK) return;

                if (data != null && data.getAction() != null)   {
                    if (data.getAction().equals("home"))    {
                        finish();
                    }
                }

                tabPosition = 1;
                viewPager.setCurrentItem(tabPosition);
                reloadCurrentTab();
                break;
        }
    }

    /**
     * Order matters here. initTopMenu must run before the background and visibility calls because
     * it assigns topMenuBgImage and topMenuRightButton, and the three data requests are issued
     * before the tabs are built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_door_user_mgt);

        // Both extras are needed: a missing UserModel makes getUserId throw, and a missing
        // CurrentDoor breaks the background call.
        userModel=(UserModel) getIntent().getSerializableExtra("UserModel");

        currentDoor = (PermissionRelatedDataModel) getIntent().getSerializableExtra("CurrentDoor");

        userId = userModel.getUserId();

        initTopMenu();

        // currentDoor에 따라 상단 타이틀 배경 URL로부터 setting
        AppUtils.setTopMenuBackground(this, currentDoor.getDoorBgUrl(), topMenuBgImage);

        // 이 도어의 사용자 권한 목록 조회
        openMainWithDoor(currentDoor.getDoorId());

        // 임시 키 목록 조회
        handleRootDetection();

        // 등록대기 사용자 목록 조회
        requestUserAdditions();

        // 탭 및 스와이프 리프레시 설정
        stopSmartEvsaToService();

        // topMenu right image
        updateRightButtonVisibility(currentDoor.getUserType());
    }

    /**
     * Only userType 0, which selectUserTypeButton treats as admin, keeps the register button; any
     * other value hides it.
     */
    private void updateRightButtonVisibility(int userType)    {
        if (userType != 0)  topMenuRightButton.setVisibility(View.GONE);
    }

    /**
     * Finds the header views and wires the back and register buttons.
     */
    private void initTopMenu(){

        topMenuBgImage = (ImageView) findViewById(R.id.top_menu_background_img);

        ImageButton topMenuLeftButton = (ImageButton) findViewById(R.id.top_menu_left_button);
        topMenuLeftButton.setOnClickListener(backClickListener);

        topMenuRightButton = (ImageButton) findViewById(R.id.top_menu_right_button);
        // This listener is replaced two lines below, so only the anonymous listener that opens the
        // choice dialog stays active on the right button.
        topMenuRightButton.setOnClickListener(backClickListener);

        topMenuRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View baseV) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                showRegisterChoiceDialog();
            }
        });
    }

    // 등록정보 버튼 선택화면 dialog 노출
    private void showRegisterChoiceDialog() {

        registerChoiceDialog = new DoorUserRegisterChoiceDialog(DoorUserMgtActivity.this, registerClickListener, tempRegisterClickListener);
        registerChoiceDialog.show();
    }

    /**
     * Empties userList in place and refills it with one row per permission in list order, so row i
     * and permission i describe the same user. It then rebinds tab 0.
     */
    private void setPermissionUserList(List<PermissionRelatedDataModel> permList)   {

        if (userList == null)   userList = new ArrayList<>();

        userList.clear();

        for( PermissionRelatedDataModel doorUser : permList ){
            long userId = doorUser.getUserId();
            String name = doorUser.getUserName();
            String account = doorUser.getAccount();

            //Get Profile Data
            Bitmap icon = ProfileImageCacheSave.getProfileImageCache(this, userId);

            //Authority Type
            int authority = doorUser.getUserType();

            UserMgtUserListItem item = new UserMgtUserListItem(userId, name, account, icon, authority);
            userList.add(item);
        }

        // 사용자 관리 Fragment1에 이용자 목록 list view형태로 출력
        bindKService();
    }

    // 이 도어의 사용자 권한 목록을 서버에서 조회
    private void openMainWithDoor(long doorId) {
        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestDoorPermissionsForDoor(doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestDoorPermissionsForDoor.Response res = (RequestDoorPermissionsForDoor.Response) object;
                if (res.getResultType() == ResultType.SUCCESS)   {

                    // 서버로부터 응답내역에 대해 내 계정이 Admin 우선순위되도록 수정해서 list로 받아옴
                    permissionList = ListSort.getDoorAdminTopSort(userId, res.getData());

                    // 사용자 목록리스트화면 출력
                    setPermissionUserList(permissionList);
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }


    /**
     * Rebuilds tempUserList from the full key list, keeping only keys for the current door. For
     * example, keys for doors 5 and 7 on the door 5 screen leave only the door 5 keys, and an
     * empty match gives an empty tab.
     */
    protected void setTempKeyList(final List<TmpDoorKeyModel> list) {

        if (tempUserList == null)   tempUserList = new ArrayList<>();

        tempUserList.clear();

        for (TmpDoorKeyModel item : list)  {

            if (item.getDoorId() != currentDoor.getDoorId())    continue;

            UserMgtTempUserListItem tempItem = new UserMgtTempUserListItem();
            tempItem.setTmpDoorKeyId(item.getTmpDoorKeyId());
            tempItem.setTmpDoorKeyName(item.getTmpDoorKeyName());
            tempItem.setAuthCode(item.getAuthCode());
            tempItem.setPeriodFr(item.getPeriodFr());
            tempItem.setPeriodTo(item.getPeriodTo());

            tempUserList.add(tempItem);
        }

        refreshTempUserList();
    }

    // 임시 키 목록 조회 후 임시사용자 목록 출력
    protected void handleRootDetection() {

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestTmpDoorKeyList(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestTmpDoorKeyList.Response res = (RequestTmpDoorKeyList.Response) object;
                if (res.getResultType() == ResultType.SUCCESS)   {
                    tmpDoorKeyList = res.getData();
                    setTempKeyList(tmpDoorKeyList);
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();
            }
        });
    }

    // 임시사용자 추가정보가 있다면 대기목록 출력 셋팅
    private void requestUserAdditions()  {

        ApiServer20.getInstance(this, KAppInfo.getAppType()).requestUserAddition(new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                RequestUserAddition.Response res = (RequestUserAddition.Response) object;
                if (res.getResultType() == ResultType.SUCCESS)   {
                    setWaitingList(res.getData());
                }
            }

            @Override
            public void onFail(String message) {
            }
        });
    }

    // 임시사용자 등록대기 목록화면 출력 작업
    private void setWaitingList(List<UserAdditionModel> list)   {

        if (waitingList == null)    waitingList = new ArrayList<>();

        waitingList.clear();

        for (UserAdditionModel item : list) {

            if (item.getDoorId() != currentDoor.getDoorId())    continue;

            String phoneLocalNum = String.valueOf(item.getPhoneLocalNum()); // 전화번호국가번호
            String phoneNum = item.getPhoneNum();   // 전화번호
            String periodFr = AppUtils.getRestrictDate(item.getPeriodFr(), "yyyy-MM-dd");   // 등록기한(FROM)
            String periodTo = AppUtils.getRestrictDate(item.getPeriodTo(), "yyyy-MM-dd");   // 등록기한(TO)
            int userType = item.getUserType(); // 사용자유형

            UserMgtWaitingListItem wItem = new UserMgtWaitingListItem(phoneLocalNum, phoneNum, periodFr, periodTo,userType);
            waitingList.add(wItem);
        }

        refreshWaitingList();
    }

    // Load tabs
    protected void stopSmartEvsaToService() {

        //Refresh Layout
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);

        // 뷰페이져 셋업
        viewPager = (ViewPager) findViewById(R.id.user_mgt_viewpager);
        UserMgtTabPagerAdapter pagerAdapter = new UserMgtTabPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new DoorUserMgtTabFragment1(), getString(R.string.door_user_mgt_tap1));
        pagerAdapter.addFragment(new DoorUserMgtTabFragment2(), getString(R.string.door_user_mgt_tap3));
        pagerAdapter.addFragment(new DoorUserMgtTabFragment3(), getString(R.string.door_user_mgt_tap2));
        viewPager.setAdapter(pagerAdapter);

        // 뷰페이져에 따른 탭 셋업
        tabLayout = (TabLayout) findViewById(R.id.user_mgt_tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // 탭 선택에따른 활성화된 탭위치에 따라 목록 화면 갱신
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition())    {
                    case 0:
                        bindKService();
                        break;

                    case 1:
                        refreshTempUserList();
                        break;

                    case 2:
                        refreshWaitingList();
                        break;
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });

        // call this to have the right tab highlighted while user swipes the tab
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        viewPager.setOffscreenPageLimit(3);
    }

    // 스와이프 리프레시 실행된 경우 콜백 인터페이스
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            reloadCurrentTab();

            swipeRefreshLayout.setRefreshing(false);
        }
    };

    // 현재 활성화된 탭 갱신
    private void reloadCurrentTab() {
        switch (tabLayout.getSelectedTabPosition())   {
            case 0: // 사용자 관리: 도어 사용자 권한 목록 및 등록대기 목록 조회
                openMainWithDoor(currentDoor.getDoorId());
                requestUserAdditions();
                break;

            case 1: // 임시사용자 관리 : 임시 키 목록 조회
                handleRootDetection();
                break;

            case 2: // 임시사용자 등록 대기목록 : 사용자정보추가 조회
                requestUserAdditions();
                break;
        }
    }


    /**
     * Issues all three list requests at once, the same set that onCreate sends.
     */
    private void reloadAllTabs() {

        // 사용자 관리: 도어 사용자 권한 목록 조회
        openMainWithDoor(currentDoor.getDoorId());

        // 임시사용자 관리 : 임시 키 목록 조회
        handleRootDetection();

        // 임시사용자 등록 대기목록 : 사용자정보추가 조회
        requestUserAdditions();
    }


    // Refresh user list
    protected void showUserList(final List<UserMgtUserListItem> userList) {
        userListAdapter = new UserMgtUserListAdapter(this, R.layout.door_user_mgt_tab1_item, userList, userListButtonListener, userId);
        userListView = (ListView)findViewById(R.id.door_user_mgt_list);
        if ( userListView != null) {
            userListView.setAdapter(userListAdapter);
        }
    }

    /**
     * Applies a successful edit locally instead of refetching. The first permission whose userId
     * matches gets the new stop flag, type, period, allowed time and week, and the matching row
     * gets the new authority. For example, permStop true stores 1.
     */
    private void applyPermissionUpdate(final UpdateDoorPermissionData obj, final boolean permStop) {

        //----------------------------------------------
        // update object
        //----------------------------------------------
        // apply changes to the permissionList
        for (PermissionRelatedDataModel model : permissionList)    {

            if (obj.getTargetUserId() != model.getUserId())  continue;

            model.setPermStop(permStop ? 1 : 0);
            model.setUserType(obj.getUserType());
            model.setPeriodFr(obj.getPeriodFr());
            model.setPeriodTo(obj.getPeriodTo());
            model.setAllowedTime(obj.getAllowedTime());
            model.setAccessWeek(obj.getAccessWeek());
            break;
        }
        //----------------------------------------------
        // update view
        //----------------------------------------------
        for (UserMgtUserListItem item : userList)   {

            if (obj.getTargetUserId() != item.getUserId())  continue;

            item.setAuthority(obj.getUserType());
            break;
        }

        // The adapter must have been built by showUserList before this runs.
        userListAdapter.notifyDataSetChanged();
    }

    // Authority manage list btn click
    UserMgtUserListAdapter.ListBtnClickListener userListButtonListener = new UserMgtUserListAdapter.ListBtnClickListener() {
        @Override
        public void onListBtnClickListener(View btn, int position) {
            String str;

            if ( btn.getId() == R.id.door_user_mgt_edit_btn) {
                str = String.format(Locale.getDefault(), "edit button, position = %d ", position);
                showAuthorityEditDialog(position);

            }else if( btn.getId() == R.id.door_user_mgt_delete_btn) {
                str = String.format(Locale.getDefault(), "delete button, position = %d ", position);
                confirmDeleteUser(position);

            }else{
                str = String.format(Locale.getDefault(), "none, position = %d ", position);
            }
            DLog.d(str);
        }
    };

    // Authority delete manage List
    protected void confirmDeleteUser(final int position) {

        // get the selected user
        selectedUserItem = userList.get(position);

        String message = String.format(Locale.getDefault(),
                getString(R.string.door_user_mgt_authority_del_confirm), selectedUserItem.getName());

        showConfirmDialog(message, DialogType.INFORMATION, userDeleteConfirmListener, userDeleteCancelListener);
    }

    /**
     * Closes the confirm dialog before the delete request, so the progress indicator and the
     * result dialog are not stacked on top of it.
     */
    View.OnClickListener userDeleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog first
            closeConfirmDialog();

            //Delete api. To server
            removePermissionFromDoor2(selectedUserItem);
        }
    };

    View.OnClickListener userDeleteCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog
            closeConfirmDialog();
        }
    };


    /**
     * Rebinds tab 0 from the current userList.
     */
    protected void bindKService() {
        showUserList(userList);
    }

    // Edit temporary authority
    // Temp user list btn click
    UserMgtUserListAdapter.ListBtnClickListener tempListButtonListener = new UserMgtUserListAdapter.ListBtnClickListener() {
        @Override
        public void onListBtnClickListener(View btn, int position) {
            String str;

            if ( btn.getId() == R.id.door_user_mgt_temp_user_edit_btn) {
                str = String.format(Locale.getDefault(), "edit button, position = %d ", position);
                showTempEditDialogFor(position);

            }else if( btn.getId() == R.id.door_user_mgt_temp_user_delete_btn) {
                str = String.format(Locale.getDefault(), "delete button, position = %d ", position);
                confirmDeleteTempUser(position);

            }else{
                str = String.format(Locale.getDefault(), "none, position = %d ", position);
            }
            DLog.d(str);
        }
    };


    /**
     * Same pattern as showUserList for tab 1, using the temp key row layout and its list view id.
     */
    protected void showTempUserList(final List<UserMgtTempUserListItem> userList) {
        tempUserListAdapter = new UserMgtTempUserListAdapter(this, R.layout.door_user_mgt_tab2_item, userList, tempListButtonListener, userId);
        tempUserListView = (ListView)findViewById(R.id.door_user_mgt_temp_user_list);
        if ( tempUserListView != null) {
            tempUserListView.setAdapter(tempUserListAdapter);
        }
    }


    // delete temp key in list
    protected void confirmDeleteTempUser(final int position) {

        selectedTempItem = tempUserList.get(position);

        String message = String.format(Locale.getDefault(),
                getString(R.string.door_user_mgt_authority_del_confirm_tmp_user), selectedTempItem.getAuthCode());

        showConfirmDialog(message, DialogType.INFORMATION, tempDeleteConfirmListener, tempDeleteCancelListener);
    }

    // Authority delete manage List
    // 임시사용자 삭제하려는 경우의 해당 액션을 처리할 콜백 인터페이스
    View.OnClickListener tempDeleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog first
            closeConfirmDialog();

            // Sends the delete for the stored key's id.
            findDoorPermissionData(selectedTempItem.getTmpDoorKeyId());
        }
    };

    // 사용자관리 - 임시사용자관리 리스트에서 임시사용자 삭제 액션 취소한 경우의 콜백 설정
    View.OnClickListener tempDeleteCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog
            closeConfirmDialog();
        }
    };

    // Temp key delete
    protected void findDoorPermissionData(final long tempId) {

        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).removeTmpDoorKey(tempId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

                RemoveTmpDoorKey.Response res = (RemoveTmpDoorKey.Response) object;
                if (res.getResultType() == ResultType.SUCCESS)   {
                    showTempDeleteSuccess(tempDeleteSuccessListener, selectedTempItem.getAuthCode());
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }
    // 임시사용자 삭제 성공 확인시 콜백 인터페이스
    View.OnClickListener tempDeleteSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog
            dismissPopups();

            //Refresh
            handleRootDetection();
        }
    };


    protected void refreshTempUserList() {
        showTempUserList(tempUserList);
    }


    // Waiting list
    // Waiting list btn click
    UserMgtWaitingListAdapter.ListBtnClickListener waitingListButtonListener = new UserMgtWaitingListAdapter.ListBtnClickListener() {
        @Override
        public void onListBtnClickListener(View btn, int position) {
            String str;

            if ( btn.getId() == R.id.door_user_mgt_waiting_resend_btn) {

                resendWaitingInvite(position);
                str = String.format(Locale.getDefault(), "resend button, position = %d ", position);

            }else if( btn.getId() == R.id.door_user_mgt_waiting_cancel_btn) {
                str = String.format(Locale.getDefault(), "cancel button, position = %d ", position);
                confirmDeleteWaiting(position);

            }else{
                str = String.format(Locale.getDefault(), "none, position = %d ", position);
            }
            DLog.d(str);
        }
    };

    protected void refreshWaitingList() {
        showWaitingList(waitingList);
    }

    /**
     * Same pattern as the other two tabs. The waiting adapter is not given userId.
     */
    private void showWaitingList(List<UserMgtWaitingListItem> userList) {
        waitingListAdapter = new UserMgtWaitingListAdapter(this, R.layout.door_user_mgt_tab3_item, userList, waitingListButtonListener);
        waitingListView = (ListView)findViewById(R.id.door_user_mgt_waiting_list);
        if ( waitingListView != null) {
            waitingListView.setAdapter(waitingListAdapter);
        }
    }

    // 임시사용자 - 등록대기 리스트 -> 재요청 시도(문자전송)
    protected void resendWaitingInvite(final int position) {

        selectedWaitingItem = waitingList.get(position);

        String phoneNumber = selectedWaitingItem.getPhoneNumber();

        sendSmsInvite(currentDoor.getUserName(), phoneNumber);
    }

    // 임시사용자 - 등록대기 리스트 삭제 확인 다이얼로그 출력
    protected void confirmDeleteWaiting(final int position) {

        selectedWaitingItem = waitingList.get(position);

        String message = String.format(Locale.getDefault(), getString(R.string.door_user_mgt_waiting_del_confirm), selectedWaitingItem.getPhoneNumber());

        showConfirmDialog(message, DialogType.INFORMATION, waitingDeleteConfirmListener, waitingDeleteCancelListener);

    }


    /**
     * Closes the confirm dialog and then removes the stored waiting row on the server.
     */
    View.OnClickListener waitingDeleteConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog first
            closeConfirmDialog();

            // Remove user
            removeWaitingUser(selectedWaitingItem);
        }
    };

    View.OnClickListener waitingDeleteCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog
            closeConfirmDialog();
        }
    };

    /**
     * Sends the country code, the stored number value and the door id. SUCCESS shows a success
     * dialog that refreshes the list; any other result shows the fail warning; onFail shows the
     * server message.
     */
    private void removeWaitingUser(UserMgtWaitingListItem item) {
        showProgress();

        int localNum = item.getPhoneLocalNum();
        String number = item.getPhoneNumberValue();
        long doorId = currentDoor.getDoorId();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).removeUserAddition(localNum, number, doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

                RemoveUserAddition.Response res = (RemoveUserAddition.Response) object;
                if (res.getResultType() == ResultType.SUCCESS)   {
                    showWaitingDeleteSuccess(waitingDeleteSuccessListener, selectedWaitingItem.getPhoneNumber());
                } else {
                    showWaitingDeleteFail();
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    /**
     * Closes the success dialog and refetches the waiting list.
     */
    View.OnClickListener waitingDeleteSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Close dialog
            dismissPopups();

            //Refresh
            requestUserAdditions();
        }
    };


    // Edit authority. SHOW DIALOG
    private void showAuthorityEditDialog(int pos) {

        showAuthorityDialog();

        bindAuthorityDialogListeners();

        fillAuthorityDialog(pos);
    }

    // fill the authority dialog with the selected user's data
    private void fillAuthorityDialog(int pos) {

        // get user item and permission for the selected position
        selectedPermUserItem = userList.get(pos);
        selectedPermission = permissionList.get(pos);

        Bitmap icon = ProfileImageCacheSave.getProfileImageCache(this, selectedPermission.getUserId());

        // If no cached image is found, the layout's default picture stays in place.
        if (icon != null)
            profileImage.setImageBitmap(icon);

        String userName = selectedPermission.getUserName();
        String account = selectedPermission.getAccount();

        nameView.setText(userName);
        accountView.setText(account);

        // The toggle is checked when the permission is stopped (permStop 1).
        // isPermissionStopChanged later compares it against this value.
        authorityStateToggle.setChecked(selectedPermission.getPermStop() == 1);
        int drawableRes = selectedPermUserItem.getAuthorityResIdLarge();
        authorityIcon.setBackgroundResource(drawableRes);

        applyPermissionPeriod(selectedPermission);

        selectUserTypeButton(selectedPermission.getUserType());

        setWeekdayToggles(selectedPermission.getAccessWeek());
    }

    // populate fields with data in the input
    private void applyPermissionPeriod(final PermissionRelatedDataModel p) {

        permStartCalendar.setTimeInMillis(p.getPeriodFr());     //startDay
        permEndCalendar.setTimeInMillis(p.getPeriodTo());       //endDay

        permStartTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        permStartTimeCalendar.set(permStartTimeCalendar.get(Calendar.YEAR), permStartTimeCalendar.get(Calendar.MONTH),
                permStartTimeCalendar.get(Calendar.DAY_OF_MONTH),
                AppUtils.getRestrictAllowedTimeStartHour(p.getAllowedTime()),
                AppUtils.getRestrictAllowedTimeStartMin(p.getAllowedTime()));
        permEndTimeCalendar.setTimeInMillis(System.currentTimeMillis());
        permEndTimeCalendar.set(permEndTimeCalendar.get(Calendar.YEAR), permEndTimeCalendar.get(Calendar.MONTH),
                permEndTimeCalendar.get(Calendar.DAY_OF_MONTH),
                AppUtils.getRestrictAllowedTimeEndHour(p.getAllowedTime()),
                AppUtils.getRestrictAllowedTimeEndMin(p.getAllowedTime()));

        showDate(guestStartDayText, permStartCalendar);
        showDate(guestEndDayText, permEndCalendar);
        showTime(guestStartTimeText, permStartTimeCalendar);
        showTime(guestEndTimeText, permEndTimeCalendar);
    }



    // Edit user auth dialog
    protected void showAuthorityDialog() {

        authorityDialog = new AppCompatDialog(this);
        authorityDialog.setCancelable(false);
        authorityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        authorityDialog.setContentView(R.layout.door_user_mgt_authority_edit_layout);

        profileImage = (CircularImageView) authorityDialog.findViewById(R.id.door_user_mgt_authority_profile_img);
        nameView = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_authority_name_view);
        accountView = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_authority_account_view);
        authorityStateToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_authority_state);
        authorityIcon = (ImageView) authorityDialog.findViewById(R.id.door_user_mgt_authority_ico);
        popupCloseButton = (ImageButton) authorityDialog.findViewById(R.id.popup_close_icon);

        popupCloseButton.setOnClickListener(popupCloseListener);

        adminButton = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_admin);
        memberButton = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_member);
        guestButton = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_guest);
        guestStartDayButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_start_day_btn);
        guestEndDayButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_day_btn);
        guestStartTimeButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_quest_detail_start_time_btn);
        guestEndTimeButton = (ImageButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_time_btn);

        guestStartDayText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_start_day_text);
        guestEndDayText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_day_text);
        guestStartTimeText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_start_time_text);
        guestEndTimeText = (TextView) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_end_time_text);

        monToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_mon);
        tueToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_tue);
        wedToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_wed);
        thuToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_thu);
        friToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_fri);
        satToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_sat);
        sunToggle = (ToggleButton) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_day_sun);

        confirmButton = (Button) authorityDialog.findViewById(R.id.popup_confirm_button);
        // hide guest detail layout
        guestDetailLayout = (LinearLayout) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_layout);
        guestDetailLayout.setVisibility(View.GONE);

        authorityDialog.show();
    }

    /**
     * The stop toggle gets a listener that only updates the debounce time; its checked state is
     * read when the user saves.
     */
    private void bindAuthorityDialogListeners() {

        // set user auth type listener
        authorityStateToggle.setOnClickListener(noopClickListener);
        adminButton.setOnClickListener(authorityButtonListener);
        memberButton.setOnClickListener(authorityButtonListener);
        guestButton.setOnClickListener(authorityButtonListener);
        guestStartDayButton.setOnClickListener(guestStartDayListener);
        guestStartTimeButton.setOnClickListener(guestStartTimeListener);
        guestEndDayButton.setOnClickListener(guestEndDayListener);
        guestEndTimeButton.setOnClickListener(guestEndTimeListener);
        monToggle.setOnCheckedChangeListener(dayToggleListener);
        tueToggle.setOnCheckedChangeListener(dayToggleListener);
        wedToggle.setOnCheckedChangeListener(dayToggleListener);
        thuToggle.setOnCheckedChangeListener(dayToggleListener);
        friToggle.setOnCheckedChangeListener(dayToggleListener);
        satToggle.setOnCheckedChangeListener(dayToggleListener);
        sunToggle.setOnCheckedChangeListener(dayToggleListener);

        confirmButton.setOnClickListener(saveClickListener);
    }

    /**
     * Passed as the left, right and bottom drawable of the buttons. A resource id of 0 means no
     * drawable, so only the top icon is set.
     */
    final int UNUSED_FLAG_ZERO = 0;
    final int UNUSED_FLAG_ONE = 1;


    // 권한 버튼 모두 선택 해제 상태로 초기화
    protected void resetAuthorityButtons() {
        Button admin = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_admin);
        admin.setTextColor(Color.parseColor("#999999"));
        admin.setBackgroundColor(Color.parseColor("#FFFFFF"));
        admin.setCompoundDrawablesWithIntrinsicBounds(UNUSED_FLAG_ZERO, R.drawable.door_user_mgt_ico_admin_off,
                UNUSED_FLAG_ZERO, UNUSED_FLAG_ZERO);
        admin.setTag(false);

        Button member = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_member);
        member.setTextColor(Color.parseColor("#999999"));
        member.setBackgroundColor(Color.parseColor("#FFFFFF"));
        member.setCompoundDrawablesWithIntrinsicBounds(UNUSED_FLAG_ZERO, R.drawable.door_user_mgt_ico_member_off,
                UNUSED_FLAG_ZERO, UNUSED_FLAG_ZERO);
        member.setTag(false);

        Button guest = (Button) authorityDialog.findViewById(R.id.door_user_mgt_authority_guest);
        guest.setTextColor(Color.parseColor("#999999"));
        guest.setBackgroundColor(Color.parseColor("#FFFFFF"));
        guest.setCompoundDrawablesWithIntrinsicBounds(UNUSED_FLAG_ZERO, R.drawable.door_user_mgt_ico_guest_off,
                UNUSED_FLAG_ZERO, UNUSED_FLAG_ZERO);
        guest.setTag(false);
    }

    //유저의 권한 구분
    protected void selectAuthorityButton(final View baseV) {
        View v = (View) baseV;

        int drawableResId = R.drawable.door_user_mgt_ico_guest_on;
        if ( v.getId() == R.id.door_user_mgt_authority_admin)  drawableResId = R.drawable.door_user_mgt_ico_admin_on;
        else  if (v.getId() == R.id.door_user_mgt_authority_member) drawableResId = R.drawable.door_user_mgt_ico_member_on;

        Button btn = (Button) authorityDialog.findViewById(v.getId());
        btn.setTextColor(Color.parseColor("#FFFFFF"));
        btn.setBackgroundColor(Color.parseColor("#999999"));
        btn.setCompoundDrawablesWithIntrinsicBounds(UNUSED_FLAG_ZERO, drawableResId, UNUSED_FLAG_ZERO, UNUSED_FLAG_ZERO);
        btn.setTag(true);
    }

    /**
     * Maps userType 0, 1 and 2 to the admin, member and guest buttons. Any other value leaves all
     * three unselected and the guest area hidden, and getSelectedUserType then returns -1.
     */
    private void selectUserTypeButton(int userType) {

        resetAuthorityButtons();

        switch (userType)   {

            case 0:
                adminButton.setTag(true);
                selectAuthorityButton(adminButton);
                toggleGuestDetail(adminButton);
                break;

            case 1:
                memberButton.setTag(true);
                selectAuthorityButton(memberButton);
                toggleGuestDetail(memberButton);
                break;

            case 2:
                guestButton.setTag(true);
                selectAuthorityButton(guestButton);
                toggleGuestDetail(guestButton);
                break;
        }
    }

    // 게스트 버튼 클릭 : guestDetailLayout 노출
     protected void toggleGuestDetail(View v) {
        boolean show = v.getId() == R.id.door_user_mgt_authority_guest;
        LinearLayout detailLayout = (LinearLayout) authorityDialog.findViewById(R.id.door_user_mgt_guest_detail_layout);
        detailLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    //Calendar
    Calendar permStartCalendar = Calendar.getInstance();
    Calendar permEndCalendar = Calendar.getInstance();
    Calendar permStartTimeCalendar = Calendar.getInstance();
    Calendar permEndTimeCalendar = Calendar.getInstance();

    /**
     * If the type or the guest settings changed and the period is valid, an update is sent. If the
     * stop toggle changed, another update is sent with the same object. When nothing changed,
     * nothing is sent and the dialog stays open.
     */
    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            // Kept in the field so that the success listener can apply exactly these values to the
            // local lists.
            updateData = buildUpdateData();

            if (isPermissionChanged(updateData))    {
                // An invalid guest period returns before either request, so a stop-toggle change
                // made in the same save is not sent either.
                if (!isPeriodValid(updateData)) {
                    showAuthorityCheckWarning();
                    return;
                }
                //Update
                updateDoorPermissionSilently(updateData);
            }

            if (isPermissionStopChanged())   updateDoorPermission2(updateData);
        }
    };

    /**
     * Calendar.MONTH counts from zero, hence the +1. A month index of 2 and day 7 show as
     * "...03.07" after the year.
     */
    private void showDate(TextView text, Calendar calendar){
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH)+1;
        int dateOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        text.setText(String.format(Locale.getDefault(), "%d.%02d.%02d", year, month, dateOfMonth));
    }

    /**
     * Shows the time in 24-hour form, for example 9:05 as "09:05".
     */
    private void showTime(TextView text, Calendar calendar){
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        text.setText(String.format(Locale.getDefault(), "%02d:%02d", hour, min));
    }

    /**
     * Reads a seven-character mask starting on Sunday, where "1" means the day is allowed. For
     * example, "0111110" turns on Monday to Friday. A shorter string makes substring throw.
     */
    private void setWeekdayToggles(String week){
        boolean sun = week.substring(0,1).equals("1");
        boolean mon = week.substring(1,2).equals("1");
        boolean tue = week.substring(2,3).equals("1");
        boolean wed = week.substring(3,4).equals("1");
        boolean thu = week.substring(4,5).equals("1");
        boolean fri = week.substring(5,6).equals("1");
        boolean sat = week.substring(6,7).equals("1");

        sunToggle.setChecked(sun);
        monToggle.setChecked(mon);
        tueToggle.setChecked(tue);
        wedToggle.setChecked(wed);
        thuToggle.setChecked(thu);
        friToggle.setChecked(fri);
        satToggle.setChecked(sat);
    }

    /**
     * Only guests are checked. A guest needs a start day on or before the end day, a start time
     * strictly before the end time (18:00 to 09:00 fails), and at least one day other than
     * "0000000".
     */
    private boolean isPeriodValid(UpdateDoorPermissionData newData) {
        return newData.getUserType().intValue() != 2 || (permStartCalendar.getTimeInMillis() <= permEndCalendar.getTimeInMillis()
                && permStartTimeCalendar.getTimeInMillis() < permEndTimeCalendar.getTimeInMillis() && !newData.getAccessWeek().equals("0000000"));
    }

    /**
     * Compares the toggle against the stored permStop, where checked means 1.
     */
    private boolean isPermissionStopChanged() {
        boolean isChecked = authorityStateToggle.isChecked();
        return (isChecked ? 1 : 0) != selectedPermission.getPermStop();
    }

    /**
     * A change of user type always counts. With the same type, only a guest is compared field by
     * field: period start, period end, allowed time and week. An admin or member with the same
     * type counts as unchanged.
     */
    private boolean isPermissionChanged(UpdateDoorPermissionData newData) {

        PermissionRelatedDataModel currentData = selectedPermission;

        int newUserType = newData.getUserType();
        int currentUserType = currentData.getUserType();

        boolean isChanged = false;

        // 유저타입 변경인 경우 체킹
        if (newUserType != currentUserType) {
            isChanged = true;
        }else {

            // 게스트일 경우, 아래 정보 변경 체킹
            if (newData.getUserType().intValue() == 2 && (newData.getPeriodFr() != currentData.getPeriodFr()
                    || newData.getPeriodTo() != currentData.getPeriodTo() || newData.getAllowedTime().intValue() != currentData.getAllowedTime()
                    || !newData.getAccessWeek().equals(currentData.getAccessWeek()))) {

                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * Guests get their period, time window and week from the dialog. Everyone else gets an open
     * grant: from now until a fixed far-future date, allowedTime 2359, and all seven days.
     */
    private UpdateDoorPermissionData buildUpdateData() {

        UpdateDoorPermissionData obj = new UpdateDoorPermissionData();
        obj.setTargetUserId(selectedPermission.getUserId());
        obj.setDoorId(currentDoor.getDoorId());
        obj.setUserType(getSelectedUserType());

        // guest: period, allowed time and access week from the dialog
        if (obj.getUserType().intValue() == 2)   {

            // period
            obj.setPeriodFr(permStartCalendar.getTimeInMillis());
            obj.setPeriodTo(permEndCalendar.getTimeInMillis());

            // allowed time
            String allowedTime = String.format(Locale.getDefault(),"%02d%02d%02d%02d",
                    permStartTimeCalendar.get(Calendar.HOUR_OF_DAY),
                    permStartTimeCalendar.get(Calendar.MINUTE),
                    permEndTimeCalendar.get(Calendar.HOUR_OF_DAY),
                    permEndTimeCalendar.get(Calendar.MINUTE));

            obj.setAllowedTime(Integer.valueOf(allowedTime));
            // access week
            String accessWeek = getAccessWeekString();
            obj.setAccessWeek(accessWeek);

        } else {

            Calendar cal1 = Calendar.getInstance();
            Calendar cal2 = Calendar.getInstance();
            cal2.set(2050, Calendar.DECEMBER, 31);

            obj.setPeriodFr(cal1.getTimeInMillis());
            obj.setPeriodTo(cal2.getTimeInMillis());
            obj.setAllowedTime(2359);
            obj.setAccessWeek("1111111");
        }

        return obj;
    }

    /**
     * The first button whose tag is true wins, otherwise the result is -1. The tags must already
     * be set by resetAuthorityButtons, because a null tag cannot be cast to boolean.
     */
    private int getSelectedUserType() {

        if ((boolean)adminButton.getTag()) return 0;
        if ((boolean)memberButton.getTag()) return 1;
        if ((boolean)guestButton.getTag()) return 2;

        return -1;
    }

    /**
     * A checked stop toggle maps to DEACTIVATE and an unchecked one maps to ACTIVATE.
     */
    private int getActivationType() {
        return ActivationType.getValue(authorityStateToggle.isChecked() ? ActivationType.DEACTIVATE : ActivationType.ACTIVATE);
    }

    /**
     * Builds the mask in the same Sunday-first order that setWeekdayToggles reads. For example,
     * only Monday and Friday checked gives "0100010".
     */
    private String getAccessWeekString(){
        String accessWeek = "";

        accessWeek += (sunToggle.isChecked()?"1":"0");
        accessWeek += (monToggle.isChecked()?"1":"0");
        accessWeek += (tueToggle.isChecked()?"1":"0");
        accessWeek += (wedToggle.isChecked()?"1":"0");
        accessWeek += (thuToggle.isChecked()?"1":"0");
        accessWeek += (friToggle.isChecked()?"1":"0");
        accessWeek += (satToggle.isChecked()?"1":"0");

        return accessWeek;
    }

    // 유저 권한 변경 성공시 콜백 인터페이스
    View.OnClickListener authorityUpdateSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            authorityDialog.dismiss();
            authorityDialog = null;

            applyPermissionUpdate(updateData, authorityStateToggle.isChecked());
        }
    };

    // 사용자관리 리스트에서의 사용자 삭제성공시 콜백 인터페이스
    View.OnClickListener userDeleteSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            openMainWithDoor(currentDoor.getDoorId());

            // 자신을 delete하는 경우, 도어 목록에서 도어를 제거하고 현재 액티비티를 종료
            if (selectedUserItem.getUserId() == userModel.getUserId()) {
                deleteDoorFromList(currentDoor);
                setResult(RESULT_OK);
                finish();
            }
        }
    };

    /**
     * Sends userActivation 1 when the stop toggle is unchecked and 0 when it is checked. SUCCESS
     * shows the edit success dialog, and a failure re-enables the confirm button before showing
     * the message.
     */
    private void updateDoorPermission2(final UpdateDoorPermissionData obj ) {

        showProgress();

        int result = !authorityStateToggle.isChecked() ? 1 : 0;
        obj.setUserActivation(result);


        ApiServer20.getInstance(this , KAppInfo.getAppType()).updateDoorPermission(obj, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

                UpdateDoorPermission.Response res = (UpdateDoorPermission.Response) object;

                if (res.getResultType() == ResultType.SUCCESS)   {
                    showEditSuccess(authorityUpdateSuccessListener);  //키위 수정성공 시도
                }

                hideProgress();
            }

            @Override
            public void onFail(String message) {
                hideProgress();

                confirmButton.setEnabled(true);

                showMessageDialog(message, DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        closeMessageDialog();
                    }
                });
            }
        });
    }

    /**
     * Sends the same update without setting userActivation. Progress is hidden before the result
     * is looked at; on failure the confirm button is re-enabled only when the message dialog is
     * closed.
     */
    private void updateDoorPermissionSilently(UpdateDoorPermissionData obj) {

        showProgress();

        ApiServer20.getInstance(this , KAppInfo.getAppType()).updateDoorPermission(obj, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                hideProgress();
                UpdateDoorPermission.Response res = (UpdateDoorPermission.Response) object;

                if (res.getResultType() == ResultType.SUCCESS)   {
                    showEditSuccess(authorityUpdateSuccessListener);
                }
            }

            @Override
            public void onFail(String message) {
                hideProgress();

                showMessageDialog(message, DialogType.WARRING, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();

                        closeMessageDialog();
                        confirmButton.setEnabled(true);
                    }
                });
            }
        });
    }

    //Server delete
    private void removePermissionFromDoor2(final UserMgtUserListItem userItem) {

        // send to server

        showProgress();

        long userId = userItem.getUserId();
        long doorId = currentDoor.getDoorId();

        ApiServer20.getInstance(this, KAppInfo.getAppType()).removePermissionFromDoor(userId, doorId, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {

                RemovePermissionFromDoor.Response res = (RemovePermissionFromDoor.Response) object;

                switch (res.getResultType())    {

                    case SUCCESS:
                        showUserDeleteSuccess(userDeleteSuccessListener, selectedUserItem.getName());  //키위삭제 성공 시도
                        break;

                    case ERROR_LAST_ADMIN:
                        showAdminLastWarning();
                        break;

                    default:
                        showDeleteFailWarning();
                        break;
                }
                hideProgress();
            }

            @Override
            public void onFail(String message) {
               hideProgress();
               showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }




    /**
     * Uses the alternate message dialog, while showPeriodWarning shows the same text through the
     * regular one.
     */
    protected void showAuthorityCheckWarning() {
        String message = getString(R.string.door_user_mgt_authority_edit_check);
        showMessageDialogAlt(message, DialogType.WARRING, null);
    }

    /**
     * Success dialogs use the alternate message dialog, which is the one dismissPopups closes.
     */
    protected void showEditSuccess(View.OnClickListener listener) {
        String message = getString(R.string.door_user_mgt_authority_edit_success);
        showMessageDialogAlt(message, DialogType.INFORMATION, listener);
    }


    protected void showUserDeleteSuccess(View.OnClickListener listener, String name) {

        String message = String.format(Locale.getDefault(),
                getString(R.string.door_user_mgt_authority_del_confirm_success), name);
        showMessageDialogAlt(message, DialogType.INFORMATION, listener);
    }

    protected void showAdminLastWarning() {
        String message = getString(R.string.door_user_mgt_authority_del_confirm_fail_admin);
        showMessageDialog(message, DialogType.WARRING, null);
    }

    protected void showDeleteFailWarning() {
        String message = getString(R.string.door_user_mgt_authority_del_confirm_fail);
        showMessageDialog(message, DialogType.WARRING, null);
    }

    private List<PermissionRelatedDataModel> getDoorList()  {
        return DoorListData.getList();
    }

    /**
     * Removes the first stored door whose id matches, then stops.
     */
    private void deleteDoorFromList(PermissionRelatedDataModel door)    {

        for (PermissionRelatedDataModel item : getDoorList())   {
            if (item.getDoorId() == door.getDoorId())   {
                DLog.d(String.format("[door_delete]deleteDoor name = %s", item.getDoorName()));
                DoorListData.removeDoor(getApplicationContext(), item.getDoorId());
                break;
            }
        }
    }

    // exit success 팝업 제거
    protected void dismissPopups() {

        closeMessageDialogAlt();
    }

    // Edit temp user: show dialog, set confirm action and fill data
    private void showTempEditDialogFor(int pos) {

        showTempEditDialog();

        tempConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View baseV) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                if (validateTempKeyForm()) {
                    submitTempKeyUpdate();
                }
            }
        });

        fillTempEditDialog(pos);
    }

    // Edit temp user auth dialog
    protected void showTempEditDialog() {

        tempEditDialog = new AppCompatDialog(this);
        tempEditDialog.setCancelable(false);
        tempEditDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        tempEditDialog.setContentView(R.layout.door_user_mgt_temp_authority_edit_layout);

        //Content
        popupCloseButton = (ImageButton) tempEditDialog.findViewById(R.id.popup_close_icon);

        popupCloseButton.setOnClickListener(tempPopupCloseListener);

        tempNameEdit = (EditText) tempEditDialog.findViewById(R.id.door_user_temp_edit_name_text);
        tempNameDelButton = (ImageButton) tempEditDialog.findViewById(R.id.door_user_temp_edit_name_del_btn);
        tempStartDateText = (TextView) tempEditDialog.findViewById(R.id.door_user_temp_edit_period_from_date_text);
        tempStartTimeText = (TextView) tempEditDialog.findViewById(R.id.door_user_temp_edit_period_from_time_text);
        tempEndDateText = (TextView) tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_date_text);
        tempEndTimeText = (TextView) tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_time_text);

        tempEditDialog.findViewById(R.id.door_user_temp_edit_period_from_date_calendar).setOnClickListener(tempDateCalendarListener);
        tempEditDialog.findViewById(R.id.door_user_register_period_from_time_calendar).setOnClickListener(tempTimeCalendarListener);
        tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_date_calendar).setOnClickListener(tempDateCalendarListener);
        tempEditDialog.findViewById(R.id.door_user_temp_edit_period_end_time_calendar).setOnClickListener(tempTimeCalendarListener);

        tempConfirmButton = (Button) tempEditDialog.findViewById(R.id.popup_confirm_button);
        tempConfirmButton.setOnClickListener(tempConfirmListener);

        tempEditDialog.show();
    }

    /**
     * Closes the temp edit dialog without saving.
     */
    View.OnClickListener tempPopupCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            tempEditDialog.dismiss();
            tempEditDialog = null;

        }
    };

    /**
     * Only an exactly empty name fails; a name of only spaces passes.
     */
    protected boolean isNameFilled() {
        return !tempNameEdit.getText().toString().equals("");
    }

    /**
     * Combines each date tag's year, month and day with the matching time tag's hour and minute. A
     * start equal to the end passes. All four tags must hold Calendars, which fillTempEditDialog
     * ensures.
     */
    protected boolean isPeriodOrdered()    {
        Calendar startDate = (Calendar) tempStartDateText.getTag();
        Calendar endDate = (Calendar) tempEndDateText.getTag();
        Calendar startTime = (Calendar) tempStartTimeText.getTag();
        Calendar endTime = (Calendar) tempEndTimeText.getTag();

        Calendar startAll = Calendar.getInstance();
        Calendar endAll = Calendar.getInstance();

        startAll.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH), startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE));
        endAll.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH), endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE));

        if (startAll.getTimeInMillis() > endAll.getTimeInMillis()) {
            return false;
        }

        return true;
    }

    /**
     * Opens the picker at the date in the view's tag, or at today if there is none. Its view id
     * decides whether the start or the end listener receives the result.
     */
    private void showDatePickerForTemp(final View baseV)   {

        Calendar beginTime = (Calendar) baseV.getTag();

        if (beginTime == null)  beginTime = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener setListener;

        int hour = beginTime.get(Calendar.YEAR);
        int minute = beginTime.get(Calendar.MONTH);
        int day_of_month = beginTime.get(Calendar.DAY_OF_MONTH);

        if (baseV.getId() == R.id.door_user_temp_edit_period_from_date_calendar)    setListener = tempStartDateSetListener;
        else    setListener = tempEndDateSetListener;

        new DatePickerDialog(this, setListener, hour, minute, day_of_month).show();
    }

    /**
     * Always opens at the current time in 24-hour form, whatever time is already shown.
     */
    private void showTimePickerForTemp(final View baseV)   {

        Calendar beginTime = Calendar.getInstance();

        TimePickerDialog.OnTimeSetListener setListener;
        int hour = beginTime.get(Calendar.HOUR_OF_DAY);
        int minute = beginTime.get(Calendar.MINUTE);

        if (baseV.getId() == R.id.door_user_register_period_from_time_calendar)    setListener = tempStartTimeSetListener;
        else    setListener = tempEndTimeSetListener;

        new TimePickerDialog(this, setListener, hour, minute, true).show();
    }

    /**
     * Shows the name and both period ends. The start date and time tags share one Calendar and the
     * end tags share another, until a picker replaces one of them with a new Calendar.
     */
    private void fillTempEditDialog(int pos)    {

        String userName = "";
        String fromDate = "";
        String fromTime = "";
        String toDate = "";
        String toTime = "";

        selectedTempKey = tempUserList.get(pos);

        userName = selectedTempKey.getTmpDoorKeyName();

        fromDate = AppUtils.getRestrictDate(selectedTempKey.getPeriodFrSrc(), "yyyy-MM-dd");
        fromTime = AppUtils.getRestrictDate(selectedTempKey.getPeriodFrSrc(), "HH:mm");

        toDate = AppUtils.getRestrictDate(selectedTempKey.getPeriodToSrc(), "yyyy-MM-dd");
        toTime = AppUtils.getRestrictDate(selectedTempKey.getPeriodToSrc(), "HH:mm");

        tempNameEdit.setText(userName);

        tempStartDateText.setText(fromDate);
        tempStartTimeText.setText(fromTime);
        tempEndDateText.setText(toDate);
        tempEndTimeText.setText(toTime);

        Calendar startDate = Calendar.getInstance();
        startDate.setTimeInMillis(selectedTempKey.getPeriodFrSrc());

        Calendar endDate = Calendar.getInstance();
        endDate.setTimeInMillis(selectedTempKey.getPeriodToSrc());

        tempStartDateText.setTag(startDate);
        tempStartTimeText.setTag(startDate);
        tempEndDateText.setTag(endDate);
        tempEndTimeText.setTag(endDate);
    }

    /**
     * Checks the name first, then the period order, and shows a single warning for the first check
     * that fails.
     */
    private boolean validateTempKeyForm() {
        if (!isNameFilled()) {
            showNameEmptyWarning();
            return false;
        }
        if (!isPeriodOrdered()) {
            showPeriodWarning();
            return false;
        }

        return true;
    }

    /**
     * Writes each time tag's hour, minute and second into its date tag, changing that Calendar in
     * place. For example, a start date of day D at 00:00 and a start time of 14:30 give D at
     * 14:30. The result is sent with the key id and name.
     */
    private void submitTempKeyUpdate() {
        Calendar startDate = (Calendar) tempStartDateText.getTag();
        Calendar startTime = (Calendar) tempStartTimeText.getTag();
        Calendar endDate = (Calendar) tempEndDateText.getTag();
        Calendar endTime = (Calendar) tempEndTimeText.getTag();

        // apply updated time to both start&end
        startDate.set(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH),
                startTime.get(Calendar.HOUR_OF_DAY), startTime.get(Calendar.MINUTE), startTime.get(Calendar.SECOND));

        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DAY_OF_MONTH),
                endTime.get(Calendar.HOUR_OF_DAY), endTime.get(Calendar.MINUTE), endTime.get(Calendar.SECOND));

        UpdateTmpDoorKeyData updateData = new UpdateTmpDoorKeyData();
        updateData.setTmpDoorKeyId(selectedTempKey.getTmpDoorKeyId());
        updateData.setTmpDoorKeyName(tempNameEdit.getText().toString());
        updateData.setPeriodFr(startDate.getTimeInMillis());
        updateData.setPeriodTo(endDate.getTimeInMillis());

        String dateStr1 = AppUtils.getRestrictDate(startDate.getTimeInMillis(), "yyyy-MM-dd HH:mm");
        String dateStr2 = AppUtils.getRestrictDate(endDate.getTimeInMillis(), "yyyy-MM-dd HH:mm");
        DLog.d(dateStr1);
        DLog.d(dateStr2);

        sendTempKeyUpdate(updateData);
    }

    /**
     * SUCCESS shows a dialog whose listener refreshes the list and closes the edit dialog. Any
     * other result only hides the progress indicator and leaves the edit dialog open.
     */
    private void sendTempKeyUpdate(UpdateTmpDoorKeyData data)    {
        // send to server

        showProgress();
        ApiServer20.getInstance(this, KAppInfo.getAppType()).updateTmpDoorKey(data, new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object object) {
                UpdateTmpDoorKey.Response res = (UpdateTmpDoorKey.Response) object;
                if (res.getResultType() == ResultType.SUCCESS)   {
                    showTempEditSuccess(tempUpdateSuccessListener, selectedTempKey.getAuthCode());  //임시사용자 수정성공 시도
                }
               hideProgress();
            }

            @Override
            public void onFail(String message) {
                // show error
                hideProgress();
                showMessageDialog(message, DialogType.WARRING, null);
            }
        });
    }

    // 임시권한 업데이트 성공 콜백 리스너
    View.OnClickListener tempUpdateSuccessListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            dismissPopups();

            handleRootDetection();

            tempEditDialog.dismiss();
            tempEditDialog = null;

        }
    };

    /**
     * Only updates the debounce time; showTempEditDialogFor replaces it with the real submit
     * listener.
     */
    View.OnClickListener tempConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        }
    };

    View.OnClickListener tempDateCalendarListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            showDatePickerForTemp(baseV);
        }
    };

    View.OnClickListener tempTimeCalendarListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            showTimePickerForTemp(baseV);
        }
    };

    // 임시사용자 시작일 선택
    DatePickerDialog.OnDateSetListener tempStartDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 0, 0, 0);
            tempStartDateText.setTag(calendar);
            showDate(tempStartDateText, calendar);
        }
    };

    // 임시사용자 종료일 선택
    DatePickerDialog.OnDateSetListener tempEndDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(year, month, dayOfMonth, 23, 59, 59);
            tempEndDateText.setTag(calendar);
            showDate(tempEndDateText, calendar);
        }
    };

    // 임시사용자 시작시간 선택
    TimePickerDialog.OnTimeSetListener tempStartTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
            tempStartTimeText.setTag(calendar);
            showTime(tempStartTimeText, calendar);
        }
    };

    // 임시사용자 종료시간 선택
    TimePickerDialog.OnTimeSetListener tempEndTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), hour, minute);
            tempEndTimeText.setTag(calendar);
            showTime(tempEndTimeText, calendar);
        }
    };

    /**
     * The code is inserted through getString's own format arguments instead of String.format.
     */
    protected void showTempEditSuccess(View.OnClickListener listener, String code) {

        String message = getString(R.string.door_user_mgt_authority_edit_success_temp_user, code);
        showMessageDialogAlt(message, DialogType.INFORMATION, listener);
    }

    protected void showTempDeleteSuccess(View.OnClickListener listener, String code) {
        String message = String.format(Locale.getDefault(),
                getString(R.string.door_user_mgt_authority_del_confirm_success_temp_user), code);
        showMessageDialogAlt(message, DialogType.INFORMATION, listener);
    }

    protected void showWaitingDeleteSuccess(View.OnClickListener listener, String number) {
        String message = String.format(Locale.getDefault(),
                getString(R.string.door_user_mgt_waiting_del_confirm_success), number);
        showMessageDialogAlt(message, DialogType.INFORMATION, listener);
    }

    protected void showWaitingDeleteFail() {
        String message = getString(R.string.door_user_mgt_waiting_del_confirm_fail);
        showMessageDialog(message, DialogType.WARRING, null);
    }

    /**
     * Prefixes the invite text with the host name in brackets, for example "['Host'] " followed by
     * the invite message.
     */
    protected void sendSmsInvite(final String hostName, final String number) {
        String message = String.format(Locale.getDefault(), "['%s'] %s", hostName,
                getString(R.string.door_user_register_sms_send_msg1));
        sendSms(number, message);
    }

    protected void showNameEmptyWarning() {
        String message = getString(R.string.door_user_temp_register_name_hint);
        showMessageDialog(message, DialogType.WARRING, null);
    }

    protected void showPeriodWarning() {
        String message = getString(R.string.door_user_mgt_authority_edit_check);
        showMessageDialog(message, DialogType.WARRING, null);
    }

    /**
     * Closes the authority dialog without saving. The local lists keep their values until the next
     * reload.
     */
    View.OnClickListener popupCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            authorityDialog.dismiss();
            authorityDialog = null;

        }
    };

    View.OnClickListener noopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();
        }
    };
    /**
     * Changes the selected type only on screen. Nothing is sent until the save button builds a
     * request from the button tags.
     */
    View.OnClickListener authorityButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            resetAuthorityButtons();
            selectAuthorityButton(baseV);
            toggleGuestDetail(baseV);
        }
    };

    /**
     * Opens a date picker at the current start day. Its result replaces permStartCalendar with the
     * picked day at exact midnight.
     */
    View.OnClickListener guestStartDayListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {

            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }

            lastClickTime = SystemClock.elapsedRealtime();

            if( permStartCalendar == null) permStartCalendar = Calendar.getInstance();

            int year = permStartCalendar.get(Calendar.YEAR);
            int month = permStartCalendar.get(Calendar.MONTH);
            int day = permStartCalendar.get(Calendar.DATE);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    permStartCalendar = Calendar.getInstance();
                    // Sets the picked day at 00:00:00.000. Both start and end days
                    // use 00:00, so picking the same day for both passes isPeriodValid.
                    permStartCalendar.set(year, month, dayOfMonth, 0, 0, 0);
                    permStartCalendar.set(Calendar.MILLISECOND, 0);
                    showDate(guestStartDayText, permStartCalendar);
                }
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(baseV.getContext(), listener, year, month, day);
            datePickerDialog.show();                                                                                          // present the dialog
        }
    };

    /**
     * Opens a 12-hour picker at the current start time. Its result is stored as today's date with
     * the picked hour and minute.
     */
    View.OnClickListener guestStartTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if( permStartTimeCalendar == null) permStartTimeCalendar = Calendar.getInstance();

            int hour = permStartTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int min = permStartTimeCalendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {

                    permStartTimeCalendar = Calendar.getInstance();
                    permStartTimeCalendar.set(permStartTimeCalendar.get(Calendar.YEAR), permStartTimeCalendar.get(Calendar.MONTH),
                            permStartTimeCalendar.get(Calendar.DAY_OF_MONTH), hour, minute);

                    showTime(guestStartTimeText, permStartTimeCalendar);
                }
            };

            TimePickerDialog timePickerDialog = new TimePickerDialog(baseV.getContext(), listener, hour, min, false);
            timePickerDialog.show();                                                                                          // present the dialog
        }
    };

    /**
     * Opens a date picker at the current end day. Its result sets hour and minute to zero; seconds
     * and milliseconds keep the values from the moment the new Calendar was created.
     */
    View.OnClickListener guestEndDayListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if( permEndCalendar == null) permEndCalendar = Calendar.getInstance();

            int year = permEndCalendar.get(Calendar.YEAR);
            int month = permEndCalendar.get(Calendar.MONTH);
            int day = permEndCalendar.get(Calendar.DATE);

            DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener(){
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                    permEndCalendar = Calendar.getInstance();
                    permEndCalendar.set(year, month, dayOfMonth, 0, 0);

                    showDate(guestEndDayText, permEndCalendar);
                }
            };

            DatePickerDialog datePickerDialog = new DatePickerDialog(baseV.getContext(), listener, year, month, day);
            datePickerDialog.show();
        }
    };

    /**
     * Like the start-time picker, it stores today's date with the picked end hour and minute,
     * which isPeriodValid compares against the start time.
     */
    View.OnClickListener guestEndTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(final View baseV) {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            if( permEndTimeCalendar == null) permEndTimeCalendar = Calendar.getInstance();

            int hour = permEndTimeCalendar.get(Calendar.HOUR_OF_DAY);
            int min = permEndTimeCalendar.get(Calendar.MINUTE);

            TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {

                    permEndTimeCalendar = Calendar.getInstance();
                    permEndTimeCalendar.set( permEndTimeCalendar.get(Calendar.YEAR), permEndTimeCalendar.get(Calendar.MONTH),
                            permEndTimeCalendar.get(Calendar.DAY_OF_MONTH), hour, minute);

                    showTime(guestEndTimeText, permEndTimeCalendar);
                }
            };

            TimePickerDialog timePickerDialog = new TimePickerDialog(baseV.getContext(), listener, hour, min, false);
            timePickerDialog.show();
        }
    };

    /**
     * Only recolours the day label. Which days are on is read from the toggles' checked state when
     * the user saves.
     */
    CompoundButton.OnCheckedChangeListener dayToggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked){
            if(isChecked) view.setTextColor(Color.parseColor("#ffffff"));
            else  view.setTextColor(Color.parseColor("#828282"));
        }
    };
}
