/*
 * Holds the bits and values arrays that PinyinSyllables.table builds for indices 14000 to 20999
 * past U+4E00, filled once at class load.
 */
package app.pinyin;

/** Pinyin codes of the characters U+84B0 to U+9FA5 (see PinyinConverter.getCodeAt). */
final class PinyinTableHigh {
    static final byte[] bits;
    static final byte[] values;

    static {
        byte[][] table = PinyinSyllables.table(14000, 7000);
        bits = table[0];
        values = table[1];
    }

    private PinyinTableHigh() {
    }
}
