// Stand-in for the device-identifier (OUID) SDK's state holder (sdk.core.device.id.ouid.State).
package sdk.core.device.id.ouid;

public final class State {
    /** Set once init has run. */
    public static volatile boolean initialized;
    /** Whether this device can give an OUID (set by init). */
    public static volatile boolean appContext;

    private State() {
    }
}
