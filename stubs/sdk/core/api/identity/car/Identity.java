// Stand-in for the device-identifier SDK (sdk.core.api.identity.car.Identity): the device's Android ID is the identity.
package sdk.core.api.identity.car;

import android.content.Context;
import android.provider.Settings;

public final class Identity {
    private static volatile Identity instance;
    private static volatile boolean valid;

    private final String value;

    private Identity(String value) {
        this.value = value;
    }

    /** The identity of this device, or null when the device gives none. */
    public static Identity getInstance(Context context) {
        if (instance == null && context != null) {
            String id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id != null && !id.isEmpty()) {
                instance = new Identity(id);
                valid = true;
            }
        }
        return instance;
    }

    public static boolean isValid() {
        return valid;
    }

    public String getIdentityValue() {
        return value;
    }
}
