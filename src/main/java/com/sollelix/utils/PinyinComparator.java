/*
 * Orders Factory objects by the pinyin initials of their full names. Names whose converted form
 * starts with A–Z come before all others, and within each group names compare as plain strings.
 */
package com.sollelix.utils;

import java.util.Comparator;

import com.sollelix.bean.Factory;

/**
 * 按名称拼音排序企业，首字母不是英文字母的排在最后（"#"）
 */
public class PinyinComparator implements Comparator<Factory> {

	private final CharacterParser mParser = new CharacterParser();

	@Override
	public int compare(Factory o1, Factory o2) {
		String s1 = mParser.getSelling(o1.getFullName()).toUpperCase();
		String s2 = mParser.getSelling(o2.getFullName()).toUpperCase();
		// "北京" converts to "BJ" and counts as a letter. A name such as "3D", or a null name (which
		// becomes ""), does not, so it sorts after.
		boolean l1 = s1.length() > 0 && s1.charAt(0) >= 'A' && s1.charAt(0) <= 'Z';
		boolean l2 = s2.length() > 0 && s2.charAt(0) >= 'A' && s2.charAt(0) <= 'Z';
		if (l1 != l2) {
			return l1 ? -1 : 1;
		}
		return s1.compareTo(s2);
	}
}
