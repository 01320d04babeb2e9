package com.teltano.loochadroid.utils.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Spells names in pinyin for searching and sorting by name.
 */
public class PinyinUtil {

    /**
     * Each Chinese character becomes its first pinyin reading without the tone digit, other
     * characters stay as they are, all in lower case: "张三Li" gives "zhangsanli". Null gives null.
     */
    public static String toPinyinSearchKey(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder key = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            if (readings != null && readings.length > 0) {
                key.append(readings[0].replaceAll("[0-9]", ""));
            } else {
                key.append(c);
            }
        }
        return key.toString().toLowerCase();
    }
}
