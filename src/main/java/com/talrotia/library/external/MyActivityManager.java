/*
 * Keeps one process-wide set of activities, created on first getInstance call. pushActivity and
 * popActivity register and drop an activity, and exit calls finish on each registered one and then
 * empties the set.
 */
package com.talrotia.library.external;

import android.app.Activity;

import androidx.annotation.Keep;

import java.util.HashSet;
import java.util.Set;

public class MyActivityManager {
    private static MyActivityManager instance;
    /**
     * A hash set, so pushing the same activity twice keeps a single entry.
     */
    private Set<Activity> activities;

    private MyActivityManager() {
        activities = new HashSet<Activity>();
    }


    @Keep
    public static MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    @Keep
    public void exit() {
        // A finish that throws is printed and the loop moves on to the next activity.
        for (Activity activity : activities) {
            try {
                activity.finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        activities.clear();
    }

    @Keep
    public void popActivity(Activity activity) {
        if (activities.contains(activity)) {
            activities.remove(activity);
        }
    }

    @Keep
    public void pushActivity(Activity activity) {
        activities.add(activity);
    }
}
