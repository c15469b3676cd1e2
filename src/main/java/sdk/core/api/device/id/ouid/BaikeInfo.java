/*
 * Gates OUID lookups behind a one-time init: init stores the shared instance's result in State,
 * and the other methods throw RuntimeException until State.initialized is set.
 */
package sdk.core.api.device.id.ouid;

import android.content.Context;

import sdk.core.device.id.ouid.State;
import sdk.core.device.id.ouid.SdkComponents;

public class BaikeInfo {

    public static boolean getAppContext() {
        if (!State.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        return State.appContext;
    }


    /**
     * 初始化SDK，之后才能调用其他方法
     *
     * @param appContext 上下文
     */
    public static void init(Context appContext) {
        State.appContext = SdkComponents.CarIdentyResponse.instance.createAppContext(appContext.getApplicationContext());
        // Set only after the assignment above, so a throwing createAppContext leaves the SDK
        // uninitialized.
        State.initialized = true;
    }

    /**
     * 获取ouid
     *
     * @param appContext 上下文
     * @return ouid
     */
    public static String getOuid(Context appContext) {
        if (!State.initialized) {
            throw new RuntimeException("SDK Need Init First!");
        }
        // Uses the application context rather than the caller's, with the fixed key "OUID".
        return SdkComponents.CarIdentyResponse.instance.getValue(appContext.getApplicationContext(), "OUID");
    }

}
