/*
 * Null-safe wrappers around Identity: each fetches the instance for the given context and returns
 * null or false when none exists.
 */
package sdk.core.api.identity.car;

import android.content.Context;

public class IdentityUtils {

    /**
     * 获取Identity字符串
     *
     * @param appContext 上下文
     * @return Identity字符串，无实例时为null
     */
    public static String getIdentity(Context appContext) {
        Identity carIdenty = Identity.getInstance(appContext);
        return carIdenty == null ? null : carIdenty.getIdentityValue();
    }

    /**
     * 判断Identity是否可用
     *
     * @param appContext 上下文
     * @return 实例存在且有效时为true
     */
    public static boolean hasIdentity(Context appContext) {
        // Validity comes from the static Identity.isValid, not from the fetched instance.
        return Identity.getInstance(appContext) == null ? false : Identity.isValid();
    }

}
