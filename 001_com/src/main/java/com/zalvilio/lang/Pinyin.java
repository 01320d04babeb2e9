/*
 * Sorts strings by the Hanyu Pinyin readings of their first character only, using pinyin4j. The
 * compare method turns each first character into one key by joining all its readings, then
 * compares the keys. When neither first character has a reading, it falls back to plain char
 * order.
 */
package com.zalvilio.lang;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * 
 * @类名 Pinyin
 * @功能 实现根据汉字拼音首字母排序
 * 
 * 
 */
public class Pinyin implements Comparator<String> {
	@Override
	public int compare(String lhs, String rhs) {
		char[] arrayOne = lhs.toCharArray();
		char[] arrayTwo = rhs.toCharArray();
		// Both strings must be non-empty, because element 0 is read here.
		String[] pinyinOne = PinyinHelper.toHanyuPinyinStringArray(arrayOne[0]);
		String[] pinyinTwo = PinyinHelper.toHanyuPinyinStringArray(arrayTwo[0]);
		String keyOne = this.jionPinyin(pinyinOne);
		String keyTwo = this.jionPinyin(pinyinTwo);
		// If only one key is empty, that string sorts first, since the empty string compares below
		// any non-empty one.
		if (keyOne.length() == 0 && keyTwo.length() == 0) {
			return Character.compare(arrayOne[0], arrayTwo[0]);
		}
		return keyOne.compareTo(keyTwo);
	}

	/**
	 * Characters with several readings give several strings, and these are joined with no
	 * separator; a null or empty array gives the empty string.
	 */
	private String jionPinyin(String[] pinYin) {
		String reng = "";
		StringBuffer buf = new StringBuffer();
		if (pinYin != null && pinYin.length > 0) {
			for (int i = 0; i < pinYin.length; i++) {
				buf.append(pinYin[i]);
			}
			reng = buf.toString();
		}
		return reng;
	}
}
