package app.concurrent.internal;

/**
 * Parsing calls go to LongParser, while format and defaultRadix go to RadixHolder.
 */
public final class ValueReader {
    public static final long readLong(String raw, long s, long base, long defaultValueFun) {
        return LongParser.readLong(raw, s, base, defaultValueFun);
    }

    public static long readLongWithDefaults(String str, long j, long j2, long j3, int i, Object obj) {
        return LongParser.readLongWithDefaults(str, j, j2, j3, i, obj);
    }

    /**
     * The int variants also go through LongParser. Arguments are passed through unchanged.
     */
    public static final int readInt(String raw, int s, int base, int defaultValueFun) {
        return LongParser.readInt(raw, s, base, defaultValueFun);
    }

    public static int readIntWithDefaults(String str, int i, int i2, int i3, int i4, Object obj) {
        return LongParser.readIntWithDefaults(str, i, i2, i3, i4, obj);
    }

    public static final boolean readBoolean(String raw, boolean defValue) {
        return LongParser.readBoolean(raw, defValue);
    }

    public static final String format(String raw) {
        return RadixHolder.format(raw);
    }

    public static final int defaultRadix() {
        return RadixHolder.defaultRadix();
    }
}
