package app.concurrent.internal;

import kotlinx.coroutines.internal.SystemPropsKt;

/**
 * Reads system properties through the coroutines' SystemProps: a value out of range throws, a
 * missing one gives the default; defaultRadix is the number of available processors.
 */
public final class ValueReader {
    public static final long readLong(String raw, long s, long base, long defaultValueFun) {
        return SystemPropsKt.systemProp(raw, s, base, defaultValueFun);
    }

    public static long readLongWithDefaults(String str, long j, long j2, long j3, int i, Object obj) {
        return SystemPropsKt.systemProp(str, j, (i & 4) != 0 ? 1L : j2, (i & 8) != 0 ? Long.MAX_VALUE : j3);
    }

    /**
     * The int variants take an int range. Bits 4 and 8 of the mask take the default minimum (1) and
     * maximum.
     */
    public static final int readInt(String raw, int s, int base, int defaultValueFun) {
        return SystemPropsKt.systemProp(raw, s, base, defaultValueFun);
    }

    public static int readIntWithDefaults(String str, int i, int i2, int i3, int i4, Object obj) {
        return SystemPropsKt.systemProp(str, i, (i4 & 4) != 0 ? 1 : i2, (i4 & 8) != 0 ? Integer.MAX_VALUE : i3);
    }

    public static final boolean readBoolean(String raw, boolean defValue) {
        return SystemPropsKt.systemProp(raw, defValue);
    }

    public static final String format(String raw) {
        return SystemPropsKt.systemProp(raw);
    }

    public static final int defaultRadix() {
        return SystemPropsKt.getAVAILABLE_PROCESSORS();
    }
}
