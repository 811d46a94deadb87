/*
 * Both methods sort the caller's list in place, then build a new list with one chosen entry moved
 * to the front and the rest in sorted order. The admin variant orders by user type, then user
 * name, and promotes the first entry for the given user id. The door variant orders by door name
 * and promotes the first entry for the given door id. Later entries sharing that id are left out
 * of the result. If nothing matches, the result is simply a sorted copy.
 */
package com.quavolio.evsato.util;

import com.evsato.sdk.server20.model.PermissionRelatedDataModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListSort {

    //전용로직에서 사용(본인이 먼저)
    public static List<PermissionRelatedDataModel> getDoorAdminTopSort(long user_id, List<PermissionRelatedDataModel> doorData) {
        Collections.sort(doorData, new Comparator<PermissionRelatedDataModel>() {
            @Override
            public int compare(PermissionRelatedDataModel o1, PermissionRelatedDataModel o2) {
                return compareUserType(o1, o2);
            }

            public int compareUserType(PermissionRelatedDataModel o1, PermissionRelatedDataModel o2) {
                // A lower user type comes first, and names only break ties. For example, types 1
                // and 2 give -1 whatever the names are.
                int i = Integer.compare(o1.getUserType(), o2.getUserType());
                if (o1.getUserType() == o2.getUserType())
                    return o1.getUserName().compareTo(o2.getUserName());
                return i;
            }
        });
        List<PermissionRelatedDataModel> model = new ArrayList<>();

        //본인을 찾는다.
        for (PermissionRelatedDataModel item : doorData) {
            // Only the first match is added, and break stops the scan there.
            if (item.getUserId() != user_id)
                continue;
            model.add(item);
            break;
        }
        //본인을 제외한 나머지 아이템을 추가한다.
        for (PermissionRelatedDataModel item : doorData) {
            // Every entry with this id is skipped, including ones after the first match, so those
            // extra matches do not appear in the result.
            if (item.getUserId() == user_id)
                continue;
            model.add(item);
        }
        return model;
    }

    //일반로직에서 사용(도어이름순)
    public static List<PermissionRelatedDataModel> getDoorListToSort(long door_id, List<PermissionRelatedDataModel> doorData) {
        Collections.sort(doorData, new Comparator<PermissionRelatedDataModel>() {
            @Override
            public int compare(PermissionRelatedDataModel o1, PermissionRelatedDataModel o2) {
                return compareDoorName(o1, o2);
            }

            public int compareDoorName(PermissionRelatedDataModel o1, PermissionRelatedDataModel o2) {
                // Uses plain String.compareTo, so the ordering is case-sensitive and by UTF-16
                // code unit.
                return o1.getDoorName().compareTo(o2.getDoorName());
            }
        });
        List<PermissionRelatedDataModel> model = new ArrayList<PermissionRelatedDataModel>();

        //타겟이 되는 녀석을 찾는다.
        for (PermissionRelatedDataModel item : doorData) {
            if (item.getDoorId() != door_id)
                continue;
            model.add(item);
            break;
        }
        //타겟을 제외한 나머지 아이템을 추가한다.
        for (PermissionRelatedDataModel item : doorData) {
            if (item.getDoorId() == door_id)
                continue;
            model.add(item);
        }

        return model;
    }
}
