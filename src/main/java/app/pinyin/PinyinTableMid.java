/*
 * Holds the bits and values arrays that PinyinSyllables.table builds for indices 7000 to 13999
 * past U+4E00, filled once at class load.
 */
package app.pinyin;

/** Pinyin codes of the characters U+6958 to U+84AF (see PinyinConverter.getCodeAt). */
final class PinyinTableMid {
    static final byte[] bits;
    static final byte[] values;

    static {
        byte[][] table = PinyinSyllables.table(7000, 7000);
        bits = table[0];
        values = table[1];
    }

    private PinyinTableMid() {
    }
}
