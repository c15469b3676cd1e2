/*
 * Tracks open activities on a stack so callers can look one up by exact class, take the most
 * recently added one, or finish them. Activities enter only through addActivity, and
 * finishActivity and finishActivityIfPresent take an activity off the stack before calling its
 * finish. finishActivities repeats that from the top until the stack is empty. getInstance hands
 * out one shared manager held in the nested Holder class.
 */
package app.core.helper;

import android.app.Activity;
import android.util.Log;

import java.util.Stack;

public class AppManager {

    /**
     * Kept in addActivity order, so the last element is the top; being public, outside code can
     * also change it.
     */
    public Stack<Activity> activities = new Stack<Activity>();

    public AppManager() {

    }

    public static AppManager getInstance() {
        return AppManager.Holder.getInstance();
    }

    public static class Holder {
        /**
         * Built when Holder is first initialized, which the JVM does once and thread-safely, so
         * every getInstance call sees the same manager.
         */
        public static final AppManager instance = new AppManager();

        public static AppManager getInstance() {
            return Holder.instance;
        }

    }

    public Activity getActivity(Class clazz) {
        if (activities != null) {
            for (Activity item : activities) {
                // Compares exact classes, so an instance of a subclass of clazz does not match;
                // iteration runs from the oldest entry, so the earliest match wins.
                if (item.getClass() == clazz) {
                    return item;
                }
            }
        }
        return null;
    }

    public void finishAll() {
        finishActivities(null);
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    public Activity getTopActivity() {
        if (activities == null || activities.empty()) {
            return null;
        }
        Activity activity = activities.lastElement();
        return activity;
    }


    /**
     * 依次结束堆栈中所有的Activity并清空堆栈
     */
    public void finishActivities(Class clazz) {
        // Each pass finishes the current top, which finishActivity also removes, so the loop ends
        // once getTopActivity returns null on an empty stack.
        while (true) {
            Activity activity = getTopActivity();
            if (activity == null) {
                break;
            }
            Log.i("FWS", activity.getLocalClassName());
            finishActivity(activity);
        }
        activities.clear();
    }

    /**
     * 添加Activity到容器中
     *
     * @param activity
     */
    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * 结束指定的Activity
     *
     * @param activity
     */
    public void finishActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        // An activity not on the stack is neither removed nor finished; remove drops only the
        // first occurrence if it was added twice.
        if (activities.contains(activity)) {
            activities.remove(activity);
            activity.finish();
        }
    }

    /**
     * 如果指定的activity还在栈中， 则manager中将指定的activity清除
     */
    public void finishActivityIfPresent(Activity activity) {
        if (activity != null && activities.contains(activity)) {
            activities.remove(activity);
            activity.finish();
        }
    }
}
