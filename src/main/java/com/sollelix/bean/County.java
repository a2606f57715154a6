/*
 * Reuses the Province parser and copies each parsed area into a County, so both classes read the
 * same keys.
 */
package com.sollelix.bean;

import java.util.ArrayList;

/**
 * 区县 (the children of one city)
 */
public class County extends Province {

	/** Reads the area array of a reply as Province.getProvinceList does. */
	public static ArrayList<County> getCountList(String result) {
		ArrayList<County> list = new ArrayList<County>();
		for (Province area : getProvinceList(result)) {
			// The parser builds plain Province objects, which cannot be cast to County, so each
			// one is copied into a new County.
			County item = new County();
			item.setAreaId(area.getAreaId());
			item.setAreaName(area.getAreaName());
			list.add(item);
		}
		return list;
	}
}
