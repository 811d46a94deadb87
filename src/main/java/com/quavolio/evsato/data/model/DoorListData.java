/*
 * Keeps the app's door list in static memory, plus a second list of door details fetched from the
 * server, and mirrors the list size into shared preferences. setList replaces the list, re-sorts
 * it through ListSort using favoritesDoorId, and starts one detail request per door. addDoor,
 * updateDoor and removeDoor also keep the detail list and the stored count in step. Detail replies
 * come back through a callback, so doorInfoList fills in after the call that asked for it. All
 * state is static, so every caller shares one copy and the order of calls decides what a lookup
 * sees.
 */
package com.quavolio.evsato.data.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavolio.evsato.util.DLog;
import com.quavolio.evsato.util.ListSort;
import com.evsato.sdk.server20.ApiServer20;
import com.evsato.sdk.server20.api.MobileService.RequestDoorInfo;
import com.evsato.sdk.server20.model.DoorModel;
import com.evsato.sdk.server20.model.PermissionRelatedDataModel;
import com.evsato.sdk.server20.model.TmpDoorKeyModel;
import com.evsato.sdk.server20.type.AppType;
import com.evsato.sdk.server20.type.ResultType;
import com.evsato.sdk.server20.type.UserType;

import java.util.ArrayList;
import java.util.List;

public class DoorListData
{

    /**
     * Null until setList or a mutator creates it, and release() sets it back to null; the lookups
     * return null, "" or false when it is null, while getList hands the null back as is.
     */
    private static List<PermissionRelatedDataModel> doorList;
    /**
     * Changed only through addDoorInfoList and removeDoorInfoList and never set to null, so the
     * bridge lookups need no null check; release() leaves it untouched.
     */
    private static List<DoorModel> doorInfoList = new ArrayList<>();
    /**
     * Starts at 0 until set, and is passed to every ListSort call so the list order follows the
     * current favorite.
     */
    private static long             favoritesDoorId;

    public static long getFavoritesDoorId() {
        return favoritesDoorId;
    }

    // 즐겨찾기 도어가 변경 됐을시 도어리스트의 순서를 변경한다.
    public static void setFavoritesDoorId(long doorId)
    {
        favoritesDoorId = doorId;
        // With no list yet only the id is stored; the next setList or add sorts with it.
        if(doorList != null)
        {
            doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        }
    }

    /**
     * Persists the size under "DoorListCount" in "prefEvsato" so isDoorList can answer without any
     * list in memory, for example after the process restarts.
     */
    private static void saveDoorListCount(Context context, int doorListCount)
    {
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt("DoorListCount", doorListCount).apply();
        editor.commit();
    }

    // 저장된 도어 리스트 카운트가 0보다 큰지 확인
    public static boolean isDoorList(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences("prefEvsato", Context.MODE_PRIVATE);
        // A missing key defaults to 0, so a fresh install reads as having no doors.
        int doorListCount = pref.getInt("DoorListCount", 0);
        return doorListCount > 0;
    }

    // 도어 리스트
    public static List<PermissionRelatedDataModel> getList() { return doorList; }
    /**
     * Returns the live list, not a copy; changes a caller makes show up in isBridgeUsing and the
     * other bridge lookups.
     */
    public static List<DoorModel> getDoorInfoList() { return doorInfoList; }

    public static void setList(Context context, List<PermissionRelatedDataModel> list)
    {
        // A null argument stays null rather than becoming an empty list, and the stored count
        // becomes 0, so both isEmpty and isDoorList report no doors.
        doorList = list == null ? null : ListSort.getDoorListToSort(favoritesDoorId, list);
        DLog.d("DoorListData  doorList = " + (list == null ? 0 : list.size()));
        // Starts one request per door, and replies reach doorInfoList later; entries there for
        // doors absent from the new list are not removed here.
        requestAllDoorInfo(context);
        DLog.d("DoorListData  setDoorInfoList ");
        saveDoorListCount(context, list == null ? 0 : list.size());
        DLog.d("DoorListData  setDoorListCount = " + (list == null ? 0 : list.size()));
    }

    public static void release()
    {
        doorList = null;
    }

    // 도어 리스트에 새로운 도어 추가
    public static void addDoor(Context context, PermissionRelatedDataModel door)
    {
        if (doorList == null) doorList = new ArrayList<>();

        // Removing inside the for-each works only because the loop breaks right after; iterating
        // on would throw ConcurrentModificationException.
        for (PermissionRelatedDataModel data : doorList) {
            if (data.getDoorId() == door.getDoorId()) {
                doorList.remove(data);
                break;
            }
        }

        // The new entry replaces any earlier one with the same door id, so adding the same door
        // twice leaves a single entry.
        doorList.add(door);
        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        saveDoorListCount(context, doorList == null ? 0 : doorList.size());
        // Refreshes only this door's details; its old DoorModel is replaced once a successful
        // reply arrives.
        requestDoorInfo2(context, door.getDoorId());
    }

    /**
     * Same list handling as addDoor but with no server detail request, so doorInfoList keeps
     * whatever entry it already had for this door.
     */
    public static void addDoorPush(Context context, PermissionRelatedDataModel door)
    {
        if (doorList == null) doorList = new ArrayList<>();

        for (PermissionRelatedDataModel data : doorList) {
            if (data.getDoorId() == door.getDoorId()) {
                doorList.remove(data);
                break;
            }
        }

        doorList.add(door);
        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        saveDoorListCount(context, doorList == null ? 0 : doorList.size());
    }

    // 도어 정보 새로 업데이트
    public static PermissionRelatedDataModel updateDoor(Context context, PermissionRelatedDataModel door)
    {
        if (doorList == null) doorList = new ArrayList<>();

        PermissionRelatedDataModel updateDoor = null;
        for (PermissionRelatedDataModel data : doorList)
        {
            if (data.getDoorId() != door.getDoorId()) continue;

            updateDoor = data;
            // Copies nine fields onto the existing object in place, so the BLE MAC, key and auth
            // code keep their old values, and references handed out earlier see the change.
            updateDoor.setDoorLockModel(door.getDoorLockModel());
            updateDoor.setDoorName(door.getDoorName());
            updateDoor.setLocation(door.getLocation());
            updateDoor.setUserType(door.getUserType());
            updateDoor.setPermStop(door.getPermStop());
            updateDoor.setPeriodFr(door.getPeriodFr());
            updateDoor.setPeriodTo(door.getPeriodTo());
            updateDoor.setAllowedTime(door.getAllowedTime());
            updateDoor.setAccessWeek(door.getAccessWeek());
            break;
        }

        // Sorts and saves the count even when no door matched; the method then returns null and
        // makes no detail request.
        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        saveDoorListCount(context, doorList == null ? 0 : doorList.size());

        if(updateDoor != null)
        {
            requestDoorInfo2(context, updateDoor.getDoorId());
        }

        return updateDoor;
    }

    // 도어 정보 삭제
    public static void removeDoor(Context context, long doorId)
    {
        // With no list there is nothing to remove, and the stored count and doorInfoList are left
        // as they were.
        if (doorList == null) return;

        for (PermissionRelatedDataModel data : doorList) {
            if (data.getDoorId() == doorId) {
                doorList.remove(data);
                break;
            }
        }

        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        saveDoorListCount(context, doorList == null ? 0 : doorList.size());
        removeDoorInfoList(doorId);
    }

    // 도어의 권한 접근 활성화 enable 지정
    public static PermissionRelatedDataModel setPermissionActivation(long userId, long doorId, boolean enable)
    {
        // Both the user id and the door id must match; only PermStop changes, and the list is
        // neither re-sorted nor is the count saved.
        if (doorList == null) return null;

        PermissionRelatedDataModel result = null;
        for (PermissionRelatedDataModel data : doorList) {
            if (data.getUserId() == userId && data.getDoorId() == doorId)
            {
                // enable가 true면 활성화이므로
                // PermStop는 0, enable가 false면 비활성이이므로 PermStop는 1
                int permStop = enable == true ? 0 : 1;
                data.setPermStop(permStop);
                result = data;
                break;
            }
        }

        return result;
    }

    // 임시 도어 등록 (정보 업데이트)
    public static PermissionRelatedDataModel setTempDoor(Context context, TmpDoorKeyModel tmpDoor)
    {
        if (doorList == null) doorList = new ArrayList<>();

        boolean isNewTempDoor = true;
        PermissionRelatedDataModel temp = null;
        for (PermissionRelatedDataModel data : doorList)
        {
            if (data.getDoorId() == tmpDoor.getDoorId())
            {
                // An existing entry with this door id is overwritten in place and keeps its
                // position; otherwise createTempDoor appends one. The list is not re-sorted here,
                // so a new temporary door sits at the end until the next sort.
                isNewTempDoor = false;
                temp = fillTempDoor(data, tmpDoor);
                break;
            }
        }


        if (isNewTempDoor == true) {
            temp = createTempDoor(tmpDoor);
        }

        saveDoorListCount(context, doorList != null ? doorList.size() : 0);
        return temp;
    }

    private static PermissionRelatedDataModel createTempDoor(TmpDoorKeyModel tmpDoor)
    {
        PermissionRelatedDataModel newModel = new PermissionRelatedDataModel();
        newModel.setDoorId(tmpDoor.getDoorId());
        newModel.setBleMac(tmpDoor.geteBleMac());
        newModel.setEKey(tmpDoor.geteKey());
        newModel.setModuleDesc(tmpDoor.getModuleDesc());
        newModel.setDoorName(tmpDoor.getDoorName());
        // User id -1, so setPermissionActivation finds this entry only when called with -1.
        newModel.setUserId(-1);
        newModel.setUserName(tmpDoor.getTmpDoorKeyName());
        newModel.setUserType(UserType.getValue(UserType.TEMP_USER));
        // fillTempDoor writes the same constant, so new and refreshed temporary doors carry the
        // same access pattern.
        newModel.setAccessWeek("1111111");
        newModel.setPeriodFr(tmpDoor.getPeriodFr());
        newModel.setPeriodTo(tmpDoor.getPeriodTo());
        // isTempDoor checks this auth code: a non-empty code makes the door count as temporary.
        newModel.setTempUserAuthCode(tmpDoor.getAuthCode());
        doorList.add(newModel);
        return newModel;
    }

    private static PermissionRelatedDataModel fillTempDoor(PermissionRelatedDataModel updateModel, TmpDoorKeyModel responseModel)
    {
        updateModel.setDoorId(responseModel.getDoorId());
        updateModel.setBleMac(responseModel.geteBleMac());
        updateModel.setEKey(responseModel.geteKey());
        updateModel.setModuleDesc(responseModel.getModuleDesc());
        updateModel.setDoorName(responseModel.getDoorName());
        // Mirrors createTempDoor field for field, so an existing permanent entry with the same
        // door id turns into a temporary one.
        updateModel.setUserId(-1);
        updateModel.setUserName(responseModel.getTmpDoorKeyName());
        updateModel.setUserType(UserType.getValue(UserType.TEMP_USER));
        updateModel.setAccessWeek("1111111");
        updateModel.setPeriodFr(responseModel.getPeriodFr());
        updateModel.setPeriodTo(responseModel.getPeriodTo());
        updateModel.setTempUserAuthCode(responseModel.getAuthCode());
        return updateModel;
    }

    // 임시 도어 삭제
    public static void removeTempDoor(Context context)
    {
        if (doorList == null) return;

        for (PermissionRelatedDataModel data : doorList)
        {
            // 사용자 타입 3: 임시사용자
            if (data.getUserType() == 3)
            {
                // Only the first entry with user type 3 is removed; the loop stops there, which
                // also keeps the for-each from failing after the removal.
                doorList.remove(data);
                break;
            }
        }

        doorList = ListSort.getDoorListToSort(favoritesDoorId, doorList);
        saveDoorListCount(context, doorList == null ? 0 : doorList.size());
    }

    // 해당 도어아이디로 도어이름 찾기
    public static String getDoorName(long doorId)
    {
        // Returns "" both when no list exists and when the id is not found, so a caller cannot
        // tell the two cases apart.
        if (doorList == null) return "";

        String doorName = "";
        for (PermissionRelatedDataModel data : doorList) {
            if (doorId == data.getDoorId()) {
                doorName = data.getDoorName();
                break;
            }
        }

        return doorName;
    }

    public static PermissionRelatedDataModel getDoorInfo(String bleMac)
    {
        if(doorList == null) return null;

        PermissionRelatedDataModel result = null;
        for (int i = 0; i < doorList.size(); i++)
        {
            // The comparison is exact and case-sensitive against the stored text; a null bleMac
            // matches no entry whose MAC is set.
            if (doorList.get(i).getBleMac().equals(bleMac) == true)
            {
                result = doorList.get(i);
                break;
            }
        }

        return result;
    }

    // 도어아이디로 해당 도어정보 가져오기
    public static PermissionRelatedDataModel getDoorInfo(long doorId)
    {
        if(doorList == null) return null;

        PermissionRelatedDataModel result = null;
        for (int i = 0; i < doorList.size(); i++)
        {
            // The first match wins; addDoor replaces by id, so it does not create a second entry
            // for the same door.
            if (doorList.get(i).getDoorId() == doorId)
            {
                result = doorList.get(i);
                break;
            }
        }

        return result;
    }

    public static boolean isEmpty()
    {
        // True both for a null list and for an empty one.
        return !(doorList != null && doorList.size() > 0);
    }

    // 해당 도어 아이디로 임시사용자 여부 확인
    public static boolean isTempDoor(long doorId)
    {
        if (doorList == null) return false;

        boolean result = false;
        for (PermissionRelatedDataModel data : doorList)
        {
            // Only the first entry with this id is examined; the loop breaks after it whether or
            // not that entry is temporary.
            if (data.getDoorId() != doorId) continue;

            if (data.getTempUserAuthCode().equals("") == false)
            {
                result = true;
            }

            break;
        }

        return result;
    }

    // Door 상세정보 불러오기
    private static void requestAllDoorInfo(Context context)
    {
        if (doorList == null) {
            return;
        }

        for (PermissionRelatedDataModel door : doorList)
        {
            requestDoorInfo2(context, door.getDoorId());
        }
    }

    /**
     * Each call starts its own request, and results are applied in whatever order the callbacks
     * run.
     */
    private static void requestDoorInfo2(Context context, long doorId)
    {
        // Always uses EVSATO_ORG, independent of KAppInfo.getAppType().
        ApiServer20 api = ApiServer20.getInstance(context, AppType.EVSATO_ORG);
        api.requestDoorInfo(doorId , new ApiServer20.ICallbackApiServer20() {
            @Override
            public void onSuccess(Object response) {
                RequestDoorInfo.Response res = (RequestDoorInfo.Response) response;
                DLog.d("requestDoorInfo doorId = "+ doorId + " res.getResultType() : " + res.getResultType());
                // Only a SUCCESS result stores details; any other result, or onFail, leaves the
                // door's previous DoorModel in place if it had one.
                if (res.getResultType() == ResultType.SUCCESS) {
                    addDoorInfoList(res.getData());
                }
            }

            @Override
            public void onFail(String message) {
                DLog.d("requestDoorInfo doorId = "+ doorId + " onFail : " + message);
            }
        });
    }

    public static void addDoorInfoList(DoorModel doorModel)
    {
        // Remove-then-add keeps a single DoorModel per door id; the refreshed entry moves to the
        // end of the list.
        removeDoorInfoList(doorModel.getDoorId());
        doorInfoList.add(doorModel);
    }

    public static void removeDoorInfoList(long doorId)
    {
        for (DoorModel data : doorInfoList)
        {
            if (data.getDoorId() == doorId)
            {
                doorInfoList.remove(data);
                break;
            }
        }
    }

    public static boolean isBridgeUsing(long doorId)
    {
        for (DoorModel data : doorInfoList)
        {
            if (data.getDoorId() != doorId) continue;

            // A null or empty bridge name reads as no bridge, and a door with no detail entry yet
            // also returns false.
            if(data.getBridgeName() == null || data.getBridgeName().equals("")){
                return false;
            }else{
                return true;
            }
        }
        return false;
    }

    public static boolean isSoftwareBridge(long doorId) {
        for (DoorModel data : doorInfoList) {
            if (data.getDoorId() != doorId) continue;

            // A door with no detail entry, for example after a failed request, gives false, so
            // getBridgeWaitingTime then picks 20000.
            boolean bridgeName = data.getBridgeName() != null && !data.getBridgeName().equals("");
            String bridgeSerialNo = data.getBridgeSerialNo();

            //bridgeName != NUll, bridgeSerialNo starts with 'GTDLKBRD20'
            if (bridgeName && bridgeSerialNo.indexOf("GTDLKBRD20") == 0) return true;

            break;
        }
        return false;
    }

    public static int getBridgeWaitingTime(long doorId) {
        // Returns 30000 for a door isSoftwareBridge accepts, and 20000 for every other door,
        // including doors with no detail entry.
        if(isSoftwareBridge(doorId)) {
            return 30000;
        } else {
            return 20000;
        }

    }

    public static void removeBridgeUsing(long bridgeUid)
    {
        // Matches on bridge uid, not door id, and has no break, so every door sharing that bridge
        // is cleared; isBridgeUsing then reports false for each of them.
        for (DoorModel data : doorInfoList)
        {
            if(data.getBridgeUid() == bridgeUid){
                data.setBridgeName("");
                data.setBridgeName("");
                data.setBridgeUid(-1);
            }
        }
    }
}
