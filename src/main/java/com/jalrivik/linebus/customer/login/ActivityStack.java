/*
 * Keeps one process-wide ordered list of activities, oldest first and newest last, behind a lazily
 * created singleton. Callers push activities. The finish methods call finish on entries at the end
 * of the list and drop them, remove ends one given activity, and finishAll ends every entry.
 */
package com.jalrivik.linebus.customer.login;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private List<Activity> activities;
    private static ActivityStack instance;

    private ActivityStack() {
        activities = new LinkedList<Activity>();
    }

    public static ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }
        return instance;
    }

    public void push(Activity activity) {
        // Duplicates are ignored, so each activity appears at most once.
        if (activities.contains(activity)) {
            return;
        }
        activities.add(activity);
    }

    public void finishAll() {
        for (Activity act : activities) {
            act.finish();
        }
        activities.clear();
    }

    public void finishTop(int n) {
        // finishes -n activities from the top; only a negative n has an effect
        for (; n < 0; n++) {
            // If -n is larger than the list size, this get eventually reaches index -1 and throws
            // IndexOutOfBoundsException.
            Activity act = activities.get(activities.size() - 1);
            act.finish();
            activities.remove(act);
        }

    }

    /**
     * finish the activities above index num, keeping the bottom num + 1 activities
     *
     * @param num index of the highest activity to keep
     */
    public void finishAbove(int num) {
        // For example, with five activities and num 1, the top three are finished and two remain.
        // With num -1, all of them are finished.
        while (activities.size() > num + 1) {
            Activity act = activities.get(activities.size() - 1);
            act.finish();
            activities.remove(act);
        }

    }

    public void remove(Activity activity) {
        if (null == activity) {
            return;
        }
        if (activities.contains(activity)) {
            activities.remove(activity);
        }

        // finish is called even when the activity was never pushed.
        activity.finish();
    }

    public Activity top() {
        Activity tmpAct = null;
        // Returns null when the list is empty.
        if (!activities.isEmpty()) {
            tmpAct = activities.get(activities.size() - 1);

        }
        return tmpAct;
    }

}
