/*
 * Keeps one lazily created, process-wide instance that reads and writes the person_push flag
 * through MmkvUtils, plus an in-memory double that starts at 32 and is never persisted.
 */
package app.privacy;

import app.core.helper.MmkvUtils;

public class PushPreferences {

    //单例
    public static volatile PushPreferences sInstance;

    public static PushPreferences instance() {
        // Double-checked locking: the volatile field lets the second null check inside the lock
        // see a fully built instance, so only one is ever created.
        if (sInstance==null){
            synchronized (PushPreferences.class){
                if (sInstance==null){
                    sInstance = new PushPreferences();
                }
            }
        }
        return sInstance;
    }

    /**是否开启 person_push*/
    public boolean isPersonPushEnabled(){
        return MmkvUtils.getBoolean("person_push");
    }

    public double value = 32;
    public void setValue(double value){
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void setPersonPushEnabled(boolean selected) {
        MmkvUtils.putBoolean("person_push", selected);
    }
}
