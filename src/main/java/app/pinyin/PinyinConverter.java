package app.pinyin;

public final class PinyinConverter {

    /**
     * A character in U+4E00..U+9FA5 counts only when its table index is above zero; U+3007 always
     * counts.
     */
    public static boolean isChinese(char ch) {
        if (ch >= 0x4E00 && ch <= 0x9FA5 && getIndex(ch) > 0 ||
                '\u3007' == ch)
            return true;
        else
            return false;
    }

    public static String toPinyin(char ch) {
        if (!isChinese(ch))
            return String.valueOf(ch);
        else {
            if (ch == '\u3007') return "LING";
            else
                return (PinyinSyllables.pinyins[getIndex(ch)]);
        }
    }

    /**
     * Builds a 9-bit code: the low 8 bits come from values, and the bit masks[j] picks in byte
     * index/8 adds 0x100, e.g. 0x2A becomes 0x12A.
     */
    public static short getCodeAt(byte[] bits, byte[] values, int index) {
        int i = index / 8;
        int j = index % 8;
        short code = (short) (values[index] & 0xff);
        if ((bits[i] & PinyinSyllables.masks[j]) != 0)
            code += 0x100;
        return code;
    }

    /**
     * The tables hold 7000 characters each, e.g. U+7000 is offset 8704, which is position 1704 in
     * the middle table.
     */
    public static int getIndex(char code) {
        int index = code - 0x4E00;
        if (index >= 0 && index < 7000) {
            return getCodeAt(PinyinTableLow.bits, PinyinTableLow.values, index);
        } else if (7000 <= index && index < 14000) {
            return getCodeAt(PinyinTableMid.bits, PinyinTableMid.values, index - 7000);
        } else {
            return getCodeAt(PinyinTableHigh.bits, PinyinTableHigh.values, index - 14000);
        }
    }
}
