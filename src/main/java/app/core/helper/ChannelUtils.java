/*
 * Reads the build's channel name from the app's manifest meta-data and falls back to the analytics
 * library's configured channel only when the lookup throws; getChannelName just delegates.
 */
package app.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.umeng.analytics.AnalyticsConfig;

/**
 * 渠道名称的工具
 */
public class ChannelUtils {
    /**
     * 读取包中的渠道名称
     */
    public static String readManifestChannel(Context context){
        if(context== null)return "";
        String channelName = "";
        try {
            PackageManager pm = context.getPackageManager();
            if(pm != null) {
                ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // String.valueOf turns a missing key's null into the text "null", while null
                // metaData leaves the result empty.
                if(appInfo!=null && appInfo.metaData!=null)
                channelName = String.valueOf(appInfo.metaData.get("UMENG_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            channelName = AnalyticsConfig.getChannel(context);
        }
        // Guards against the fallback channel being null, so callers always get a non-null string.
        return channelName!=null?channelName:"";
    }

    /**
     * 获取渠道名称
     */
    public static String getChannelName(Context context) {
        return readManifestChannel(context);
    }
}
