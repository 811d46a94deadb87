/*
 * Process-wide singleton list of Activity instances with bulk finishing; entries join only through
 * add and leave only through remove.
 */
package com.quavolio.evsato.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityMgt {
    private static ActivityMgt instance = null;
    private List<Activity> activities = null;

    private ActivityMgt() {
        activities = new ArrayList<Activity>();
    }

    public static ActivityMgt getInstance() {
        if (instance == null) instance = new ActivityMgt();
        return instance;
    }

    public List<Activity> getList() {
        return activities;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public boolean remove(Activity activity) {
        return activities.remove(activity);
    }

    public void removeAll() {
        // finish() alone does not change this list; the loop ends only as remove takes the
        // finished activities out.
        while (activities.size() > 0) {
            activities.get(0).finish();
        }
    }

    /**
     * Example with [A, B, C] and B given: A is finished, then with B at the front C is finished,
     * leaving [B]; if the given activity is absent, all but the last one are finished.
     */
    public void removeAll(Activity activity) {
        while (activities.size() > 1) {
            if (activities.get(0) == activity) {
                // keep the given activity and finish the next one instead
                activities.get(1).finish();
                continue;
            }
            activities.get(0).finish();
        }
    }

}
