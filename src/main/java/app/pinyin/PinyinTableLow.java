/*
 * Holds the bits and values arrays that PinyinSyllables.table builds for indices 0 to 6999 past
 * U+4E00, filled once at class load.
 */
package app.pinyin;

/** Pinyin codes of the characters U+4E00 to U+6957 (see PinyinConverter.getCodeAt). */
final class PinyinTableLow {
    static final byte[] bits;
    static final byte[] values;

    static {
        byte[][] table = PinyinSyllables.table(0, 7000);
        bits = table[0];
        values = table[1];
    }

    private PinyinTableLow() {
    }
}
