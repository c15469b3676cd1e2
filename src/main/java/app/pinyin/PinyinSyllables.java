/*
 * Once, at class load, finds the first toneless reading of every character from U+4E00 to U+9FA5
 * and builds a sorted list of the distinct syllables. It then packs each character's syllable
 * index into 9 bits for the three table classes: the low 8 bits go to values and the 9th to a
 * bitset read with masks. Index 0 means no reading, so found syllables are numbered from 1 up.
 */
package app.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The pinyin syllables (index 0: no reading) and the bit masks of the 9th code bit. The syllable of
 * each character U+4E00..U+9FA5 comes from pinyin4j's first reading, upper case, without tone.
 */
final class PinyinSyllables {
    static final int FIRST = 0x4E00;
    static final int LAST = 0x9FA5;

    static final byte[] masks = {1, 2, 4, 8, 16, 32, 64, (byte) 0x80};

    private static final String[] readings = new String[LAST - FIRST + 1];
    static final String[] pinyins;
    private static final Map<String, Integer> codes = new HashMap<>();

    static {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        TreeSet<String> all = new TreeSet<>();
        for (int c = FIRST; c <= LAST; c++) {
            try {
                String[] found = PinyinHelper.toHanyuPinyinStringArray((char) c, format);
                // A character with no reading keeps a null entry and later encodes as 0.
                if (found != null && found.length > 0 && !found[0].isEmpty()) {
                    readings[c - FIRST] = found[0];
                    all.add(found[0]);
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // A bad format combination fails class initialisation instead of leaving the
                // tables half built.
                throw new IllegalStateException(e);
            }
        }
        List<String> list = new ArrayList<>();
        list.add("");
        list.addAll(all);
        pinyins = list.toArray(new String[0]);
        for (int i = 1; i < pinyins.length; i++) codes.put(pinyins[i], i);
    }

    private PinyinSyllables() {
    }

    /** Builds {bits, values} for {@code count} characters from {@code offset} (0 = U+4E00). */
    static byte[][] table(int offset, int count) {
        // One bit per character, rounded up to whole bytes: 7000 characters give 875 bytes, 7001
        // would give 876.
        byte[] bits = new byte[(count + 7) / 8];
        byte[] values = new byte[count];
        for (int i = 0; i < count; i++) {
            int index = offset + i;
            // Indices past the 20902 known characters encode as 0. The high table's range, 14000
            // to 20999, ends 98 entries past the last one.
            String reading = index < readings.length ? readings[index] : null;
            int code = reading == null ? 0 : codes.get(reading);
            // Example: code 300 (0x12C) stores 44 here, and the check below sets bit i % 8 of
            // bits[i / 8].
            values[i] = (byte) (code & 0xff);
            if ((code & 0x100) != 0) bits[i / 8] |= masks[i % 8];
        }
        return new byte[][]{bits, values};
    }
}
