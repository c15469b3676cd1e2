// Stand-in for the device-identifier (OUID) SDK (sdk.core.device.id.ouid.SdkComponents): the device's Android ID serves as its OUID.
package sdk.core.device.id.ouid;

import android.content.Context;
import android.provider.Settings;

public final class SdkComponents {
    private SdkComponents() {
    }

    public static final class CarIdentyResponse {
        public static final CarIdentyResponse instance = new CarIdentyResponse();

        private CarIdentyResponse() {
        }

        /** Whether the device gives an identifier at all. */
        public boolean createAppContext(Context context) {
            String id = getValue(context, "OUID");
            return id != null && !id.isEmpty();
        }

        /** Reads the identifier of the given kind; only "OUID" is known, others give null. */
        public String getValue(Context context, String key) {
            if (!"OUID".equals(key)) return null;
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
    }
}
