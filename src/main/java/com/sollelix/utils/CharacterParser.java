/*
 * Maps Chinese characters to lowercase pinyin initials. Each char is encoded as GB2312 and its
 * row-cell code is found within a table of range starts. getSelling applies this per character and
 * leaves everything else unchanged.
 */
package com.sollelix.utils;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母，供按拼音排序使用。
 * GB2312一级汉字按拼音排列，按其区位码范围即可得到首字母；
 * 二级汉字及其他字符原样保留（排序时归入"#"）。
 */
public class CharacterParser {

	/** 各首字母在GB2312一级汉字中的起始区位码，最后一项为一级汉字的结束位置 */
	private static final int[] SEC_POS_VALUE = { 1601, 1637, 1833, 2078, 2274,
			2302, 2433, 2594, 2787, 3106, 3212, 3472, 3635, 3722, 3730, 3858,
			4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590 };
	private static final char[] FIRST_LETTER = { 'a', 'b', 'c', 'd', 'e', 'f',
			'g', 'h', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'w', 'x', 'y', 'z' };

	public CharacterParser() {
	}

	/**
	 * 取一个汉字的拼音首字母（小写），不是一级汉字时返回0
	 */
	public char getFirstLetter(char c) {
		// ASCII input yields 0, so getSelling keeps it unchanged.
		if (c < 0x80) {
			return 0;
		}
		byte[] bytes;
		try {
			bytes = String.valueOf(c).getBytes("GB2312");
		} catch (UnsupportedEncodingException e) {
			return 0;
		}
		if (bytes.length != 2) {
			return 0;
		}
		// Each GB2312 byte minus 160 gives the row or the cell, and row*100+cell forms the code.
		// For example, a code of 1700 lies in [1637, 1833), index 1, so 'b' is returned.
		int code = ((bytes[0] & 0xff) - 160) * 100 + ((bytes[1] & 0xff) - 160);
		// SEC_POS_VALUE has one more entry than FIRST_LETTER, so i+1 stays in range. The letters
		// i, u and v have no range and are never returned.
		for (int i = 0; i < FIRST_LETTER.length; i++) {
			if (code >= SEC_POS_VALUE[i] && code < SEC_POS_VALUE[i + 1]) {
				return FIRST_LETTER[i];
			}
		}
		return 0;
	}

	/**
	 * 把字符串中的汉字换成拼音首字母，其他字符不变，如 "北京" -> "bj"
	 */
	public String getSelling(String chs) {
		if (chs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			char letter = getFirstLetter(c);
			sb.append(letter != 0 ? letter : c);
		}
		return sb.toString();
	}
}
