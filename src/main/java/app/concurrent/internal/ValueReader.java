package app.concurrent.internal;

import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Reads system properties through the coroutines' SystemProps: a value out of range throws, a
 * missing one gives the default.
 */
public final class ValueReader {
    public static final long readLong(String name, long defaultValue, long minValue, long maxValue) {
        return SystemPropsKt.systemProp(name, defaultValue, minValue, maxValue);
    }

    public static long readLongWithDefaults(String name, long defaultValue, long minValue, long maxValue, int mask, Object unused) {
        return SystemPropsKt.systemProp(name, defaultValue, (mask & 4) != 0 ? 1L : minValue, (mask & 8) != 0 ? Long.MAX_VALUE : maxValue);
    }

    /**
     * The int variants take an int range. Bits 4 and 8 of the mask take the default minimum (1) and
     * maximum.
     */
    public static final int readInt(String name, int defaultValue, int minValue, int maxValue) {
        return SystemPropsKt.systemProp(name, defaultValue, minValue, maxValue);
    }

    public static int readIntWithDefaults(String name, int defaultValue, int minValue, int maxValue, int mask, Object unused) {
        return SystemPropsKt.systemProp(name, defaultValue, (mask & 4) != 0 ? 1 : minValue, (mask & 8) != 0 ? Integer.MAX_VALUE : maxValue);
    }

    public static final boolean readBoolean(String name, boolean defaultValue) {
        return SystemPropsKt.systemProp(name, defaultValue);
    }

    public static final String readString(String name) {
        return SystemPropsKt.systemProp(name);
    }

    public static final int availableProcessors() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }
}
